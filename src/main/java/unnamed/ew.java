package unnamed;

import java.io.Serializable;

/**
 * fold returns the initial value, get finds nothing, and plus returns the other context.
 */
public final class ew implements kn, Serializable {
    public static final ew b = new ew();

    private static final long serialVersionUID = 0;

    /**
     * Deserialization returns the shared instance b, so only one instance ever exists.
     */
    private final Object readResolve() {
        return b;
    }

    @Override
    public Object fold(Object initial, u20 operation) {
        pe0.h(operation, "operation");
        return initial;
    }

    @Override
    public kn.b get(kn.c key) {
        pe0.h(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public kn minusKey(kn.c key) {
        pe0.h(key, "key");
        return this;
    }

    @Override
    public kn plus(kn context) {
        pe0.h(context, "context");
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
