/*
 * Zero-argument callback that hands the held record itself to onRecordClick when invoked.
 */
package unnamed

internal class RecordClickAction(
  private val onRecordClick: Function1<HistoryRecord, Unit>,
  private val record: HistoryRecord,
) : Function0<Unit> {
  public fun performClick() {
    onRecordClick(record)
  }

  override fun invoke() {
    performClick()
  }
}
