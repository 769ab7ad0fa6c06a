package unnamed

/** Outcome of a command run in the proot environment. */
data class CommandResult(val isSuccess: Boolean, val output: String, val errorMsg: String? = null)
