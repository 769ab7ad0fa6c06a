/*
 * Reloads the server list and status map on the IO dispatcher, then clears the loading flag on the
 * caller's context.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ServerManagerScreens.refreshServers
import unnamed.ServerManagerScreens.setLoadingFlag

suspend fun refreshServersCoroutine(
    errorMessage: MutableState<String>,
    servers: MutableState<List<McpServerConfig>>,
    statusMap: MutableState<Map<String, McpManager.ServerStatus>>,
    isLoading: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) {
        // No try/catch wraps this call, unlike the connect and disconnect paths.
        refreshServers(errorMessage, servers, statusMap)
    }
    setLoadingFlag(isLoading, false)
}
