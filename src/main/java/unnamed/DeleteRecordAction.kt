/*
 * Zero-argument callback that passes the held record's id to onDeleteRecord when invoked.
 */
package unnamed

internal class DeleteRecordAction(
  private val onDeleteRecord: Function1<String, Unit>,
  private val record: HistoryRecord,
) : Function0<Unit> {
  public fun performDelete() {
    onDeleteRecord(record.id())
  }

  override fun invoke() {
    performDelete()
  }
}
