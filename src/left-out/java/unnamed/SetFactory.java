package unnamed;

/**
 * Factory class for creating {@link LazyFieldValue} and {@link LazyFieldList}
 * instances.
 */
public abstract class SetFactory {
	/**
	 * Shared instances returned for every empty input, so empty results never allocate.
	 */
	public static final LazyFieldValue emptyValue = new LazyFieldValue();
	public static final LazyFieldList emptyList = new LazyFieldList();

	/**
	 * Returns a {@link LazyFieldValue} for the given {@link ObjectList}.
	 *
	 * @param xs The {@link ObjectList} to be used for initializing the {@link LazyFieldValue}.
	 *
	 * @return The shared empty instance if {@code xs} is empty, otherwise a new instance.
	 */
	public static LazyFieldValue valueOf(ObjectList xs) {
		// Any size below 1 yields the shared instance rather than a new one.
		return xs.size() < 1 ? emptyValue : new LazyFieldValue(xs);
	}

	/**
	 * Returns a {@link LazyFieldList} for the given {@link ObjectList}.
	 *
	 * @param xs The {@link ObjectList} to be used for initializing the {@link LazyFieldList}.
	 *
	 * @return The shared empty instance if {@code xs} is empty, otherwise a new instance.
	 */
	public static LazyFieldList listOf(ObjectList xs) {
		return xs.size() < 1 ? emptyList : new LazyFieldList(xs);
	}
}
