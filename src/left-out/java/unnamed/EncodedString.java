package unnamed;

/**
 * String value built from bytes or characters.
 */
public class EncodedString
		extends EncodedStringBase {
	/**
	 * Constructs the value from the given bytes.
	 *
	 * @param bytes an array of bytes.
	 */
	public EncodedString(final byte[] bytes) {
		super(bytes);
	}

	/**
	 * Constructs the value from the given characters.
	 */
	public EncodedString(final char[] chars) {
		super(chars);
	}
}
