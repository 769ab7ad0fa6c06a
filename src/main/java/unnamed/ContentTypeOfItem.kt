/*
 * Adapts a per-item content-type function into a per-index lookup over items.
 */
package unnamed

internal class ContentTypeOfItem(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
