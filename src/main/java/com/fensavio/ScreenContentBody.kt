/*
 * Picks the screen for the route string held in currentScreen, with every screen other than the
 * chat given backToChat as its way out. The home route shows the chat, wired to the activity's
 * flows for messages, pending images and files, loading and streaming state, and starts refresh
 * and session restore on entry. The settings route keeps its own remembered flags for the
 * sub-screens it opens, and the model route hands off to ModelConfigRoute. Writing currentScreen
 * is the only way this code switches screens, so every back path ends by setting it to the home
 * route.
 */
package com.fensavio

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.AboutScreen
import unnamed.SpeechSettingsRestart
import unnamed.TtsSettingsPage
import unnamed.BackgroundScreen
import unnamed.ChatScreen
import unnamed.MiniAppsScreen
import unnamed.ProotScreen
import unnamed.ShizukuHelpDialog
import unnamed.ShizukuHelper
import unnamed.ShizukuScreen
import com.fensavio.miniapp.MiniAppSlotManager
import androidx.compose.runtime.saveable.rememberSaveable
import unnamed.MemorySearchContent
import unnamed.SettingsScreen
import unnamed.ChatUiState
import androidx.compose.material3.DrawerState
import unnamed.FallbackProvider
import unnamed.HistoryRecord
import unnamed.JobsScreen
import unnamed.ProviderInfo
import unnamed.ProviderSettingsContent
import unnamed.RecordList
import unnamed.ServersScreen
import unnamed.SkillsScreen
import unnamed.StatsScreen
import unnamed.TokenUsage
import unnamed.TokenUsageRepository
import unnamed.renderFallbackSettings
import unnamed.showMainScreen

/**
 * The screen of the current route (a NavTab route). Back returns to the chat from every other screen. The chat
 * reads messages, agent status and usage from the activity; the model-editing states are handed on for the
 * provider detail screens.
 */
@Composable
internal fun ScreenContentBody(
    activity: MainActivity,
    useStreaming: Boolean,
    currentScreen: MutableState<String>,
    messages: State<List<UiMessage>>,
    agentStatus: State<String>,
    usage: State<TokenUsage?>,
    modelInput: MutableState<String>,
    endpointInput: MutableState<String>,
    scope: CoroutineScope,
    drawerState: DrawerState,
    showDeleteDialog: MutableState<Boolean>,
    selectedRecord: MutableState<HistoryRecord?>,
    customModelName: MutableState<String>,
    fallbackUrl: MutableState<String>,
    selectedProvider: MutableState<VlmProvider?>,
    selectedFallback: MutableState<FallbackProvider?>,
    importedImage: MutableState<String?>,
    pendingModel: MutableState<AvailableModel?>
) {
    // Setting currentScreen to this route recomposes the body into the chat branch below.
    val home = NavTab.Home.INSTANCE.route
    val backToChat = { currentScreen.value = home }
    // Enabled only away from the chat, so on the chat itself back falls through to whatever
    // handler or default sits below. Handlers composed further in, such as the settings one here
    // or the one in ModelConfigRoute, take precedence while enabled.
    BackHandler(enabled = currentScreen.value != home) { backToChat() }
    val settings = activity.settingsManager.settings.collectAsState()
    // Read once, so every branch test compares against the same value within one composition.
    val route = currentScreen.value
    when (route) {
        NavTab.Home.INSTANCE.route -> {
            // Runs each time the chat branch enters composition, for example on every return from
            // another tab, and is cancelled when the branch leaves.
            LaunchedEffect(Unit) { activity.runRefresh() }
            // Keyed on agentController, so it runs again whenever that reference changes, not just
            // on entry.
            LaunchedEffect(activity.agentController) { activity.runSessionRestore() }
            // The Shizuku help opens by itself once after onboarding when Shizuku is missing, and from the chat.
            val showShizukuHelpDialog = remember { mutableStateOf(false) }
            // Unlike showShizukuHelpDialog, this flag survives activity recreation, but it is
            // dropped when the chat branch leaves composition, for example on switching tabs.
            val hasShownShizukuHelp = rememberSaveable { mutableStateOf(false) }
            // Checked once per composition of the chat branch and not polled, so a change in
            // Shizuku's state shows only after the branch is re-entered.
            val isShizukuAvailable = remember { ShizukuHelper(activity).isShizukuAvailable() }
            LaunchedEffect(isShizukuAvailable) {
                // Restarted if isShizukuAvailable changes.
                ShizukuHelpCheck(isShizukuAvailable, settings, hasShownShizukuHelp, showShizukuHelpDialog)
            }
            if (showShizukuHelpDialog.value) ShizukuHelpDialog { showShizukuHelpDialog.value = false }
            ChatScreen(
            ChatUiState(agentStatus.value),
            emptyList(),
            messages.value,
            activity.isLoading.collectAsState().value,
            activity.streamingMessageId.collectAsState().value,
            { instruction ->
                activity.sendInstruction(
                    instruction,
                    settings.value.currentProviderApiKey,
                    settings.value.effectiveProviderUrl,
                    settings.value.effectiveModel,
                    settings.value.selectedProvider.id,
                    ""
                )
            },
            { activity.agentController?.stop() },
            {
                // The controller is cancelled before it is reset. Only messages and pending images
                // are cleared here, and pending files are left as they are.
                activity.agentController?.cancel()
                activity.agentController?.reset()
                activity.messages.value = emptyList()
                activity.pendingImages.value = emptyList()
                Toast.makeText(activity, "New session started", Toast.LENGTH_SHORT).show()
            },
            { activity.imagePickerLauncher.launch(arrayOf("image/*")) },
            activity.pendingImages.collectAsState().value,
            { index ->
                val images = activity.pendingImages.value.toMutableList()
                // An out-of-range index is ignored. Editing a copy and assigning it back publishes
                // a new list to the flow, whereas changing the held list in place would not notify
                // collectors.
                if (index >= 0 && index < images.size) {
                    images.removeAt(index)
                    activity.pendingImages.value = images
                }
            },
            activity.pendingFileNames.collectAsState().value,
            activity.pendingFiles.collectAsState().value,
            { activity.filePickerLauncher.launch(arrayOf("*/*")) },
            { index ->
                val files = activity.pendingFiles.value.toMutableList()
                val fileNames = activity.pendingFileNames.value.toMutableList()
                // Files and names are parallel lists, and the bound is checked against files only.
                // The same index is removed from both to keep them aligned: with files [a, b, c],
                // names [x, y, z] and index 1, the result is [a, c] and [x, z].
                if (index >= 0 && index < files.size) {
                    files.removeAt(index)
                    fileNames.removeAt(index)
                    activity.pendingFiles.value = files
                    activity.pendingFileNames.value = fileNames
                }
            },
            false,
            settings.value.effectiveModel,
            { activity.openModelSwitcher() },
            { showShizukuHelpDialog.value = true },
            isShizukuAvailable,
            { scope.launch { drawerState.apply { if (isClosed) open() else close() } } },
            isUploading = activity.isUploading.collectAsState().value,
            modelNameLabel = activity.statusText.collectAsState().value,
            onLogoClick = { activity.statusText.value = "" })
        }
        // Each of these tabs gets backToChat as its only way back.
        NavTab.TokenUsage.INSTANCE.route -> StatsScreen(TokenUsageRepository(activity), backToChat)
        NavTab.Skills.INSTANCE.route -> SkillsScreen(backToChat)
        NavTab.Cron.INSTANCE.route -> JobsScreen(backToChat)
        NavTab.Capabilities.INSTANCE.route -> showMainScreen(backToChat)
        NavTab.Mcp.INSTANCE.route -> ServersScreen(backToChat)
        // The launch callback passes only the app's id to MiniAppSlotManager. backToChat is given
        // for both exit callbacks.
        NavTab.MiniApps.INSTANCE.route -> MiniAppsScreen(
            { app -> MiniAppSlotManager.INSTANCE.launchApp(activity, app.id) }, backToChat, backToChat)
        NavTab.Proot.INSTANCE.route -> ProotScreen(backToChat)
        // The settings list and its sub-screens share this branch, so the open flags reset
        // whenever the settings tab is left.
        NavTab.Settings2.INSTANCE.route -> {
            // Screens the settings open are shown over it; back closes them first.
            val showBackgroundScreen = remember { mutableStateOf(false) }
            val showMemorySearchScreen = remember { mutableStateOf(false) }
            val showShizukuScreen = remember { mutableStateOf(false) }
            val showSpeechRecognitionScreen = remember { mutableStateOf(false) }
            val showVoiceConfigScreen = remember { mutableStateOf(false) }
            val showAboutScreen = remember { mutableStateOf(false) }
            // Enabled while any sub-screen is open. It clears every flag at once, so back always
            // returns to the settings list rather than to a previous sub-screen.
            BackHandler(enabled = showBackgroundScreen.value || showMemorySearchScreen.value || showShizukuScreen.value ||
                showSpeechRecognitionScreen.value || showVoiceConfigScreen.value || showAboutScreen.value) {
                showAboutScreen.value = false
                showBackgroundScreen.value = false
                showMemorySearchScreen.value = false
                showShizukuScreen.value = false
                showSpeechRecognitionScreen.value = false
                showVoiceConfigScreen.value = false
            }
            when {
                // If several flags are set, the first true one in this order is shown.
                showBackgroundScreen.value -> BackgroundScreen { showBackgroundScreen.value = false }
                showShizukuScreen.value -> ShizukuScreen { showShizukuScreen.value = false }
                showMemorySearchScreen.value -> MemorySearchContent { showMemorySearchScreen.value = false }
                showSpeechRecognitionScreen.value -> SpeechSettingsRestart { showSpeechRecognitionScreen.value = false }
                showVoiceConfigScreen.value -> TtsSettingsPage.Content { showVoiceConfigScreen.value = false }
                showAboutScreen.value -> AboutScreen { showAboutScreen.value = false }
                else -> SettingsScreen(
                    settings.value,
                    { activity.settingsManager.setThemeMode(it) },
                    { activity.settingsManager.setHeartbeatEnabled(it); com.fensavio.service.HeartbeatService.applySettings(activity) },
                    { },
                    { showMemorySearchScreen.value = true },
                    { },
                    { },
                    { },
                    false,
                    remember { unnamed.DeviceController(activity) }.accessMode.name,
                    { showShizukuScreen.value = true },
                    { showBackgroundScreen.value = true },
                    { showSpeechRecognitionScreen.value = true },
                    { showVoiceConfigScreen.value = true },
                    backToChat,
                    { showAboutScreen.value = true }
                )
            }
        }
        NavTab.History.INSTANCE.route -> {
            // Records are reloaded each time the history tab is entered.
            LaunchedEffect(Unit) { activity.loadRecords() }
            // Choosing a record only stores it in selectedRecord; nothing here changes the route.
            RecordList(activity.records.value, { record -> selectedRecord.value = record },
                { id -> activity.deleteRecord(id) }, backToChat)
        }
        // ModelConfigRoute keeps its own selection state and back handler, and receives backToChat
        // to leave.
        NavTab.Model.INSTANCE.route -> ModelConfigRoute(activity, scope, backToChat)
        else -> {
            // Any other route must match one of navTabs, or first throws NoSuchElementException.
            val tab = MainActivity.navTabs.first { it.route == route }
            PendingScreen(tab, backToChat)
        }
    }
}

/** A tab whose screen is not in the build yet: its title and the way back. */
@Composable
private fun PendingScreen(tab: NavTab, onBack: () -> Unit) {
    // Colours come from the current app theme, so the header follows theme changes.
    val colors = unnamed.AppTheme.currentTheme()
    Column(modifier = Modifier.fillMaxSize()) {
        // Only a header row is drawn: a back button that calls onBack, followed by the tab's
        // label.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(4.dp)) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = colors.iconTint())
            }
            Text(tab.label, color = colors.textPrimary, fontSize = 20.sp)
        }
    }
}
