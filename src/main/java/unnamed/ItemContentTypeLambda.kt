/*
 * Adapts an item-based content-type function to an index-based one by looking up items[index]
 * first.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
