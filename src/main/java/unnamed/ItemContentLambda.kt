package unnamed

/**
 * Maps an item index to its content type
 * for the [LazyColumn] items block.
 */
class ItemContentLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
