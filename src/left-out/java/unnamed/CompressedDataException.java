package unnamed;

/**
 * Exception thrown when compressed data is corrupt.
 */
public class CompressedDataException
		extends DecodeException {
	/**
	 * Serialization version; changing it stops instances serialized under the old value from
	 * deserializing.
	 */
	private static final long serialVersionUID = 3L;

	/**
	 * Creates an instance of {@link CompressedDataException} with 'Compressed
	 * data is corrupt' message.
	 */
	public CompressedDataException() {
		super("Compressed data is corrupt");
	}

	/**
	 * Creates an instance of {@link CompressedDataException} with a custom
	 * message.
	 *
	 * @param message The message.
	 */
	public CompressedDataException(final String message) {
		super(message);
	}
}
