package unnamed;
import kotlin.jvm.internal.Intrinsics;

/**
 * A coroutine context key whose elements are narrowed to a subtype through {@code safeCast}.
 */
public abstract class AbstractKey implements CoroutineContext.Key {
    private final CoroutineContext.Key topmostKey;
    private final Function1 safeCast;

    /**
     * Nested keys are flattened. topmostKey is always the root base key, never another
     * AbstractKey, so a key built on a derived key still matches the original base.
     */
    public AbstractKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");

        this.safeCast = safeCast;
        this.topmostKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topmostKey : baseKey;
    }

    /**
     * Checks whether {@code key} is this key or its topmost base key.
     *
     * <p>The topmost base key is preserved when constructing nested keys.
     */
    public final boolean isSubKey$kotlin_stdlib(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");

        return key == this || this.topmostKey == key;
    }

    /**
     * Casts an element to the subtype supported by this key.
     */
    public final CoroutineContext.Element tryCast$kotlin_stdlib(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
