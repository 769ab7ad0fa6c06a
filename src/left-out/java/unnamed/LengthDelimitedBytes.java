/*
 * Passes its bytes and constructed flag straight to Asn1Primitive.
 */
package unnamed;

public class LengthDelimitedBytes extends Asn1Primitive {

    public LengthDelimitedBytes(byte[] bytes, boolean constructed) {
        super(bytes, constructed);
    }
}
