/*
 * Future whose set override is public and delegates to AbstractFuture, so any holder can complete
 * it.
 */
package unnamed;

public final class DefaultMatcher extends AbstractFuture {
    public static DefaultMatcher create() {
        return new DefaultMatcher();
    }

    @Override
    public boolean set(Object o) {
        return super.set(o);
    }
}
