/*
 * Binds a WorkspaceContentChecks receiver to its soul-content check. invoke casts its argument to
 * String, forwards it through the static access bridge and returns the boxed Boolean.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Wraps isSoulContentValid as a kotlin.jvm.functions.Function1 so checkFileStatus can call it through invoke.
 */
public final class SoulValidatorRef extends FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    public SoulValidatorRef(Object receiver) {
        super(1, receiver, WorkspaceStateManager.WorkspaceContentChecks.class, "isSoulContentValid", "isSoulContentValid(Ljava/lang/String;)Z", 0);
    }

    public final Boolean checkContent(String content) {
        return WorkspaceStateManager.WorkspaceContentChecks.accessIsSoulContentValid((WorkspaceStateManager.WorkspaceContentChecks)receiver, content);
    }

    @Override
    public Object invoke(Object object) {
        // A non-String argument fails here with ClassCastException before any check runs.
        return this.checkContent((String)object);
    }
}
