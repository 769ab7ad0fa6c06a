/*
 * ASN.1 value holding a raw byte array, compared and hashed by content. TYPE reads the octets from
 * an Asn1InputStream and wraps them through fromBytes without copying. Encoding writes the same
 * bytes as a primitive value under tag number 20.
 */
package unnamed;

public abstract class OctetString extends Asn1Object implements Asn1Encodable {

    public final byte[] contents;

    public static final Asn1Type TYPE = new Asn1Type(OctetString.class, 20) {
        @Override
        public Asn1Object fromStream(Asn1InputStream stream) {
            return OctetString.fromBytes(stream.getOctets());
        }
    };

    public static OctetString fromBytes(byte[] bytes) {
        return new PrimitiveOctetString(bytes, false);
    }

    public OctetString(byte[] bytes, boolean copy) {
        // With copy false, the caller's array is kept as is, so later changes to that array show
        // through contents.
        this.contents = copy ? ByteArrays.clone(bytes) : bytes;
    }

    @Override
    public final String getString() {
        return sv1.b(this.contents);
    }

    public final int hashCode() {
        return ByteArrays.hash(this.contents);
    }

    public final boolean asn1Equals(Asn1Object other) {
        // Any OctetString subclass compares equal when its bytes match, whatever its concrete
        // class.
        if (!(other instanceof OctetString)) {
            return false;
        } else {
            OctetString octetString = (OctetString) other;
            return ByteArrays.areEqual(this.contents, octetString.contents);
        }
    }

    @Override
    public final void encode(Asn1OutputStream out, boolean withTag) {
        out.writeEncoded(withTag, 20, this.contents);
    }

    public final boolean isConstructed() {
        return false;
    }

    public String toString() {
        return this.getString();
    }

    public final int encodedLength(boolean withTag) {
        return Asn1OutputStream.encodedLength(withTag, this.contents.length);
    }

}
