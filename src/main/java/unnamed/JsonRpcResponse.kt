package unnamed

import org.json.JSONObject

/** A JSON-RPC 2.0 reply as McpClient.parseResponse reads it: either result or error is set. */
data class JsonRpcResponse(
    val jsonrpc: String,
    val id: Int?,
    val result: JSONObject?,
    val error: JsonRpcError?,
)
