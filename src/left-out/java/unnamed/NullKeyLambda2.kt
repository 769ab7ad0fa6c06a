/*
 * Function object that ignores its argument and always returns null.
 */
package unnamed

internal object NullKeyLambda2 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
