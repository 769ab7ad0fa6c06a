package unnamed

internal class RecordClickAction(
  private val onRecordClick: Function1<Record, Unit>,
  private val record: Record,
) : Function0<Unit> {
  /**
   * Hands the record captured at construction to the click callback.
   */
  public fun performClick() {
    onRecordClick(record)
  }

  override fun invoke() {
    performClick()
  }
}
