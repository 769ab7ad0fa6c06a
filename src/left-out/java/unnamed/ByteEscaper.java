/*
 * Renders bytes as a printable, C-style escaped string. escapeString and escapeByteString feed
 * escapeSource through the ByteSource interface, and escapeSource makes one pass. Quote,
 * apostrophe and backslash gain a backslash, seven control bytes get letter escapes, and printable
 * ASCII is copied. Any other byte becomes a backslash and three octal digits.
 */
package unnamed;

public abstract class ByteEscaper {

    public interface ByteSource {
        byte byteAt(int i);

        int size();
    }

    public static String escapeByteString(final ByteString bytes) {
        // The adapter reads through to the ByteString on every call instead of copying its bytes
        // first.
        return escapeSource(new ByteSource() {
            @Override
            public byte byteAt(int i) {
                return bytes.byteAt(i);
            }

            @Override
            public int size() {
                return bytes.size();
            }
        });
    }

    public static String escapeSource(ByteSource source) {
        // The capacity is only a starting size; escapes can make the output longer.
        StringBuilder builder = new StringBuilder(source.size());
        for (int i = 0; i < source.size(); i++) {
            byte c = source.byteAt(i);
            if (c != 34) {
                if (c != 39) {
                    if (c != 92) {
                        switch (c) {
                            case 7:
                                builder.append("\\a");
                                continue;
                            case 8:
                                builder.append("\\b");
                                continue;
                            case 9:
                                builder.append("\\t");
                                continue;
                            case 10:
                                builder.append("\\n");
                                continue;
                            case 11:
                                builder.append("\\v");
                                continue;
                            case 12:
                                builder.append("\\f");
                                continue;
                            case 13:
                                builder.append("\\r");
                                continue;
                            default:
                                // Java bytes are signed, so every byte from 0x80 up arrives here
                                // as a negative value and takes this branch too.
                                if (c < 32 || c > 126) {
                                    // Non-printable bytes become a three-digit octal escape.
                                    builder.append('\\');
                                    // The top digit masks with 3 because only two bits remain
                                    // above the lower six. For -1 the sign-extended shifts still
                                    // give 3, 7 and 7, so the escape is \377.
                                    builder.append((char) (((c >>> 6) & 3) + 48));
                                    builder.append((char) (((c >>> 3) & 7) + 48));
                                    builder.append((char) ((c & 7) + 48));
                                    // break only leaves the switch; the for loop then moves on to
                                    // the next byte, just as continue does.
                                    break;
                                } else {
                                    builder.append((char) c);
                                    continue;
                                }
                        }
                    } else {
                        builder.append("\\\\");
                    }
                } else {
                    builder.append("\\'");
                }
            } else {
                builder.append("\\\"");
            }
        }
        return builder.toString();
    }

    public static String escapeString(String str) {
        return escapeByteString(ByteString.copyFromUtf8(str));
    }
}
