/*
 * Passes a byte array and a flag straight to ByteArraySource.
 */
package unnamed;

public class ByteArrayInput extends ByteArraySource {
    public ByteArrayInput(byte[] bytes, boolean flag) {
        super(bytes, flag);
    }
}
