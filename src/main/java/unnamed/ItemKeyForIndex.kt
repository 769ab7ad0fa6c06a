/*
 * Returns contentType's result for the item at the given index.
 */
package unnamed

class ItemKeyForIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
