/*
 * Draws the entry at index as a StepCard, flagging it first when it equals
 * record.entries().first().
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RecordItemContent(
  private val items: List<RecordEntry>,
  private val record: Record,
) {
  @Composable
  fun invoke(lazyItemScope: LazyItemScope, index: Int) {
    val entry = items[index]
    StepCard(step = entry, isFirstStep = entry == record.entries().first())
  }
}
