/*
 * Property reference with no arguments that passes delegate and getter lookups to the reflected
 * KProperty0 built by Reflection.property0. Calling the reference as a function returns get().
 */
package unnamed;

public abstract class DelegatingProperty extends PropertyReference implements KProperty0 {
    public DelegatingProperty(
            Object receiver,
            Class owner,
            String name,
            String signature,
            int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public KCallable computeReflected() {
        return Reflection.property0(this);
    }

    @Override
    public Object getDelegate() {
        return ((KProperty0) getReflected()).getDelegate();
    }

    @Override
    public KProperty.Getter getGetter() {
        return ((KProperty0) getReflected()).getGetter();
    }

    @Override
    public Object invoke() {
        return get();
    }
}
