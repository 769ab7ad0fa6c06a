/*
 * Public per-index lookup that applies contentType to items[index], so an out-of-range index
 * throws.
 */
package unnamed

public class ContentTypeOfItemLookup(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
