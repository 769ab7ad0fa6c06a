/*
 * Draws the history record at index as a RecordCard.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RecordRowItem(
  private val items: List<HistoryRecord>,
  private val onRecordClick: Function1<HistoryRecord, Unit>,
  private val onDeleteRecord: Function1<String, Unit>,
) {
  @Composable
  fun invoke(lazyItemScope: LazyItemScope, index: Int) {
    val record = items[index]
    // Each callback is bound to this row's record, so the handlers learn which record was clicked
    // or deleted.
    RecordCard(
        record = record,
        onClick = RecordClickAction(onRecordClick, record),
        onDelete = DeleteRecordAction(onDeleteRecord, record)
      )
  }
}
