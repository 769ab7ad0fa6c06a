/*
 * Casts each value to Unwrappable and returns its unwrap result.
 */
package unnamed;

public final class Unwrapper implements UnwrapFunction {
    @Override // unnamed.UnwrapFunction
    public Object unwrap(Object value) {
        return ((Unwrappable) value).unwrap();
    }
}
