/*
 * Loads servers from a JSON string on the IO dispatcher, then closes the loading and import-dialog
 * state and refreshes the shared list and statuses. It writes to errorMessage only when there are
 * errors to report or when at least one server was imported.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importServersContinuation(
    json: String, importFailText: String, isLoading: MutableState<Boolean>,
    showImportDialog: MutableState<Boolean>, errorMessage: MutableState<String>,
    servers: MutableState<List<McpServerConfig>>, statusMap: MutableState<Map<String, McpManager.ServerStatus>>
) {
    val result = withContext(Dispatchers.IO) {
        // An exception becomes the pair (0, [message]), the same shape as a normal result, so the
        // destructuring and error reporting below need no separate branch.
        try { McpManager.getInstance().loadServers(json) } catch (e: Exception) { 0 to listOf(e.message ?: importFailText) }
    }
    val (count, errors) = result
    ServerManagerScreens.setLoadingFlag(isLoading, false)
    ServerManagerScreens.setShowImportDialogFlag(showImportDialog, false)
    ServerManagerScreens.refreshServers(errorMessage, servers, statusMap)
    // refreshServers has already run, so this replaces any text it left. Errors win even if count
    // > 0. With count 0 and no errors, errorMessage keeps whatever is already there.
    if (errors.isNotEmpty()) ServerManagerScreens.writeErrorText(errorMessage, errors.joinToString("\n"))
    else if (count > 0) ServerManagerScreens.writeErrorText(errorMessage, "")
}
