package com.fensavio

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ProviderInfo
import unnamed.ProviderSettingsContent
import unnamed.renderFallbackSettings
import java.util.UUID

/** Names of user-made providers: group 1 is the number given at creation. */
val customModelNamePattern = Regex("^\u81ea\u5b9a\u4e49\u6a21\u578b (\\d+)$")

/**
 * The model tab (the ModelConfig branch of MainActivityScreenContent): the provider and fallback
 * list, or the settings of one provider or fallback. Every change goes to the SettingsManager the
 * agent reads. scope lives as long as the activity's content.
 */
@Composable
fun ModelConfigRoute(activity: MainActivity, scope: CoroutineScope, onBack: () -> Unit) {
    val settings = activity.settingsManager.settings.collectAsState()
    // Both selections are remembered only while this screen is composed, so leaving
    // and returning starts at the provider list.
    var selectedProviderForConfig by remember { mutableStateOf<ProviderInfo?>(null) }
    var selectedFallbackId by remember { mutableStateOf<String?>(null) }

    // This handler is registered after the outer one, so it takes precedence. Back
    // first closes a detail view and only then returns to the chat.
    BackHandler(enabled = selectedProviderForConfig != null || selectedFallbackId != null) {
        selectedProviderForConfig = null
        selectedFallbackId = null
    }

    val fallbacks = settings.value.currentProviderConfig.fallbackProviders
    // If the selected fallback was removed, this is null and the list is shown again.
    val selectedFallback = selectedFallbackId?.let { id ->
        fallbacks.firstOrNull { it.id == id }
    }
    // Gives -1 when nothing is selected or the id is missing. It is only used once the
    // fallback is found.
    val fallbackIndex = selectedFallbackId?.let { id ->
        fallbacks.indexOfFirst { it.id == id }
    } ?: -1

    // A selected provider wins over a selected fallback if both are set.
    when {
        selectedProviderForConfig != null -> {
            val provider = selectedProviderForConfig!!
            ProviderSettingsContent(
                provider,
                settings.value,
                onUpdateApiKey = { activity.settingsManager.setApiKey(it) },
                onUpdateBaseUrl = { activity.settingsManager.setCustomBaseUrl(it) },
                onUpdateModel = { activity.settingsManager.updateModel(it) },
                onUpdateCachedModels = { activity.settingsManager.setCachedModels(it) },
                onSelectProvider = { activity.settingsManager.setCurrentProvider(it) },
                onUpdateMaxTokens = { activity.settingsManager.setMaxTokens(it) },
                onUpdateContextWindow = { activity.settingsManager.setContextWindow(it) },
                onUpdateThinking = { activity.settingsManager.setThinkingEnabled(it) },
                onUpdateThinkingLevel = { activity.settingsManager.setThinkingLevel(it) },
                onUpdateReasoning = { activity.settingsManager.setReasoningDefault(it) },
                onUpdateStream = { activity.settingsManager.setStreamingEnabledFor(it) },
                onUpdateSlider = { activity.settingsManager.setTemperature(it) },
                onFetchModels = { onSuccess, onError ->
                    // It uses the settings current at click time.
                    scope.launch { LoadSettingsListEffect(settings, onSuccess, onError, activity) }
                },
                onTestConnection = { url, key, model ->
                    scope.launch { modelTestCoroutine(url, key, model, activity) }
                },
                onBack = { selectedProviderForConfig = null },
            )
        }
        selectedFallback != null -> {
            // The "fallback:" prefix keeps this id apart from real provider ids. An
            // unnamed fallback is labelled by its 1-based position, e.g. index 0 gives
            // "Fallback #1".
            val fallbackProvider = ProviderInfo(
                "fallback:${selectedFallback.id}",
                selectedFallback.name.ifEmpty { "Fallback #${fallbackIndex + 1}" },
                selectedFallback.baseUrl,
                selectedFallback.model,
                isFallback = true,
            )
            // Only key, URL and model are stored on the fallback. Each is written as a
            // copy of the current fallback with one field changed. The other setters
            // write the shared settings.
            ProviderSettingsContent(
                fallbackProvider,
                settings.value,
                onUpdateApiKey = { newKey ->
                    activity.settingsManager.updateFallbackProvider(
                        selectedFallback.id, selectedFallback.copy(apiKey = newKey))
                },
                onUpdateBaseUrl = { newUrl ->
                    activity.settingsManager.updateFallbackProvider(
                        selectedFallback.id, selectedFallback.copy(baseUrl = newUrl))
                },
                onUpdateModel = { newModel ->
                    activity.settingsManager.updateFallbackProvider(
                        selectedFallback.id, selectedFallback.copy(model = newModel))
                },
                onUpdateCachedModels = { activity.settingsManager.setCachedModels(it) },
                onSelectProvider = { newProvider -> activity.settingsManager.setCurrentProvider(newProvider) },
                onUpdateMaxTokens = { activity.settingsManager.setMaxTokens(it) },
                onUpdateContextWindow = { activity.settingsManager.setContextWindow(it) },
                onUpdateThinking = { activity.settingsManager.setThinkingEnabled(it) },
                onUpdateThinkingLevel = { newLevel -> activity.settingsManager.setThinkingLevel(newLevel) },
                onUpdateReasoning = { newValue -> activity.settingsManager.setReasoningDefault(newValue) },
                onUpdateStream = { activity.settingsManager.setStreamingEnabledFor(it) },
                onUpdateSlider = { activity.settingsManager.setTemperature(it) },
                onFetchModels = { onSuccess, onError ->
                    scope.launch {
                        // Lists the selected fallback's own models rather than the main provider's.
                        fetchListCoroutine(selectedFallback, onSuccess, onError, activity)
                    }
                },
                customProviderId = selectedFallback.id,
                onSaveCustomProvider = { url, key, model ->
                    activity.settingsManager.updateFallbackProvider(
                        selectedFallback.id,
                        selectedFallback.copy(baseUrl = url, apiKey = key, model = model))
                },
                onTestConnection = { url, key, model ->
                    scope.launch {
                        modelTestCoroutine(url, key, model, activity)
                    }
                },
                onBack = { selectedFallbackId = null },
            )
        }
        else -> {
            renderFallbackSettings(
                settings.value,
                { activity.settingsManager.addFallbackProvider(it) },
                { activity.settingsManager.removeFallbackProvider(it) },
                { id, updated -> activity.settingsManager.updateFallbackProvider(id, updated) },
                { id, delta -> activity.settingsManager.reorderProvider(id, delta) },
                { id -> selectedFallbackId = id },
                { provider -> selectedProviderForConfig = provider },
                {
                    // Number the new provider with the lowest custom-model number not yet in use
                    val usedNumbers = activity.settingsManager.settings.value.customProviders
                        .mapNotNull { provider ->
                            customModelNamePattern.find(provider.name)?.groupValues?.get(1)
                                ?.toIntOrNull()
                        }.toSet()
                    // Picks the lowest positive number not in use. For used numbers
                    // {1, 2, 4} this gives 3, and with none in use it gives 1.
                    val number = (1..Int.MAX_VALUE).first { it !in usedNumbers }
                    // The id uses the first 8 characters of a random UUID. URL and key
                    // start empty and are filled in on the config screen that opens
                    // next.
                    val provider = ProviderInfo(
                        "custom:" + UUID.randomUUID().toString().take(8),
                        "\u81ea\u5b9a\u4e49\u6a21\u578b $number",
                        "",
                        "",
                    )
                    // The provider is added before it is selected, so the config
                    // screen edits a stored provider.
                    activity.settingsManager.addCustomProvider(provider)
                    selectedProviderForConfig = provider
                },
                { id ->
                    activity.settingsManager.removeCustomProvider(id)
                    Toast.makeText(activity, "\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show()
                },
                onBack,
            )
        }
    }
}
