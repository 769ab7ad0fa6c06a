/*
 * A single shared function that returns null for every argument.
 */
package unnamed

import kotlin.jvm.internal.Lambda

object NullKeyLambda : Lambda<Any?>(1), Function1<Any, Any?> {

    override fun invoke(ignored: Any): Any? = null
}
