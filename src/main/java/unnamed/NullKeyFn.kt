/*
 * Callable object returning null for any argument it is given.
 */
package unnamed

object NullKeyFn : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
