/*
 * Pairs a class with a Function1 initializer, both fixed at construction and exposed through
 * public final fields and getters.
 */
package unnamed;

public final class ClassInitializer {
    public final Class clazz;
    public final Function1 initializer;

    public ClassInitializer(Class clazz, Function1 initializer) {
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }

    public final Class getClazz() {
        return this.clazz;
    }
}
