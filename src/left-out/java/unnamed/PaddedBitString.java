/*
 * A bit string encoded as a primitive value, with the unused pad bits of its last content byte
 * cleared on output; it is already its own DL and DER form.
 */
package unnamed;

public class PaddedBitString extends Asn1BitString {

    public PaddedBitString(byte[] data)
    {
        this(data, 0);
    }

    public PaddedBitString(byte[] data, int padBits)
    {
        super(data, padBits);
    }

    public PaddedBitString(byte[] data, boolean padChecked)
    {
        super(data, padChecked);
    }

    @Override
    public boolean encodeConstructed()
    {
        return false;
    }

    @Override
    public void encode(Asn1OutputStream asn1Out, boolean withTag)
    {
        byte[] bytes = contents;
        // The first content byte holds the pad-bit count, so an empty array fails here; e.g. pad 3
        // with last byte 0x0F masks with 0xF8 to 0x08, which differs, so the cleared byte is
        // written instead of the stored one.
        int pad = bytes[0] & 0xFF;
        int last = bytes.length - 1;
        // 未使用的填充位清零后再比较
        byte lastByte = (byte)((0xFF << pad) & bytes[last]);
        if (bytes[last] == lastByte)
        {
            asn1Out.writeEncoding(withTag, 3, bytes);
        }
        else
        {
            asn1Out.writeEncodingWithLastByte(withTag, 3, bytes, 0, last, lastByte);
        }
    }

    @Override
    public Asn1Object toDlObject()
    {
        return this;
    }

    @Override
    public Asn1Object toDerObject()
    {
        return this;
    }

    @Override
    public int encodedLength(boolean withTag)
    {
        // Clearing pad bits never changes the size, so the length depends only on the content
        // length.
        return Asn1OutputStream.getLengthOfEncoding(withTag, contents.length);
    }
}
