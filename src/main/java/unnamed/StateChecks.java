package unnamed;

public abstract class StateChecks {
    /**
     * Returns true only when value equals StateValue.DEFAULT.
     */
    public static final boolean isDefault(StateValue value) {
        return output.areEqual(value, StateValue.DEFAULT);
    }
}
