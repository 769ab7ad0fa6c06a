/*
 * A context that holds no elements, kept as the single instance b. Lookups return null, removing a
 * key returns itself, and folding returns the initial value without calling the operation. Adding
 * another context yields that other context unchanged.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import java.io.Serializable;

public final class ew implements kn, Serializable {
    public static final ew b = new ew();

    private static final long serialVersionUID = 0;

    /**
     * Deserialization returns b in place of the newly read object.
     */
    private final Object readResolve() {
        return b;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public kn.b get(kn.c key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public kn minusKey(kn.c key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public kn plus(kn context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
