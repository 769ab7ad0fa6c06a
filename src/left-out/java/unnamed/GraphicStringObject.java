/*
 * Wraps a non-null BaseGraphicString as an Asn1Object with tag 7, and hands equality, length and
 * DER or DL conversion to the wrapped value.
 */
package unnamed;

public final class GraphicStringObject
		extends Asn1Object {
	/**
	 * Both decoders read through BaseGraphicString.TYPE and wrap the result, so decoding from
	 * input and decoding from bytes both yield this class.
	 */
	public static final Asn1Type TYPE = new Asn1Type(GraphicStringObject.class, 7) {
		@Override
		public Asn1Object fromInput(Asn1Input asn1Input) {
			return new GraphicStringObject((BaseGraphicString) BaseGraphicString.TYPE.fromInput(asn1Input));
		}

		@Override
		public Asn1Object fromBytes(Asn1Bytes obj) {
			return new GraphicStringObject((BaseGraphicString) BaseGraphicString.TYPE.fromBytes(obj));
		}
	};
	public final BaseGraphicString baseGraphicString;

	public GraphicStringObject(BaseGraphicString baseGraphicString) {
		if (baseGraphicString == null) {
			throw new NullPointerException("'baseGraphicString' cannot be null");
		}
		this.baseGraphicString = baseGraphicString;
	}

	public static GraphicStringObject fromBytes(byte[] bytes) {
		return new GraphicStringObject(BaseGraphicString.fromBytes(bytes));
	}

	@Override
	public int hashCode() {
		// Complementing the wrapped hash makes this wrapper and its string hash differently, and
		// the result stays consistent with equalsPrimitive.
		return ~this.baseGraphicString.hashCode();
	}

	@Override
	public boolean equalsPrimitive(Asn1Object asn1Object) {
		if (!(asn1Object instanceof GraphicStringObject)) {
			return false;
		}
		return this.baseGraphicString.equalsPrimitive(((GraphicStringObject) asn1Object).baseGraphicString);
	}

	@Override
	public void encode(EncodingWriter encodingWriter, boolean z) {
		// The caller's flag applies only to the tag 7 written here; the wrapped string is always
		// encoded with false.
		encodingWriter.writeTag(z, 7);
		this.baseGraphicString.encode(encodingWriter, false);
	}

	@Override
	public boolean isConstructed() {
		return false;
	}

	@Override
	public int encodedLength(boolean z) {
		return this.baseGraphicString.encodedLength(z);
	}

	@Override
	public Asn1Object toDerObject() {
		BaseGraphicString baseGraphicString = (BaseGraphicString) this.baseGraphicString.toDerObject();
		// Returns this when the conversion gives back the same wrapped instance, so only a changed
		// string gets a new wrapper; toDlObject below works the same way.
		return baseGraphicString == this.baseGraphicString ? this : new GraphicStringObject(baseGraphicString);
	}

	@Override
	public Asn1Object toDlObject() {
		BaseGraphicString baseGraphicString = (BaseGraphicString) this.baseGraphicString.toDlObject();
		return baseGraphicString == this.baseGraphicString ? this : new GraphicStringObject(baseGraphicString);
	}
}
