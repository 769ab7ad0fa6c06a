/*
 * Function object returning null for any argument, whatever it is given.
 */
package unnamed

internal object NullTypeLambda : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
