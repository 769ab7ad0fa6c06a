/*
 * Scans aligned 4-byte groups. Where a group's fourth byte is 235, its first three bytes are read
 * as a little-endian value and rewritten offset by the group's running position: added when
 * encoding, subtracted when decoding. nowPos keeps that position across calls.
 */
package unnamed;

public final class X86BcjFilter implements ByteFilter {
    public final boolean encoder;
    public int nowPos;

    public X86BcjFilter(boolean encoder, int startPos) {
        this.encoder = encoder;
        this.nowPos = startPos + 8;
    }

    @Override // unnamed.ByteFilter
    public int filter(byte[] buf, int off, int len) {
        int end = (len + off) - 4;
        int pos = off;
        while (pos <= end) {
            if ((buf[pos + 3] & 255) == 235) {
                int highIndex = pos + 2;
                int highByte = buf[highIndex] & 255;
                int midIndex = pos + 1;
                int src = (highByte << 16) | ((buf[midIndex] & 255) << 8) | (buf[pos] & 255);
                // With nowPos 8 and pos at off, encoding turns 1 into (4 + 8) >>> 2 = 3, and
                // decoding turns 3 back into (12 - 8) >>> 2 = 1.
                int dest = (src << 2) + (this.encoder ? (this.nowPos + pos) - off : -((this.nowPos + pos) - off));
                int shifted = dest >>> 2;
                buf[highIndex] = (byte) (dest >>> 18);
                buf[midIndex] = (byte) (shifted >>> 8);
                buf[pos] = (byte) shifted;
            }
            pos += 4;
        }
        // The count is a multiple of 4; a tail under 4 bytes stays unchanged and uncounted.
        int processed = pos - off;
        this.nowPos += processed;
        return processed;
    }
}
