package unnamed;

/**
 * Subclasses decide what get returns for each Throwable subclass.
 */
public abstract class eq {

    public abstract q20 get(Class<? extends Throwable> cls);
}
