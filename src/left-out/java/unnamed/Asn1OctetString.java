/*
 * Holds bytes as an ASN.1 primitive object that encodes and decodes under tag 22, with text read
 * in and out as UTF-8. CODEC decodes by taking the stream's octets and wrapping them in a
 * DerOctetString without a copy. Equality and hash come from the byte contents alone.
 */
package unnamed;

public abstract class Asn1OctetString extends Asn1Object implements Asn1Encodable {
    public final byte[] value;

    public static final Asn1Type CODEC = new Asn1Type(Asn1OctetString.class, 22) {
        @Override
        public Asn1Object decode(Asn1Stream in) {
            byte[] content = in.getOctets();
            return Asn1OctetString.fromBytes(content);
        }
    };

    /**
     * Rejects null. With validate set, any char above 0x7F is refused before encoding, so a
     * validated value has one byte per char.
     */
    public Asn1OctetString(String string, boolean validate) {
        if (string == null)
            throw new NullPointerException("'string' cannot be null");
        if (validate && !isAscii(string))
            throw new IllegalArgumentException("'string' contains illegal characters");

        this.value = Utf8Codec.encode(string);
    }

    /**
     * With clone false the caller's array is shared, so later changes to it show through this
     * object.
     */
    public Asn1OctetString(byte[] value, boolean clone) {
        this.value = clone ? ByteArrayUtils.copy(value) : value;
    }

    public static Asn1OctetString fromBytes(byte[] value) {
        return new DerOctetString(value, false);
    }

    @Override
    public final boolean asn1Equals(Asn1Object other) {
        if (other instanceof Asn1OctetString) {
            Asn1OctetString that = (Asn1OctetString) other;

            return ByteArrayUtils.areEqual(value, that.value);
        }
        return false;
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return Asn1Writer.encodedLength(withTag, value.length);
    }

    @Override
    public final void encode(Asn1Writer out, boolean withTag) {
        out.writeEncoded(withTag, 22, value);
    }

    @Override
    public final String getString() {
        return Utf8Codec.decode(value);
    }

    @Override
    public final int hashCode() {
        return ByteArrayUtils.hash(value);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public String toString() {
        return getString();
    }

    /**
     * Scans from the end. An empty string returns true.
     */
    public static boolean isAscii(String octetString) {
        for (int i = octetString.length() - 1; i >= 0; --i) {
            if (octetString.charAt(i) > 0x007F) {
                return false;
            }
        }
        return true;
    }
}
