/*
 * Removes a server by name only. The removal and the refresh that follows both run inside the IO
 * context. A failure writes the exception message, or removeFailText, into errorMessage, and no
 * loading or dialog flags are touched.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeServerContinuation(
    server: McpServerConfig, removeFailText: String, errorMessage: MutableState<String>,
    servers: MutableState<List<McpServerConfig>>, statusMap: MutableState<Map<String, McpManager.ServerStatus>>
) = withContext(Dispatchers.IO) {
    try { McpManager.getInstance().removeServer(server.name); ServerManagerScreens.refreshServers(errorMessage, servers, statusMap) }
    catch (e: Exception) { ServerManagerScreens.writeErrorText(errorMessage, e.message ?: removeFailText) }
}
