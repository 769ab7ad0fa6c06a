/*
 * Connects one server on the IO dispatcher, then either refreshes the server list and status map
 * or records the failure message, and finally clears the loading flag.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ServerManagerScreens.refreshServers
import unnamed.ServerManagerScreens.writeErrorText
import unnamed.ServerManagerScreens.setLoadingFlag

suspend fun connectServerCoroutine(
    server: McpServerConfig,
    connectFailText: String,
    errorMessage: MutableState<String>,
    servers: MutableState<List<McpServerConfig>>,
    statusMap: MutableState<Map<String, McpManager.ServerStatus>>,
    isLoading: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) {
        try {
            // getOrThrow turns a failed Result into an exception, so both kinds of failure land in
            // the catch.
            McpManager.getInstance().connectServer(server).getOrThrow()
            refreshServers(errorMessage, servers, statusMap)
        } catch (e: Exception) {
            writeErrorText(errorMessage, e.message ?: connectFailText)
        }
    }
    // Runs on the caller's context after either outcome has been handled.
    setLoadingFlag(isLoading, false)
}
