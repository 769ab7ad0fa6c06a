/*
 * Wraps System.currentTimeMillis as a no-argument function object; the shared INSTANCE is
 * SystemClock2's default time source, returning a Long.
 */
package unnamed;

public final class CurrentTimeMillisFunction extends FunctionReference2 implements Function0 {
	public static final CurrentTimeMillisFunction INSTANCE = new CurrentTimeMillisFunction();

	public CurrentTimeMillisFunction() {
		super(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
	}

	@Override
	public final Long invoke() {
		return Long.valueOf(System.currentTimeMillis());
	}
}
