package unnamed;

/**
 * Supplies the current time from a replaceable time source.
 */
public final class SystemClock2 {
	public static final SystemClock2 INSTANCE = new SystemClock2();
	/**
	 * Can be reassigned to supply another clock; it must return a Number.
	 */
	public static Function0 timeSource = CurrentTimeMillisFunction.INSTANCE;

	/**
	 * Returns the current time in milliseconds from the time source.
	 *
	 * @return The current time in milliseconds.
	 */
	public final long nowMillis() {
		return ((Number) timeSource.invoke()).longValue();
	}
}
