/*
 * Turns a per-item key function into a per-index key lookup over items.
 */
package unnamed

internal class KeyOfItem(
  private val key: Function1<Any?, Any>,
  private val items: List<Any?>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
