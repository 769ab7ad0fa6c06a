/*
 * Holds two constant byte sequences, named as header and trailer markers.
 */
package unnamed;

public abstract class MagicBytes {
    public static final byte[] trailerBytes = {89, 90};
    public static final byte[] headerBytes = {-3, 55, 122, 88, 90, 0};
}
