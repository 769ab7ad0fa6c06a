/*
 * Wraps one element in a Set using Kotlin's vararg setOf.
 */
package unnamed;

import java.util.Set;

public abstract class SetUtils {
    public static Set setOf(Object element) {
        return kotlin.collections.SetsKt.setOf(new Object[]{element});
    }
}
