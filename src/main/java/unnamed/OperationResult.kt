package unnamed

/** Outcome of a proot install step or download; message says what went wrong. */
data class OperationResult(val isSuccess: Boolean, val message: String = "")
