/*
 * Base for elements that keep one key, fixed at construction and rejected when null. fold, get,
 * minusKey and plus go to the static helpers in kn.b.a with the element itself as first argument,
 * so a subclass only has to choose its key.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public abstract class AbstractContextElement implements kn.b {
    private final kn.c key;

    public AbstractContextElement(kn.c key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2 operation) {
        return (R) kn.b.a.a(this, initial, operation);
    }

    @Override
    public <E extends kn.b> E get(kn.c key) {
        return (E) kn.b.a.b(this, key);
    }

    @Override
    public kn.c getKey() {
        return this.key;
    }

    @Override
    public kn minusKey(kn.c key) {
        return kn.b.a.c(this, key);
    }

    @Override
    public kn plus(kn context) {
        return kn.b.a.d(this, context);
    }
}
