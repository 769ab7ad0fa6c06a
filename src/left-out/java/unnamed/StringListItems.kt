/*
 * Supplies one lazy-list row: the string at index, drawn by renderLogLine with the shared alpha;
 * an index outside items throws.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class StringListItems(
    private val items: List<String>,
    private val alpha: Float
) {
    @Composable
    fun content(scope: LazyItemScope, index: Int) {
        val i = index
        val text = items[i]
        renderLogLine(text, alpha)
    }
}
