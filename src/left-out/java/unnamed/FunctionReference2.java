package unnamed;

/**
 * Function reference base: the first constructor passes CallableReference.NO_RECEIVER to create an
 * unbound reference, and the second passes an explicit bound receiver.
 */
public abstract class FunctionReference2 extends FunctionReference {
    public FunctionReference2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    public FunctionReference2(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
