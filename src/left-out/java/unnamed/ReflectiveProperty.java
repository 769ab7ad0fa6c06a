/*
 * A property reference that builds its reflected form through ReflectionFactory.create; getGetter
 * and getDelegate both cast that reflected object to PropertyAccessor and forward to it.
 */
package unnamed;

public abstract class ReflectiveProperty extends BasePropertyReference implements PropertyAccessor {
    /**
     * Casts the getter to Property.Base, so a getter of any other type throws ClassCastException
     * here.
     */
    public Property.Base getBaseGetter() {
        return (Property.Base) getGetter();
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public PropertyAccessor.Getter getGetter() {
        return ((PropertyAccessor) getReflected()).getGetter();
    }

    public ReflectiveProperty(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public ReflectionObject computeReflected() {
        return ReflectionFactory.create(this);
    }

    @Override
    public Object getDelegate() {
        return ((PropertyAccessor) getReflected()).getDelegate();
    }
}
