/*
 * Disconnects a server by name on the IO dispatcher, then refreshes servers and statuses. On
 * failure it records the exception's message, or disconnectFailText when the message is null.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ServerManagerScreens.refreshServers
import unnamed.ServerManagerScreens.writeErrorText

suspend fun disconnectServerCoroutine(
    server: McpServerConfig,
    disconnectFailText: String,
    errorMessage: MutableState<String>,
    servers: MutableState<List<McpServerConfig>>,
    statusMap: MutableState<Map<String, McpManager.ServerStatus>>
) {
    withContext(Dispatchers.IO) {
        try {
            // Only a thrown exception is treated as failure here, and no loading flag is changed.
            McpManager.getInstance().disconnectServer(server.name)
            refreshServers(errorMessage, servers, statusMap)
        } catch (e: Exception) {
            writeErrorText(errorMessage, e.message ?: disconnectFailText)
        }
    }
}
