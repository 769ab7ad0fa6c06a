/*
 * Maps an index to contentType applied to that list item.
 */
package unnamed

class ContentTypeForIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
