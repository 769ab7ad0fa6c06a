/*
 * Encodes an ASN.1 tagged field whose inner object is read from Asn1Context.current() on each
 * call. Because of this, encode, encodedLength and isConstructed must run while the context holds
 * the same object, and sizing and writing follow the same explicit and implicit rules.
 */
package unnamed;

public class WrappedField extends Asn1Tagged {

    public WrappedField(int tagClass, int number, int explicit, Element element) {
        super(tagClass, number, explicit, element);
    }

    public WrappedField(boolean explicit, int tagNo, Element type) {
        super(explicit, tagNo, type);
    }

    @Override public Asn1Value createValue(Asn1Object object) {
        // Decoded values come back wrapped in LazyFieldValue.
        return new LazyFieldValue(object);
    }

    @Override public void encode(Asn1OutputStream out, boolean withTag) {
        Asn1Object object = Asn1Context.current().getAsn1Object();
        boolean explicit = this.isExplicit();
        if (withTag) {
            // 0x20 marks the tag as constructed
            out.writeTag(true, explicit || object.isConstructed() ? (this.tagBits | 32) : this.tagBits, this.tagNumber);
        }

        // Only explicit tagging writes a length and passes true, so the inner object writes its
        // own tag; implicit tagging writes the inner content without it.
        if (explicit) {
            out.writeLength(object.encodedLength(true));
        }

        object.encode(out.getStream(), explicit);
    }

    @Override public boolean isConstructed() {
        return this.isExplicit() || Asn1Context.current().getAsn1Object().isConstructed();
    }

    @Override public int encodedLength(boolean withTag) {
        Asn1Object object = Asn1Context.current().getAsn1Object();
        boolean explicit = this.isExplicit();
        int objectLength = object.encodedLength(explicit);
        // For example, explicit tagging with a 10-byte inner encoding gives 10 + lengthBytes(10),
        // and withTag then adds tagBytes(tagNumber).
        int length = explicit ? (objectLength + Asn1OutputStream.lengthBytes(objectLength)) : objectLength;
        return withTag ? (length + Asn1OutputStream.tagBytes(this.tagNumber)) : length;
    }

    @Override public Asn1Object getAsn1Object() {
        return this;
    }
}
