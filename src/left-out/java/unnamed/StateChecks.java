/*
 * Compares a StateValue with StateValue.DEFAULT using Intrinsics.areEqual, which handles null.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

public abstract class StateChecks {
    public static final boolean isDefault(StateValue value) {
        return Intrinsics.areEqual(value, StateValue.DEFAULT);
    }
}
