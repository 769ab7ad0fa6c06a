/*
 * Lazy holder that runs its initializer on the first getValue call, stores the result, and then
 * drops the initializer. UninitializedValue.INSTANCE marks the unset state, so a computed null
 * still counts as initialized.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class LazyValue implements Lazy, Serializable {
    private Function0 initializer;
    private Object _value;

    public LazyValue(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this._value = UninitializedValue.INSTANCE;
    }

    public boolean isInitialized() {
        return this._value != UninitializedValue.INSTANCE;
    }

    /**
     * Serialization replaces this object with a SerializedValue that holds the value, which runs
     * the initializer first if the value is still unset.
     */
    private final Object writeReplace() {
        return new SerializedValue(getValue());
    }

    @Override
    public Object getValue() {
        Object value = this._value;
        if (value == UninitializedValue.INSTANCE) {
            Function0 initializer = this.initializer;
            Intrinsics.checkNotNull(initializer);
            Object result = initializer.invoke();
            this._value = result;
            // Clearing the initializer after its single use releases it, and the unset sentinel is
            // gone, so the initializer is never invoked again.
            this.initializer = null;
            return result;
        }
        return value;
    }

    public String toString() {
        // Checks isInitialized first so that printing does not run the initializer.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
