/*
 * Content-type function that ignores its item and always returns null.
 */
package unnamed

internal object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
