/*
 * Callable descriptor with const and lateinit flags; the nested Base adds nothing to
 * FunctionDescriptor.
 */
package unnamed;

public interface VariableDescriptor extends CallableDescriptor {

    public interface Base extends FunctionDescriptor {
    }

    boolean isConst();

    boolean isLateinit();
}
