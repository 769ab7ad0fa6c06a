/*
 * Property reference whose reflected form comes from ReflectionSupport.unaryProperty. getDelegate
 * and getGetter cast getReflected() to UnaryProperty and forward to it. invoke(obj) returns
 * get(obj), so invoking the reference as a one-argument function is the same as calling get.
 */
package unnamed;

public abstract class UnaryPropertyReference extends BasePropertyReference implements UnaryProperty {
    public UnaryPropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public ReflectedCallable computeReflected() {
        return ReflectionSupport.unaryProperty(this);
    }

    @Override
    public Object getDelegate(Object obj) {
        return ((UnaryProperty) getReflected()).getDelegate(obj);
    }

    @Override
    public ReflectedProperty.Getter getGetter() {
        return (ReflectedProperty.Getter) ((UnaryProperty) getReflected()).getGetter();
    }

    @Override
    public Object invoke(Object obj) {
        return get(obj);
    }
}
