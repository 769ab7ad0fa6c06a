package unnamed;
import kotlin.jvm.internal.Intrinsics;

/**
 * A mutable collection of extra information that can be associated with a key.
 */
public final class MutableExtras
		extends Extras {
	public MutableExtras() {
		// Bit 1 of the mask selects the default, so this starts from Extras.Empty.
		this(null, 1, null);
	}

	/**
	 * Create a new instance of [MutableExtras] with the given initial extras.
	 *
	 * @param initialExtras The initial collection of extras to populate this instance with.
	 */
	public MutableExtras(Extras initialExtras) {
		Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
		// Entries are copied into this instance's map; the values themselves are shared, not
		// cloned.
		getMap().putAll(initialExtras.getMap());
	}

	public MutableExtras(Extras extras, int i, DefaultConstructorMarker constructorMarker) {
		this((i & 1) != 0 ? Extras.Empty.INSTANCE : extras);
	}

	@Override
	public Object get(Extras.Key key) {
		Intrinsics.checkNotNullParameter(key, "key");
		return getMap().get(key);
	}

	public final void set(Extras.Key key, Object obj) {
		Intrinsics.checkNotNullParameter(key, "key");
		getMap().put(key, obj);
	}
}
