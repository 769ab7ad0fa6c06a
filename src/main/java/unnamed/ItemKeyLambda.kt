/*
 * Adapts an item-based key function to an index-based one, returning key(items[index]).
 */
package unnamed

import kotlin.jvm.internal.Lambda

class ItemKeyLambda(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Lambda<Any>(1), Function1<Int, Any> {

    override fun invoke(index: Int): Any = key(items[index])
}
