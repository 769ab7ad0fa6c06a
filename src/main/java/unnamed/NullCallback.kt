package unnamed

/**
 * Default content type for lazy list items: always null.
 */
object NullCallback : (Any?) -> Any? { override fun invoke(p1: Any?): Nothing? = null }
