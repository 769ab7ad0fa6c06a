/*
 * Abstract scope provider with one shared EMPTY instance built once.
 */
package unnamed;

public abstract class StateHolder implements ScopeProvider {
   public static final sy EMPTY = sy.b();
}
