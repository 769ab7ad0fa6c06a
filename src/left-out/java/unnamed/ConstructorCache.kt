/*
 * Memoizes createConstructor per exception class in a ClassValue, so get computes each class's
 * factory, or null, on first lookup and then reuses it.
 */
package unnamed

internal object ConstructorCache : ExceptionHandlerLookup() {
    private val cache = object : ClassValue<((String) -> Throwable)?>() {
        override fun computeValue(type: Class<*>): ((String) -> Throwable)? {
            return createConstructor(type as Class<out Throwable>)
        }
    }

    override fun get(type: Class<out Throwable>): ((String) -> Throwable)? {
        return cache.get(type)
    }
}
