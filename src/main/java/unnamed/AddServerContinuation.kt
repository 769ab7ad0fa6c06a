/*
 * Registers one server config off the main thread, then reloads the shared server list and status
 * map; any exception puts its message, or addFailText when it has none, into errorMessage. The
 * loading and add-dialog flags are cleared afterwards.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addServerContinuation(
    config: McpServerConfig, addFailText: String, errorMessage: MutableState<String>,
    servers: MutableState<List<McpServerConfig>>, statusMap: MutableState<Map<String, McpManager.ServerStatus>>,
    isLoading: MutableState<Boolean>, showAddDialog: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) {
        // getOrThrow turns a failed registration result into an exception, so it takes the same
        // catch path as a thrown error and the refresh is skipped.
        try { McpManager.getInstance().registerServer(config).getOrThrow(); ServerManagerScreens.refreshServers(errorMessage, servers, statusMap) }
        catch (e: Exception) { ServerManagerScreens.writeErrorText(errorMessage, e.message ?: addFailText) }
    }
    // This runs after withContext returns, on the caller's dispatcher, whether registration worked
    // or not, so the spinner and dialog close in both cases.
    ServerManagerScreens.setLoadingFlag(isLoading, false)
    ServerManagerScreens.setShowAddDialogFlag(showAddDialog, false)
}
