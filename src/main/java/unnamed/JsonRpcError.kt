package unnamed

/** The "error" member of a JSON-RPC 2.0 reply. */
data class JsonRpcError(
    val code: Int,
    val message: String,
    val data: Any?,
)
