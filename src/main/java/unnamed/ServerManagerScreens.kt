/*
 * Renders the screen that lists server configurations managed through McpManager and lets the user
 * connect, disconnect, remove, add and import them. ServersScreen owns all screen state: the
 * config list, a status map keyed by server name, dialog flags, a loading flag and one error
 * string. Each action calls McpManager inside a coroutine and then reloads configs and statuses
 * together, so the list and the map stay in step. ServerCard, AddServerForm and ImportDialog hold
 * no server state of their own; they render input and hand taps, a built McpServerConfig or raw
 * JSON text back to the screen. The error banner clears itself three seconds after the error text
 * last changed.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// ── Server Manager Screen ──────────────────────────────────────────

@Composable
fun ServersScreen(onBack: () -> Unit) {
    // Theme colors are read once here and passed down, so ServerCard and both dialogs draw with
    // the same palette as the screen.
    val colors = AppTheme.current
    // Every McpManager call on this screen runs in this scope, so the work is tied to the screen's
    // time in composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Replaced as a whole after each action with a fresh loadServerConfigs() result, never edited
    // in place, so Compose sees a new value and recomposes the list.
    var servers by remember { mutableStateOf<List<McpServerConfig>>(emptyList()) }
    // Keyed by server name, which is also how each card looks up its status; two configs with the
    // same name would share one entry.
    var statusMap by remember { mutableStateOf<Map<String, McpManager.ServerStatus>>(emptyMap()) }
    var showAddDialog by remember { mutableStateOf(false) }
    var showImportDialog by remember { mutableStateOf(false) }
    // Held here rather than inside AddServerForm, so the chosen mode survives closing and
    // reopening the add dialog while the form's text fields start empty each time.
    var addMode by remember { mutableStateOf("remote") } // "remote" or "local"
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }
    // Only one card can be expanded at a time because a single name is stored; null means every
    // card is collapsed.
    var expandedServer by remember { mutableStateOf<String?>(null) }

    // Fallback texts are read during composition because stringResource is composable and cannot
    // be called inside the coroutine lambdas below.
    val connectFailText = stringResource(R.string.server_connect_failed)
    val disconnectFailText = stringResource(R.string.server_disconnect_failed)
    val removeFailText = stringResource(R.string.server_delete_failed)
    val addFailText = stringResource(R.string.server_add_failed)

    // Initial load only: unlike the action handlers it checks isInitialized first, and leaves the
    // list empty when the manager is not ready. It clears any old error before trying.
    fun loadServers() {
        errorMessage = ""
        try {
            if (McpManager.isInitialized()) {
                val m = McpManager.getInstance()
                servers = m.loadServerConfigs()
                statusMap = m.getServerStatuses()
            }
        } catch (e: Exception) {
            // A null exception message gives an empty string, which keeps the banner hidden
            // because the banner shows only non-empty text.
            errorMessage = e.message ?: ""
        }
    }

    // Clears the error banner after a few seconds
    LaunchedEffect(errorMessage) {
        // The effect restarts whenever errorMessage changes, which cancels the pending delay. For
        // example, an error at 0 s followed by a different one at 2 s is cleared at 5 s, not 3 s;
        // setting the same text again does not restart the timer.
        if (errorMessage.isNotEmpty()) {
            delay(3000)
            errorMessage = ""
        }
    }

    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadServers() }

    // The outer Box stacks the loading overlay on top of the whole screen content, because it is
    // drawn after the Column.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().background(colors.background)
        ) {
            // ── Top Bar ──
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back button; it only calls onBack and leaves all screen state alone.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface)
                        .clickable { onBack() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.ArrowBack, contentDescription = stringResource(Res.string.back), modifier = Modifier.size(22.dp), tint = colors.textPrimary)
                }
                Spacer(modifier = Modifier.width(8.dp))
                Text(stringResource(Res.string.servers), fontSize = 22.sp, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                Spacer(modifier = Modifier.weight(1f))
                // Refresh button: it asks the manager to redo its connections and then reloads
                // both configs and statuses.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface)
                        .clickable {
                            // The flag is set before launching, so the overlay appears right away;
                            // the finally block clears it on success, on error and when nothing
                            // runs because the manager is not initialized.
                            isLoading = true
                            scope.launch {
                                try {
                                    if (McpManager.isInitialized()) {
                                        val m = McpManager.getInstance()
                                        // The lists are reloaded even when some connections
                                        // reported errors, so partly successful refreshes still
                                        // show their new statuses.
                                        val result = m.refreshConnections()
                                        servers = m.loadServerConfigs()
                                        statusMap = m.getServerStatuses()
                                        // Errors are joined with "; " into one banner line; for
                                        // example, two errors "a" and "b" show as "a; b".
                                        if (result.errors.isNotEmpty()) {
                                            errorMessage = result.errors.joinToString("; ")
                                        }
                                    }
                                } catch (e: Exception) {
                                    errorMessage = e.message ?: ""
                                } finally { isLoading = false }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Refresh, contentDescription = stringResource(Res.string.refresh_servers), modifier = Modifier.size(22.dp), tint = colors.textSecondary)
                }
            }

            // ── Content ──
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(horizontal = 20.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Spacer(Modifier.height(4.dp))

                // Error Banner
                AnimatedVisibility(
                    visible = errorMessage.isNotEmpty(),
                    enter = fadeIn() + expandVertically(),
                    exit = fadeOut() + shrinkVertically()
                ) {
                    // The tinted card uses the error color at 10 % alpha as background, with the
                    // text in the full error color.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = colors.error.copy(alpha = 0.1f))
                    ) {
                        Text(errorMessage, modifier = Modifier.padding(16.dp), fontSize = 14.sp, color = colors.error)
                    }
                }

                // Server List
                if (servers.isEmpty()) {
                    // Empty-state placeholder with a fixed 300 dp height; the action buttons and
                    // quick-setup card are still shown below it.
                    Box(
                        modifier = Modifier.fillMaxWidth().height(300.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.CloudOff, contentDescription = null, modifier = Modifier.size(64.dp), tint = colors.textMuted)
                            Spacer(Modifier.height(16.dp))
                            Text(stringResource(Res.string.no_servers_configured), fontSize = 16.sp, color = colors.textSecondary)
                            Spacer(Modifier.height(8.dp))
                            Text(stringResource(Res.string.add_servers_hint), fontSize = 14.sp, color = colors.textMuted)
                        }
                    }
                }

                // A card is drawn for each config in list order; a config with no entry in the
                // status map gets a null status.
                for (server in servers) {
                    // A missing status makes ServerCard treat the server as disconnected with zero
                    // tools.
                    val st = statusMap[server.name]
                    // Comparing names means the card whose name matches expandedServer is the one
                    // shown open.
                    val isExpanded = expandedServer == server.name
                    // Each callback captures this loop's server, so a tap acts on the card's own
                    // config and name.
                    ServerCard(
                        config = server, status = st, colors = colors,
                        expanded = isExpanded,
                        onExpand = { expandedServer = if (expandedServer == server.name) null else server.name },
                        onConnect = {
                            isLoading = true
                            scope.launch {
                                try {
                                    // connectServer returns a Result: a failure is reported
                                    // through the Result, while any thrown exception is caught
                                    // below. Both reload paths run before the check, so a failed
                                    // connect still refreshes the shown status.
                                    val result = McpManager.getInstance().connectServer(server)
                                    servers = McpManager.getInstance().loadServerConfigs()
                                    statusMap = McpManager.getInstance().getServerStatuses()
                                    // A failure without a message falls back to the localized
                                    // connect-failed text.
                                    if (result.isFailure) {
                                        errorMessage = result.exceptionOrNull()?.message ?: connectFailText
                                    }
                                } catch (e: Exception) {
                                    // A thrown exception with no message gives an empty string and
                                    // so no visible banner, unlike the Result failure path above.
                                    errorMessage = e.message ?: ""
                                } finally { isLoading = false }
                            }
                        },
                        onDisconnect = {
                            scope.launch {
                                try {
                                    // Disconnect and remove do not set isLoading, so no overlay
                                    // appears while they run.
                                    McpManager.getInstance().disconnectServer(server.name)
                                    servers = McpManager.getInstance().loadServerConfigs()
                                    statusMap = McpManager.getInstance().getServerStatuses()
                                } catch (e: Exception) {
                                    // Falls back to the localized text when the exception has no
                                    // message.
                                    errorMessage = e.message ?: disconnectFailText
                                }
                            }
                        },
                        onRemove = {
                            scope.launch {
                                try {
                                    // Removal goes by name only. The list is reloaded afterwards,
                                    // so the card disappears once the manager no longer returns
                                    // the config.
                                    McpManager.getInstance().removeServer(server.name)
                                    servers = McpManager.getInstance().loadServerConfigs()
                                    statusMap = McpManager.getInstance().getServerStatuses()
                                } catch (e: Exception) {
                                    errorMessage = e.message ?: removeFailText
                                }
                            }
                        }
                    )
                }

                // Action buttons row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons only raise dialog flags. The dialogs are composed at the end of
                    // ServersScreen, outside the scrolling column.
                    Button(
                        onClick = { showAddDialog = true },
                        modifier = Modifier.weight(1f).height(52.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = colors.primary)
                    ) {
                        Text(stringResource(Res.string.add_server))
                    }
                    // Opens the JSON import dialog; any parsing of the text happens in
                    // McpManager.loadServers.
                    OutlinedButton(
                        onClick = { showImportDialog = true },
                        modifier = Modifier.weight(1f).height(52.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = colors.primary)
                    ) {
                        Text(stringResource(Res.string.import_servers))
                    }
                }

                // Quick Setup Card
                Text(stringResource(Res.string.quick_setup_hint), modifier = Modifier.padding(horizontal = 4.dp), color = colors.textMuted, fontSize = 12.sp)

                // Static help card: five localized step strings, each rendered as a bulleted row.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = colors.surface)
                ) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(stringResource(Res.string.quick_setup), fontSize = 16.sp, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                        // The steps are resolved on each composition; their order here is the
                        // order shown.
                        val steps = listOf(
                            stringResource(Res.string.quick_setup_step_1),
                            stringResource(Res.string.quick_setup_step_2),
                            stringResource(Res.string.quick_setup_step_3),
                            stringResource(Res.string.quick_setup_step_4),
                            stringResource(Res.string.quick_setup_step_5)
                        )
                        for (s in steps) {
                            Row(verticalAlignment = Alignment.Top) {
                                Text("• ", fontSize = 14.sp, color = colors.primary)
                                Text(s, fontSize = 14.sp, color = colors.textSecondary)
                            }
                        }
                    }
                }

                Spacer(Modifier.height(20.dp))
            }
        }

        // Loading overlay
        if (isLoading) {
            // The overlay dims the screen at 30 % black while any loading action runs and shows a
            // spinner in the primary color.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.primary)
            }
        }
    }

    // ── Add Dialog ──
    if (showAddDialog) {
        // The dialog stays composed only while showAddDialog is true, so its remembered field
        // state is dropped each time it closes.
        AddServerForm(
            mode = addMode,
            onModeChange = { addMode = it },
            onDismiss = { showAddDialog = false },
            onAdd = { config ->
                isLoading = true
                scope.launch {
                    try {
                        // getOrThrow turns a failed registration Result into an exception, so both
                        // thrown and reported failures reach the same catch.
                        McpManager.getInstance().registerServer(config).getOrThrow()
                        servers = McpManager.getInstance().loadServerConfigs()
                        statusMap = McpManager.getInstance().getServerStatuses()
                        // The dialog closes only after registration and both reloads succeed; on
                        // failure it stays open with the user's input kept, and the error goes to
                        // the banner.
                        showAddDialog = false
                    } catch (e: Exception) {
                        // A failure without a message shows the localized add-failed text.
                        errorMessage = e.message ?: addFailText
                    } finally { isLoading = false }
                }
            },
            colors = colors
        )
    }

    // Read during composition like the other fallback texts so the import coroutine can use it.
    val importFailText = stringResource(Res.string.server_import_failed)

    // ── Import Dialog ──
    if (showImportDialog) {
        // Passes the raw pasted text through; ImportDialog does no validation beyond requiring
        // non-blank input.
        ImportDialog(
            onDismiss = { showImportDialog = false },
            onImport = { json ->
                isLoading = true
                scope.launch {
                    try {
                        // Only the second element of loadServers' result, the error list, is used;
                        // the list of servers is reloaded from the manager instead.
                        val (_, errors) = McpManager.getInstance().loadServers(json)
                        servers = McpManager.getInstance().loadServerConfigs()
                        statusMap = McpManager.getInstance().getServerStatuses()
                        // Import errors are joined one per line, unlike refresh errors, which are
                        // joined with "; ".
                        if (errors.isNotEmpty()) errorMessage = errors.joinToString("\n")
                        // The dialog closes even when some entries reported errors, as long as
                        // loadServers itself did not throw.
                        showImportDialog = false
                    } catch (e: Exception) {
                        errorMessage = e.message ?: importFailText
                    } finally { isLoading = false }
                }
            },
            colors = colors
        )
    }
}

/** State helpers of the screen's IO bodies (ConnectServerCoroutine, AddServerContinuation, ...). */
object ServerManagerScreens {
    /** servers = loadServerConfigs(), statusMap = getServerStatuses(); a failure goes to the banner. */
    fun refreshServers(
        errorMessage: MutableState<String>,
        servers: MutableState<List<McpServerConfig>>,
        statusMap: MutableState<Map<String, McpManager.ServerStatus>>
    ) {
        // Same reload as the screen's loadServers, but without the isInitialized check and without
        // clearing the old error first; any exception, including one from getInstance, lands in
        // the banner text.
        try {
            val m = McpManager.getInstance()
            servers.value = m.loadServerConfigs()
            statusMap.value = m.getServerStatuses()
        } catch (e: Exception) {
            // A null message writes an empty string, which the screen treats as no error.
            errorMessage.value = e.message ?: ""
        }
    }

    /**
     * This and the setters below only read or write the MutableState handed in; they take effect
     * on screen only when the caller passes the same state objects the UI reads.
     */
    fun readErrorText(errorMessage: MutableState<String>): String = errorMessage.value

    fun writeErrorText(errorMessage: MutableState<String>, text: String) { errorMessage.value = text }

    fun setLoadingFlag(isLoading: MutableState<Boolean>, value: Boolean) { isLoading.value = value }

    fun setShowAddDialogFlag(showAddDialog: MutableState<Boolean>, value: Boolean) { showAddDialog.value = value }

    fun setShowImportDialogFlag(showImportDialog: MutableState<Boolean>, value: Boolean) { showImportDialog.value = value }
}

// ── Server Card ────────────────────────────────────────────────────

@Composable
fun ServerCard(
    config: McpServerConfig, status: McpManager.ServerStatus?,
    colors: ThemeColors,
    expanded: Boolean, onExpand: () -> Unit,
    onConnect: () -> Unit, onDisconnect: () -> Unit, onRemove: () -> Unit
) {
    // A null status or a status with connected false both count as disconnected.
    val connected = status?.connected == true
    // Falls back to 0 tools when there is no status.
    val toolCount = status?.toolCount ?: 0

    // Connected cards get a light primary tint (10 % alpha); all others use the plain surface
    // color.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (connected) colors.primary.copy(alpha = 0.1f) else colors.surface)
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Header row
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Status dot
                Box(
                    modifier = Modifier.size(10.dp)
                        .background(if (connected) colors.success else if (config.enabled) colors.error else colors.textMuted, RoundedCornerShape(5.dp))
                )
                Spacer(Modifier.width(10.dp))

                // weight(1f) lets the name column take the leftover width, which pushes the action
                // buttons to the right edge.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(config.name, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                    // Any transport other than "stdio" or "sse", including an empty one, is
                    // labeled as HTTP.
                    Text(
                        when (config.transport) {
                            "stdio" -> stringResource(Res.string.transport_stdio)
                            "sse" -> stringResource(Res.string.transport_sse)
                            else -> stringResource(Res.string.transport_http)
                        },
                        fontSize = 12.sp, color = colors.textSecondary
                    )
                }

                // Action buttons
                Row(verticalAlignment = Alignment.Top) {
                    // Only one of connect or disconnect is shown, chosen by connection state.
                    if (connected) {
                        // While connected, the check icon is the disconnect button: tapping it
                        // calls onDisconnect.
                        IconButton(onClick = onDisconnect, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.success)
                        }
                    } else {
                        IconButton(onClick = onConnect, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.Link, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.textSecondary)
                        }
                    }
                    // Remove is offered in every state and has no confirmation step here; it calls
                    // onRemove directly.
                    IconButton(onClick = onRemove, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.textMuted)
                    }
                    // The icon follows the expanded flag passed in; the card itself keeps no
                    // expansion state.
                    IconButton(onClick = onExpand, modifier = Modifier.size(32.dp)) {
                        Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.textSecondary)
                    }
                }
            }

            // Status line
            if (connected) {
                // The tool count is filled into a localized plural-free format string; for
                // example, 3 tools gives the connected text with 3.
                val toolInfo = stringResource(Res.string.connected_n_tools, toolCount)
                // Server info is appended after " · " only when it is non-empty. A connected
                // status with info "v1" and 3 tools reads as the tool text followed by " · v1".
                val serverInf = if (!status?.serverInfo.isNullOrEmpty()) " · ${status?.serverInfo}" else ""
                Text(toolInfo + serverInf, fontSize = 14.sp, color = colors.success)
            } else if (config.enabled) {
                // Disabled and disconnected servers show no status line at all; only enabled ones
                // show the disconnected text.
                Text(stringResource(Res.string.disconnected), fontSize = 14.sp, color = colors.textMuted)
            }

            // Expanded details
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically(initialHeight = { 0 }),
                exit = shrinkVertically(targetHeight = { 0 })
            ) {
                // Shows only the description; an empty description expands to an empty line.
                Text(config.description, fontSize = 14.sp, color = colors.textSecondary)
            }
        }
    }
}

// ── Add Server Dialog ──────────────────────────────────────────────

@Composable
fun AddServerForm(
    mode: String,
    onModeChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onAdd: (McpServerConfig) -> Unit,
    colors: ThemeColors,
) {
    // These fields are remembered inside the dialog, so they reset whenever the dialog leaves
    // composition. Values typed in the other mode stay in state and are still passed into the
    // config.
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var transport by remember { mutableStateOf("http") }
    var command by remember { mutableStateOf("") }
    var args by remember { mutableStateOf("") }
    var env by remember { mutableStateOf("") }
    var headers by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }

    // On confirm, the three JSON fields are parsed independently and each falls back to empty on
    // any parse error. The config is then built with trimmed text fields, and "stdio" replaces the
    // chosen transport in local mode. Url and headers are included even in local mode, and
    // command, args and env in remote mode.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val parsedArgs = try {
                        // Args must be a JSON array; for example, ["-y", "pkg"] gives ["-y",
                        // "pkg"]. A blank field or plain text such as -y pkg fails to parse and
                        // gives an empty list.
                        val arr = JSONArray(args)
                        (0 until arr.length()).map { arr.getString(it) }
                    } catch (ex: Exception) { emptyList() }
                    val parsedEnv = try {
                        // Env must be a JSON object; a parse failure on any entry discards the
                        // whole map rather than keeping the valid keys.
                        val obj = JSONObject(env)
                        obj.keys().asSequence().associateWith { obj.getString(it) }
                    } catch (ex: Exception) { emptyMap() }
                    val parsedHeaders = try {
                        // Headers use the same rule as env: a JSON object becomes a map, and
                        // anything that fails to parse becomes an empty map.
                        val obj = JSONObject(headers)
                        obj.keys().asSequence().associateWith { obj.getString(it) }
                    } catch (ex: Exception) { emptyMap() }
                    onAdd(McpServerConfig(
                        name.trim(), url.trim(), if (mode == "local") "stdio" else transport, command.trim(),
                        parsedArgs, parsedEnv, parsedHeaders, true, description.trim(), "", 30, true
                    ))
                },
                enabled = name.isNotBlank() && (if (mode == "remote") url.isNotBlank() else command.isNotBlank()),
                colors = ButtonDefaults.textButtonColors(contentColor = colors.primary)
            ) { Text(stringResource(Res.string.add)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, colors = ButtonDefaults.textButtonColors(contentColor = colors.textMuted)) { Text(stringResource(Res.string.cancel)) }
        },
        title = { Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.Add, contentDescription = null, tint = colors.primary); Spacer(Modifier.width(8.dp)); Text(stringResource(Res.string.add_server), color = colors.textPrimary) } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The mode chips only call onModeChange; the selection is shown from the mode
                    // passed in by the parent.
                    FilterChip(
                        selected = mode == "remote",
                        onClick = { onModeChange("remote") },
                        label = { Text("Remote (HTTP/SSE)") },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = colors.primary, selectedLabelColor = Color.White)
                    )
                    FilterChip(
                        selected = mode == "local",
                        onClick = { onModeChange("local") },
                        label = { Text("Local (stdio)") },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = colors.primary, selectedLabelColor = Color.White)
                    )
                }

                // Name is required in both modes; together with url or command it decides whether
                // the Add button is enabled.
                OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(cursorColor = colors.primary, focusedBorderColor = colors.primary, unfocusedBorderColor = colors.textMuted, focusedLabelColor = colors.primary),
                    label = { Text(stringResource(Res.string.server_name_placeholder)) }, singleLine = true)

                // Remote mode shows url, the HTTP/SSE transport choice and headers; local mode
                // shows command, args and env instead.
                if (mode == "remote") {
                    OutlinedTextField(value = url, onValueChange = { url = it }, modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(cursorColor = colors.primary, focusedBorderColor = colors.primary, unfocusedBorderColor = colors.textMuted, focusedLabelColor = colors.primary),
                        label = { Text(stringResource(Res.string.server_url_placeholder)) },
                        placeholder = { Text("https://mcp.example/mcp", color = colors.textMuted) }, singleLine = true)
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The transport choice is kept only inside this dialog and starts as
                        // "http".
                        FilterChip(selected = transport == "http", onClick = { transport = "http" }, label = { Text("HTTP") },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = colors.primary, selectedLabelColor = Color.White))
                        FilterChip(selected = transport == "sse", onClick = { transport = "sse" }, label = { Text("SSE") },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = colors.primary, selectedLabelColor = Color.White))
                    }
                    // Headers are typed as a single-line JSON object and parsed only when Add is
                    // pressed.
                    OutlinedTextField(value = headers, onValueChange = { headers = it }, modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(cursorColor = colors.primary, focusedBorderColor = colors.primary, unfocusedBorderColor = colors.textMuted, focusedLabelColor = colors.primary),
                        label = { Text(stringResource(Res.string.server_headers_placeholder)) },
                        placeholder = { Text("{\"Key\": \"Value\"}", color = colors.textMuted) }, singleLine = true)
                } else {
                    // Command is the required field in local mode; it is trimmed when the config
                    // is built.
                    OutlinedTextField(value = command, onValueChange = { command = it }, modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(cursorColor = colors.primary, focusedBorderColor = colors.primary, unfocusedBorderColor = colors.textMuted, focusedLabelColor = colors.primary),
                        label = { Text(stringResource(Res.string.server_command_placeholder)) },
                        placeholder = { Text("npx", color = colors.textMuted) }, singleLine = true)
                    // Args are entered as a JSON array string, and a malformed value silently
                    // becomes no arguments.
                    OutlinedTextField(value = args, onValueChange = { args = it }, modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(cursorColor = colors.primary, focusedBorderColor = colors.primary, unfocusedBorderColor = colors.textMuted, focusedLabelColor = colors.primary),
                        label = { Text(stringResource(Res.string.server_args_placeholder)) },
                        placeholder = { Text("[\"-y\", \"package\"]", color = colors.textMuted) }, singleLine = true)
                    // Env is entered as a JSON object string; a malformed value silently becomes
                    // an empty environment.
                    OutlinedTextField(value = env, onValueChange = { env = it }, modifier = Modifier.fillMaxWidth(),
                        colors = OutlinedTextFieldDefaults.colors(cursorColor = colors.primary, focusedBorderColor = colors.primary, unfocusedBorderColor = colors.textMuted, focusedLabelColor = colors.primary),
                        label = { Text(stringResource(Res.string.server_env_placeholder)) },
                        placeholder = { Text("{\"KEY\": \"value\"}", color = colors.textMuted) }, singleLine = true)
                }
            }
        },
        containerColor = colors.surface,
        titleContentColor = colors.textPrimary
    )
}

// ── Import Dialog ──────────────────────────────────────────────────

@Composable
fun ImportDialog(onDismiss: () -> Unit, onImport: (String) -> Unit, colors: ThemeColors) {
    // Remembered inside the dialog, so the pasted text is lost when the dialog closes, including
    // after a successful import.
    var jsonText by remember { mutableStateOf("") }
    // Confirm is enabled only for non-blank text, and the text is passed on without trimming.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onImport(jsonText) }, enabled = jsonText.isNotBlank(),
                colors = ButtonDefaults.textButtonColors(contentColor = colors.primary)) {
                Text(stringResource(Res.string.import_btn))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, colors = ButtonDefaults.textButtonColors(contentColor = colors.textMuted)) { Text(stringResource(Res.string.cancel)) }
        },
        title = { Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.ContentPaste, contentDescription = null, tint = colors.primary); Spacer(Modifier.width(8.dp)); Text(stringResource(Res.string.import_servers), color = colors.textPrimary) } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(Res.string.import_hint), color = colors.textSecondary, fontSize = 14.sp)
                // The fixed 200 dp height with maxLines = 15 keeps long pastes from growing the
                // dialog.
                OutlinedTextField(value = jsonText, onValueChange = { jsonText = it },
                    modifier = Modifier.fillMaxWidth().height(200.dp),
                    label = { Text("JSON") },
                    placeholder = { Text("{\"mcpServers\": {...}}", color = colors.textMuted) },
                    maxLines = 15,
                    colors = OutlinedTextFieldDefaults.colors(cursorColor = colors.primary, focusedBorderColor = colors.primary, unfocusedBorderColor = colors.textMuted, focusedLabelColor = colors.primary),
                )
                // The format hints below are static localized text; this dialog does not check
                // which format was pasted.
                Text(stringResource(Res.string.compatible_formats), color = colors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(stringResource(Res.string.format_mcp_servers_wrapper), color = colors.textMuted, fontSize = 12.sp)
                    Text(stringResource(Res.string.format_plain_servers), color = colors.textMuted, fontSize = 12.sp)
                    Text(stringResource(Res.string.format_single_server), color = colors.textMuted, fontSize = 12.sp)
                    Text(stringResource(Res.string.format_stdio_hint), color = colors.textMuted, fontSize = 12.sp)
                }
            }
        },
        containerColor = colors.surface,
        titleContentColor = colors.textPrimary
    )
}
