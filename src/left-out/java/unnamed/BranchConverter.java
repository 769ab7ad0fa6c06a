/*
 * Rewrites matching 4-byte words in place, and carries a running stream position so that
 * consecutive calls over one stream continue where the last one stopped.
 */
package unnamed;

public final class BranchConverter implements pq1 {
    public final boolean encoding;
    public int position;

    public BranchConverter(boolean encoding, int position) {
        this.encoding = encoding;
        this.position = position;
    }

    // Rewrites the targets of relative branch instructions in 4-byte steps
    @Override
    public int a(byte[] buffer, int offset, int length) {
        int end = (offset + length) - 4;
        int index = offset;
        while (index <= end) {
            byte first = buffer[index];
            // Only words whose byte 0 matches under mask 252 and whose byte 3 ends in bits 01 are
            // rewritten, and those two low bits are kept on write-back.
            if ((first & 252) == 72 && (buffer[index + 3] & 3) == 1) {
                int instruction = ((first & 3) << 24) | ((buffer[index + 1] & 255) << 16) | ((buffer[index + 2] & 255) << 8) | (buffer[index + 3] & 252);
                int target;
                if (this.encoding) {
                    // Encoding adds the word's absolute position and decoding subtracts it, modulo
                    // the 26-bit field, so the two undo each other when started from the same
                    // position.
                    target = instruction + (this.position + index - offset);
                } else {
                    target = instruction - (this.position + index - offset);
                }
                buffer[index] = (byte) (72 | ((target >>> 24) & 3));
                buffer[index + 1] = (byte) (target >>> 16);
                buffer[index + 2] = (byte) (target >>> 8);
                int last = index + 3;
                buffer[last] = (byte) (target | (buffer[last] & 3));
            }
            index += 4;
        }
        // A tail shorter than 4 bytes is left untouched: offset 0 and length 10 give end 6, so
        // only the words at 0 and 4 are handled, 8 is returned and position grows by 8.
        int processed = index - offset;
        this.position += processed;
        return processed;
    }
}
