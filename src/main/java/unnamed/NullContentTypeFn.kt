/*
 * Function object that ignores its argument and always returns null.
 */
package unnamed

object NullContentTypeFn : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
