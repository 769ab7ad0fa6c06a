/*
 * A single shared Flow whose collect returns Unit immediately without ever calling the collector,
 * so it emits nothing.
 */
package unnamed;
import kotlin.Unit;

public final class EmptyCollector
		implements Flow {
	public static final EmptyCollector INSTANCE = new EmptyCollector();

	private EmptyCollector() {
	}

	@Override
	public Object collect(FlowCollector collector, Continuation continuation) {
		return Unit.INSTANCE;
	}
}
