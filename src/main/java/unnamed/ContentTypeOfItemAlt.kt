/*
 * Maps a list index to the content type of the item stored there.
 */
package unnamed

internal class ContentTypeOfItemAlt(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
