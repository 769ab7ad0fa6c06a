/*
 * Renders the body for whichever Screen the animated switcher passes in. Each screen's callbacks
 * are wired to the activity, its settingsManager and the shared MutableState holders given to the
 * constructor. The class is itself a composable function value taking the AnimatedContentScope and
 * the target Screen, so it can be handed directly to an animated content host. Navigation works by
 * writing currentScreen: system back and each other screen's close action set it to Screen.Chat.
 * The ModelConfig branch adds its own remembered sub-navigation (an open provider or fallback
 * editor) on top of that, and settings writes all go through activity.settingsManager while the
 * settings State supplies current values.
 */
package com.fensavio

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.fensavio.miniapp.MiniAppLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.AboutScreen
import unnamed.AppSettings
import unnamed.BuildInfo
import unnamed.ChatScreen
import unnamed.ChatUiState
import unnamed.DeviceController
import unnamed.HelpScreen
import unnamed.HistoryRecord
import unnamed.LogsScreen
import unnamed.MemoryScreen
import unnamed.MiniAppsScreen
import unnamed.ModelConfigScreen
import unnamed.PermissionHelper
import unnamed.PermissionsScreen
import unnamed.ProviderConfig
import unnamed.ProviderConfigScreen
import unnamed.RecordsScreen
import unnamed.SettingsScreen
import unnamed.TasksScreen
import unnamed.ToolsScreen
import unnamed.UsageScreen
import unnamed.customModelNamePattern
import java.util.UUID

/**
 * Content of the main screen switcher: renders the composable that belongs to the given [Screen].
 */
internal class MainActivityScreenContent(
    private val activity: MainActivity,
    private val isDebug: Boolean,
    private val currentScreen: MutableState<Screen>,
    private val chatState: State<ChatUiState>,
    private val chatItems: State<List<Any>>,
    private val settings: State<AppSettings>,
    private val showShizukuHelpDialog: MutableState<Boolean>,
    private val isServiceActive: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val records: MutableState<List<HistoryRecord>>,
    private val selectedRecord: MutableState<HistoryRecord?>,
    private val showHeartbeatScreen: MutableState<Boolean>,
    private val showMemorySearchScreen: MutableState<Boolean>,
    private val showShizukuScreen: MutableState<Boolean>,
    private val showBackgroundScreen: MutableState<Boolean>,
    private val showSpeechRecognitionScreen: MutableState<Boolean>,
    private val showVoiceConfigScreen: MutableState<Boolean>
) : @Composable (AnimatedContentScope, Screen) -> Unit {
    /**
     * Called for each screen the switcher composes. The screen argument picks the branch, while
     * currentScreen is read only to decide whether system back is intercepted.
     */
    @Composable
    override fun invoke(contentScope: AnimatedContentScope, screen: Screen) {
        // Enabled only away from Chat, so on the chat screen back is left to whatever handler sits
        // below this one, and from any other screen it returns to Chat.
        BackHandler(enabled = currentScreen.value != Screen.Chat) {
            currentScreen.value = Screen.Chat
        }
        when (screen) {
            Screen.Chat -> {
                // Keyed on Unit, so this runs once each time the Chat branch enters composition,
                // including every return to Chat from another screen.
                LaunchedEffect(Unit) {
                    activity.runRefresh()
                }

                // Keyed on the controller instance, so the restore runs again, and any running
                // restore is cancelled, whenever agentController changes, including a change from
                // null to a value.
                LaunchedEffect(activity.agentController) {
                    activity.runSessionRestore()
                }

                // ChatScreen takes most arguments by position, so reordering them here silently
                // swaps callbacks of the same type. The send lambda reads settings.value when it
                // is invoked, so it uses the API key, URL, model, provider id and prompt current
                // at send time.
                ChatScreen(
                    chatState.value,
                    chatItems.value,
                    activity.messages.value,
                    activity.isLoading.value,
                    activity.streamingMessageId.value,
                    { instruction ->
                        activity.sendInstruction(
                            instruction,
                            settings.value.apiKey,
                            settings.value.baseUrl,
                            settings.value.model,
                            settings.value.provider.id,
                            settings.value.systemPrompt
                        )
                    },
                    { activity.agentController?.stop() },
                    {
                        // Cancels the controller before resetting it, then clears the visible
                        // messages and the queued images. If agentController is null, only the
                        // local lists are cleared.
                        activity.agentController?.cancel()
                        activity.agentController?.reset()
                        activity.messages.value = emptyList()
                        activity.pendingImages.value = emptyList()
                        Toast.makeText(activity, "New session started", Toast.LENGTH_SHORT).show()
                    },
                    { activity.imagePickerLauncher.launch(arrayOf("image/*")) },
                    activity.pendingImages.value,
                    { index ->
                        val images = activity.pendingImages.value.toMutableList()
                        // Out-of-range indices are ignored. A copy is edited and reassigned so the
                        // State receives a new list object and the screen recomposes.
                        if (index >= 0 && index < images.size) {
                            images.removeAt(index)
                            activity.pendingImages.value = images
                        }
                    },
                    activity.pendingFileNames.value,
                    activity.pendingFiles.value,
                    { activity.filePickerLauncher.launch(arrayOf("*/*")) },
                    { index ->
                        // Files and their names are kept in parallel lists
                        val files = activity.pendingFiles.value.toMutableList()
                        // Both lists lose the entry at the same index so that name i keeps
                        // matching file i. The bounds check uses only the files list's size and
                        // relies on the two lists having equal length.
                        val fileNames = activity.pendingFileNames.value.toMutableList()
                        if (index >= 0 && index < files.size) {
                            files.removeAt(index)
                            fileNames.removeAt(index)
                            activity.pendingFiles.value = files
                            activity.pendingFileNames.value = fileNames
                        }
                    },
                    isDebug,
                    settings.value.model,
                    { activity.openModelSwitcher() },
                    { showShizukuHelpDialog.value = true },
                    isServiceActive.value,
                    { scope.launch { drawerState.apply { if (isClosed) open() else close() } } },
                    uploadState = activity.agentController?.status,
                    isUploading = activity.isUploading.value,
                    isDebug = BuildInfo.isDebugBuild(),
                    modelNameLabel = activity.statusText.value,
                    onLogoClick = { activity.statusText.value = "" })
            }
            Screen.ModelConfig -> {
                // These selections are remembered only while the ModelConfig branch stays
                // composed, so leaving the screen and coming back always starts on the list view.
                var selectedProviderForConfig by remember { mutableStateOf<ProviderConfig?>(null) }
                var selectedFallbackId by remember { mutableStateOf<String?>(null) }

                // This handler is composed after the outer one. While it is enabled it receives
                // back first, closing the open provider or fallback editor instead of jumping to
                // Chat.
                BackHandler(enabled = selectedProviderForConfig != null || selectedFallbackId != null) {
                    selectedProviderForConfig = null
                    selectedFallbackId = null
                }

                val fallbacks = settings.value.fallbackSettings.fallbacks
                // Looks the fallback up by id on each recomposition. If it has since been removed,
                // the result is null and the list view shows again.
                val selectedFallback = selectedFallbackId?.let { id ->
                    fallbacks.firstOrNull { it.id == id }
                }
                // The index only feeds the default label. For example, an unnamed fallback at
                // position 2 becomes "Fallback #3", and -1 means none is selected.
                val fallbackIndex = selectedFallbackId?.let { id ->
                    fallbacks.indexOfFirst { it.id == id }
                } ?: -1

                // A selected provider wins over a selected fallback when both are set.
                when {
                    selectedProviderForConfig != null -> {
                        // Delegated properties cannot be smart-cast, so the null check above does
                        // not carry over without the !!.
                        val provider = selectedProviderForConfig!!
                        ProviderConfigScreen(
                            provider,
                            settings.value,
                            { activity.settingsManager.setApiKey(it) },
                            { activity.settingsManager.setBaseUrl(it) },
                            { activity.settingsManager.setModel(it) },
                            { activity.settingsManager.setModelList(it) },
                            { activity.settingsManager.updateProvider(it) },
                            { activity.settingsManager.setMaxTokens(it) },
                            { activity.settingsManager.setContextLength(it) },
                            { activity.settingsManager.setThinkingEnabled(it) },
                            { activity.settingsManager.setThinkingLevel(it) },
                            { activity.settingsManager.setSystemPrompt(it) },
                            { activity.settingsManager.setStreamEnabled(it) },
                            { activity.settingsManager.setTemperature(it) },
                            { onSuccess, onError ->
                                activity.lifecycleScope.launch {
                                    // Launched in the activity's lifecycleScope, so the test
                                    // outlives this composable but is cancelled with the activity.
                                    // It tests the settings value read at launch.
                                    activity.testConnection(settings.value, onSuccess, onError)
                                }
                            },
                            onFetchModels = { url, key, model ->
                                activity.lifecycleScope.launch {
                                    activity.fetchModels(url, key, model)
                                }
                            },
                            onBack = { selectedProviderForConfig = null },
                        )
                    }
                    // Wraps the fallback as a ProviderConfig so the same editor screen can be
                    // reused. The "fallback:" id prefix and isFallback mark it apart from regular
                    // providers.
                    selectedFallback != null -> {
                        val fallbackProvider = ProviderConfig(
                            "fallback:${selectedFallback.id}",
                            selectedFallback.name.ifEmpty { "Fallback #${fallbackIndex + 1}" },
                            selectedFallback.baseUrl,
                            selectedFallback.apiKey,
                            isFallback = true,
                        )
                        // Key, URL and model edits are written into this fallback by copying the
                        // captured selectedFallback. The remaining options still go to the global
                        // settings, the same as for a regular provider.
                        ProviderConfigScreen(
                            fallbackProvider,
                            settings.value,
                            { newKey ->
                                activity.settingsManager.updateFallback(
                                    selectedFallback.id, selectedFallback.copy(apiKey = newKey))
                            },
                            { newUrl ->
                                activity.settingsManager.updateFallback(
                                    selectedFallback.id, selectedFallback.copy(baseUrl = newUrl))
                            },
                            { newModel ->
                                activity.settingsManager.updateFallback(
                                    selectedFallback.id, selectedFallback.copy(model = newModel))
                            },
                            { activity.settingsManager.setModelList(it) },
                            { newProvider -> activity.settingsManager.updateProvider(newProvider) },
                            { activity.settingsManager.setMaxTokens(it) },
                            { activity.settingsManager.setContextLength(it) },
                            { activity.settingsManager.setThinkingEnabled(it) },
                            { newLevel -> activity.settingsManager.setThinkingLevel(newLevel) },
                            { newValue -> activity.settingsManager.setSystemPrompt(newValue) },
                            { activity.settingsManager.setStreamEnabled(it) },
                            { activity.settingsManager.setTemperature(it) },
                            { onSuccess, onError ->
                                activity.lifecycleScope.launch {
                                    // Tests the fallback's own entry rather than the active
                                    // provider settings.
                                    activity.testFallbackConnection(selectedFallback, onSuccess, onError)
                                }
                            },
                            selectedFallback.id,
                            { url, key, model ->
                                activity.settingsManager.updateFallback(
                                    selectedFallback.id,
                                    selectedFallback.copy(baseUrl = url, apiKey = key, model = model))
                            },
                            { url, key, model ->
                                activity.lifecycleScope.launch {
                                    activity.fetchModels(url, key, model)
                                }
                            },
                            { selectedFallbackId = null },
                        )
                    }
                    else -> {
                        // The list view. Picking a fallback or provider only sets the remembered
                        // selection above, which switches this branch to the matching editor on
                        // the next recomposition.
                        ModelConfigScreen(
                            settings.value,
                            { activity.settingsManager.addFallback(it) },
                            { activity.settingsManager.removeFallback(it) },
                            { id, updated -> activity.settingsManager.updateFallback(id, updated) },
                            { id, position -> activity.settingsManager.moveFallback(id, position) },
                            { id -> selectedFallbackId = id },
                            { provider -> selectedProviderForConfig = provider },
                            {
                                // Number the new provider with the lowest custom-model number not yet in use
                                val usedNumbers = activity.settingsManager.settings.value.providers
                                    .mapNotNull { provider ->
                                        customModelNamePattern.find(provider.name)?.groupValues?.get(1)
                                            ?.toIntOrNull()
                                    }.toSet()
                                // Takes the lowest positive number not already used by a provider
                                // name matching customModelNamePattern. For example, used {1, 2,
                                // 4} gives 3, and no matches gives 1. Names that do not match, or
                                // whose captured group is not an integer, are ignored.
                                val number = (1..Int.MAX_VALUE).first { it !in usedNumbers }
                                // The id is "custom:" plus the first 8 characters of a random
                                // UUID. The base URL and API key start empty.
                                val provider = ProviderConfig(
                                    "custom:" + UUID.randomUUID().toString().take(8),
                                    "\u81ea\u5b9a\u4e49\u6a21\u578b $number",
                                    "",
                                    "",
                                    sortOrder = 0,
                                )
                                activity.settingsManager.addProvider(provider)
                                // Opens the editor for the new provider straight away.
                                selectedProviderForConfig = provider
                            },
                            { id ->
                                activity.settingsManager.deleteProvider(id)
                                // Shown after deleteProvider returns; the list itself updates from
                                // the settings State.
                                Toast.makeText(activity, "\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show()
                            },
                            { currentScreen.value = Screen.Chat },
                        )
                    }
                }
            }
            Screen.Tools -> {
                ToolsScreen({ currentScreen.value = Screen.Chat })
            }
            Screen.About -> {
                AboutScreen({ currentScreen.value = Screen.Chat })
            }
            Screen.Logs -> {
                LogsScreen({ currentScreen.value = Screen.Chat })
            }
            Screen.Tasks -> {
                TasksScreen({ currentScreen.value = Screen.Chat })
            }
            Screen.MiniApps -> {
                // Apps are launched by id alone. Both remaining callbacks return to Chat.
                MiniAppsScreen(
                    { app -> MiniAppLauncher.launch(activity, app.id) },
                    { currentScreen.value = Screen.Chat },
                    { currentScreen.value = Screen.Chat },
                )
            }
            Screen.Memory -> {
                MemoryScreen({ currentScreen.value = Screen.Chat })
            }
            Screen.Help -> {
                HelpScreen({ currentScreen.value = Screen.Chat })
            }
            Screen.Records -> {
                // Picking a record only sets the shared selectedRecord and does not change
                // currentScreen; deletion is delegated to the activity by id.
                RecordsScreen(
                    records.value,
                    { record -> selectedRecord.value = record },
                    { id -> activity.deleteRecord(id) },
                    { currentScreen.value = Screen.Chat },
                )
            }
            Screen.Permissions -> {
                // A new PermissionHelper is built for the activity each time this branch
                // recomposes.
                PermissionsScreen(
                    PermissionHelper(activity),
                    { currentScreen.value = Screen.Chat },
                )
            }
            Screen.Usage -> {
                UsageScreen({ currentScreen.value = Screen.Chat })
            }
            Screen.Settings -> {
                // The show* flags are shared states set here only to true. Clearing them is left
                // to whoever reads them.
                SettingsScreen(
                    settings.value,
                    { activity.settingsManager.setThemeMode(it) },
                    { activity.settingsManager.setHeartbeatEnabled(it) },
                    { showHeartbeatScreen.value = true },
                    { showMemorySearchScreen.value = true },
                    { activity.settingsManager.setMemoryEnabled(it) },
                    { activity.settingsManager.setAutoReplyEnabled(it) },
                    { activity.settingsManager.setDebugLoggingEnabled(it) },
                    isDebug,
                    if (isDebug) {
                        // The access-mode label is computed only in debug builds. Any mode other
                        // than ROOT or ADB shows as "NONE", and release builds always pass "NONE".
                        when (activity.deviceController.accessMode) {
                            DeviceController.AccessMode.ROOT -> "ROOT"
                            DeviceController.AccessMode.ADB -> "ADB"
                            else -> "NONE"
                        }
                    } else "NONE",
                    { showShizukuScreen.value = true },
                    { showBackgroundScreen.value = true },
                    { showSpeechRecognitionScreen.value = true },
                    { showVoiceConfigScreen.value = true },
                    { currentScreen.value = Screen.Chat },
                )
            }
        }
    }
}
