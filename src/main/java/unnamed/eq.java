/*
 * Declares a lookup from a Throwable subclass to a one-argument function.
 */
package unnamed;
import kotlin.jvm.functions.Function1;

public abstract class eq {

    public abstract kotlin.jvm.functions.Function1 get(Class<? extends Throwable> cls);
}
