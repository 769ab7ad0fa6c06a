/*
 * Shows the settings screen for one AI provider as a Compose list, followed by pop-up dialogs for
 * single values. The screen works in two modes. When a user-defined provider is being edited, URL,
 * key and model live in three local draft states, and only the save button passes them on. In the
 * other mode, each change goes straight to an update callback, after selectProviderIfNeeded has
 * made a built-in provider current. Each dialog is drawn while its boolean MutableState is true.
 * ProviderSettingsScreen exposes the same select and state steps to the item pieces.
 */
package unnamed

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All persistence happens through these callbacks; the composable itself only keeps drafts and
 * dialog flags. onFetchModels receives a success callback taking a model list and an error
 * callback taking a message. The defaulted callbacks do nothing, so a caller that omits one makes
 * the matching control inert.
 */
@Composable
fun ProviderSettingsContent(
    provider: ProviderInfo,
    settings: AppSettings,
    onUpdateApiKey: (String) -> Unit,
    onUpdateBaseUrl: (String) -> Unit,
    onUpdateModel: (String) -> Unit,
    onUpdateCachedModels: (List<String>) -> Unit,
    onSelectProvider: (ProviderInfo) -> Unit,
    onUpdateContextWindow: (Int) -> Unit,
    onUpdateMaxTokens: (Int) -> Unit,
    onUpdateThinking: (Boolean) -> Unit = {},
    onUpdateThinkingLevel: (String) -> Unit = {},
    onUpdateReasoning: (String) -> Unit = {},
    onUpdateStream: (Boolean) -> Unit = {},
    onUpdateSlider: (Float) -> Unit = {},
    onFetchModels: (((List<String>) -> Unit, (String) -> Unit) -> Unit)? = null,
    customProviderId: String? = null,
    onTestConnection: ((String, String, String) -> Unit)? = null,
    onSaveCustomProvider: ((String, String, String) -> Unit)? = null,
    onBack: () -> Unit
) {
    val colors = ThemeHolder.currentTheme
    val context = LocalContext.current
    // With no stored config for this provider id, a blank config is built so the screen can still
    // render. Nothing is stored by building it. Edits still go through the callbacks.
    val providerConfig = settings.providerConfigs[provider.id] ?: ProviderConfig(null, null, null, null, null, 0, 0, false, null, null, false, 0f, 4095, null)
    val isSelected = settings.currentProviderId == provider.id
    // True for the ids "custom" and "mai_ui", any id prefixed "custom:", or when isCustom() holds.
    // This flag alone decides whether the base URL field appears. It is broader than
    // isEditingCustomProvider.
    var isCustomProvider = provider.id == "custom" || provider.id == "mai_ui" || provider.isCustom() ||
        provider.id.startsWith("custom:")

    // Editing a user-defined provider keeps its values in local state until saved
    val isEditingCustomProvider = provider.isCustom() && customProviderId != null
    // The draft source is looked up by id among the current provider config's fallback providers.
    // If none matches, the drafts below start from the provider's base URL and empty strings.
    val customProvider = if (isEditingCustomProvider) {
        settings.currentProviderConfig.fallbackProviders.firstOrNull { it.id == customProviderId }
    } else {
        null
    }

    // The drafts are keyed on customProviderId, so they survive recomposition and settings changes
    // while the same id is edited. Opening a different id re-creates all three from that entry.
    val fallbackUrl = remember(customProviderId) {
        mutableStateOf(if (isEditingCustomProvider) customProvider?.baseUrl ?: provider.baseUrl else "")
    }
    val fallbackApiKey = remember(customProviderId) {
        mutableStateOf(if (isEditingCustomProvider) customProvider?.apiKey ?: "" else "")
    }
    val fallbackModel = remember(customProviderId) {
        mutableStateOf(if (isEditingCustomProvider) customProvider?.model ?: "" else "")
    }

    // Builds a combined model list from every provider's cached models, the draft model and the
    // provider default. Empty strings are dropped and duplicates removed, keeping first order.
    // Example: cached [a, b] and [b, c], draft "d", default "" gives [a, b, c, d].
    val customModels = remember(settings, customProviderId) {
        if (!isEditingCustomProvider) {
            emptyList<String>()
        } else {
            (settings.providerConfigs.values.flatMap { it.cachedModels } + fallbackModel.value +
                (provider.defaultModel.takeIf { it.isNotEmpty() } ?: ""))
                .filter { it.isNotEmpty() }
                .distinct()
        }
    }

    // Providers that already have an API key and can be used as presets
    val configuredProviders = remember(settings) {
        // A provider counts as a preset source only if its stored API key is non-null and
        // non-empty. The id "mai_ui" is always left out.
        ProviderInfo.getAll().filter {
            !settings.providerConfigs[it.id]?.apiKey.isNullOrEmpty() && it.id != "mai_ui"
        }
    }

    // Each display value reads the draft while editing a user-defined provider and the stored
    // config otherwise. The fields and dialogs below therefore never need to know the mode.
    val displayBaseUrl = if (isEditingCustomProvider) fallbackUrl.value else providerConfig.customBaseUrl
    val displayApiKey = if (isEditingCustomProvider) fallbackApiKey.value else providerConfig.apiKey
    val displayModel = if (isEditingCustomProvider) {
        fallbackModel.value
    } else {
        // An empty stored model falls back to the provider's default model. If that is also empty,
        // the model button shows its placeholder text.
        providerConfig.model.ifEmpty { provider.defaultModel }
    }
    val availableModels = if (isEditingCustomProvider) customModels else providerConfig.cachedModels

    // The flags are remembered without a key, so an open dialog stays open across recompositions
    // until its own handler clears the flag.
    var showApiKeyDialog = remember { mutableStateOf(false) }
    var showModelDialog = remember { mutableStateOf(false) }
    var showContextWindowDialog = remember { mutableStateOf(false) }
    var showMaxTokensDialog = remember { mutableStateOf(false) }
    var showThinkingLevelDialog = remember { mutableStateOf(false) }
    var showReasoningDefaultDialog = remember { mutableStateOf(false) }
    // The start value comes from the stored temperature only when this state is first created. A
    // later config change does not move the slider while the screen stays composed.
    var sliderPosition = remember { mutableStateOf(providerConfig.temperature) }

    // While editing, the key is written only to the draft. Otherwise the provider is selected if
    // needed before onUpdateApiKey, so the key lands on the active provider. The dialog closes in
    // both cases.
    fun confirmApiKeyInput(key: String) {
        if (isEditingCustomProvider) {
            fallbackApiKey.value = key
        } else {
            selectProviderIfNeeded(isSelected, provider, onSelectProvider)
            onUpdateApiKey(key)
        }
        showApiKeyDialog.value = false
        // The toast appears only when the key was actually passed on. A draft edit is not saved
        // yet.
        if ((!isEditingCustomProvider)) {
            Toast.makeText(context, context.getString(R.string.api_key_saved), Toast.LENGTH_SHORT).show()
        }
    }

    // Item order: header, presets (editing only), section title, provider card, base URL (custom
    // types only), API key, model, config rows (not while editing), test button, then a save or
    // select action and a bottom spacer.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(colors.background)
    ) {
        item {
            Row(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back text is the only way out from within the list; it simply calls onBack
                // and discards any unsaved draft.
                Text(
                    stringResource(R.string.back),
                    color = colors.primary,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable { onBack() }
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    provider.name,
                    fontSize = 18.sp,
                    color = colors.text,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                )
                // The badge reflects currentProviderId in settings, so it appears once the caller
                // has applied a selection.
                if (isSelected) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(stringResource(R.string.provider_selected), fontSize = 10.sp, color = colors.primary)
                }
            }
        }

        // Presets are offered only in editing mode. The preset list receives the three draft
        // states, so it works on the same values the save button sends.
        if (isEditingCustomProvider) {
            item {
                with(HeaderTextContent(colors)) { headerText() }
            }

            // With no provider holding an API key, an empty-state item replaces the preset list.
            if (configuredProviders.isEmpty()) {
                item {
                    EmptyStateItem(colors).renderEmptyState(this)
                }
            } else {
                item {
                    with(PresetListContent(configuredProviders, settings, colors, context, fallbackUrl, fallbackApiKey, fallbackModel)) { presetList() }
                }
            }
        }

        item {
            Row(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.provider_settings),
                    color = colors.text,
                    fontSize = 16.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                )
            }
        }

        item {
            // The item pieces are built with their inputs and then invoked with the current
            // LazyItemScope. The same pattern is used for the base URL and API key items.
            ProviderCardItem(colors, isSelected, providerConfig, provider)(this)
        }

        if (isCustomProvider) {
            item {
                Text(
                    text = stringResource(R.string.custom_base_url),
                    fontSize = 12.sp,
                    color = colors.text,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
                // BaseUrlItem receives both the draft and onUpdateBaseUrl together with the mode
                // flag. In editing mode the URL can therefore stay in the draft.
                BaseUrlItem(provider, providerConfig, isEditingCustomProvider, fallbackUrl, colors, isSelected, onSelectProvider, onUpdateBaseUrl)(this)
            }
        }

        item {
            ApiKeyLabelItem(colors)(this)
        }

        item {
            // The key row shows displayApiKey and is handed showApiKeyDialog. Confirmation then
            // runs through confirmApiKeyInput below.
            ApiKeyItem(colors, isSelected, provider, onSelectProvider, showApiKeyDialog, displayApiKey)(this)
        }

        item {
            Text(stringResource(R.string.model), fontSize = 12.sp, color = colors.text, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        }

        item {
            // Opens the model dialog. The dialog's list is availableModels: the combined list
            // while editing, else this provider's cached models.
            OutlinedButton(
                onClick = { showModelDialog.value = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                shape = CardDefaults.outlinedShape
            ) {
                Text(displayModel.ifEmpty { stringResource(R.string.select_model) }, color = colors.primary)
            }
        }

        item {
            Text(stringResource(R.string.provider_config_btn), color = colors.text, fontSize = 14.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
        }

        // Context window, token, reasoning, streaming and slider settings are hidden while editing
        // a user-defined provider. The matching dialogs below also check the mode, so a stray flag
        // cannot open them.
        if (!isEditingCustomProvider) {
            item {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(40.dp)
                        .clickable { showContextWindowDialog.value = true },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(R.string.context_window), color = colors.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // The stored number is shown as-is, with no formatting.
                    Text(providerConfig.contextWindow.toString(), color = colors.primary, fontSize = 13.sp)
                }
            }

            item {
                // MaxTokensItemRenderer gets the max-tokens flag, so tapping that row opens the
                // max tokens dialog further down.
                with(MaxTokensItemRenderer(colors, showMaxTokensDialog, providerConfig)) { composeMaxTokensItem() }
            }

            item {
                ReasoningHeaderItem(colors).renderHeader(this)
            }

            item {
                // The thinking switch gets onUpdateThinking and the select callback, so the same
                // select-before-update rule can apply there.
                with(ThinkingModeItemRenderer(colors, onUpdateThinking, providerConfig, isSelected, provider, onSelectProvider)) { composeThinkingItem() }
            }

            item {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(40.dp)
                        .clickable { showThinkingLevelDialog.value = true },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(R.string.reasoning_thinking_level), color = colors.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    Text(providerConfig.thinkingLevel, color = colors.primary, fontSize = 13.sp)
                }
            }

            item {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(40.dp)
                        .clickable { showReasoningDefaultDialog.value = true },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.reasoning_default),
                        color = colors.text,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f)
                    )
                    Text(providerConfig.reasoningDefault, color = colors.primary, fontSize = 13.sp)
                }
            }

            item {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(40.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.stream_output),
                        color = colors.text,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // The switch reads the stored config, so it flips only after the caller writes
                    // the new value back into settings. Selection runs first so the change targets
                    // the active provider.
                    Switch(
                        checked = providerConfig.streamingEnabled,
                        onCheckedChange = {
                            selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                            onUpdateStream(it)
                        },
                        modifier = Modifier.height(24.dp)
                    )
                }
            }

            item {
                // The slider piece gets the remembered sliderPosition and onUpdateSlider. Dragging
                // can move the local value independently of the stored temperature.
                with(SliderRowItem(colors, isSelected, provider, onSelectProvider, onUpdateSlider, sliderPosition)) { composeSliderRow() }
            }
        }

        item {
            // Sends the current draft values (outside custom-provider editing, the settings' own
            // values) to the caller, and nothing is stored by this button. It is shown when a
            // handler is given.
            if (onTestConnection != null) {
                // While editing it receives the drafts. Otherwise it receives settings, so the
                // same button works in both modes.
                OutlinedButtonItem(isEditingCustomProvider, settings, onTestConnection, fallbackUrl, fallbackApiKey, fallbackModel, colors).renderItem(this)
            }
        }

        // Only one bottom action appears: save in editing mode, a select button for an unselected
        // provider, and nothing when this provider is already current.
        if (isEditingCustomProvider) {
            item {
                SaveButtonItem(colors, onSaveCustomProvider, context, onBack, fallbackUrl, fallbackApiKey, fallbackModel).renderButton(this)
            }
        } else if (!isSelected) {
            item {
                // The select action calls onSelectProvider directly rather than
                // selectProviderIfNeeded. A custom provider can therefore be selected here too.
                ProviderItem(colors, { selected ->
                    onSelectProvider(selected)
                    Toast.makeText(context, context.getString(R.string.provider_selected), Toast.LENGTH_SHORT).show()
                }, provider, context).renderItem(this)
            }
        }
        item {
            // The trailing space keeps the last button clear of the list's end.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    // The dialogs are placed after the list so they overlay it. Each is composed only while its
    // flag is true.
    if (showApiKeyDialog.value) {
        ApiKeyDialog(
            displayApiKey,
            { showApiKeyDialog.value = false },
            { confirmApiKeyInput(it) }
        )
    }

    if (showModelDialog.value) {
        // The third argument tells the dialog whether a key is present, using the draft key in
        // editing mode. onFetchModels and onUpdateCachedModels pass through unchanged.
        ModelSelectionDialog(
            displayModel,
            availableModels,
            displayApiKey.isNotEmpty(),
            { showModelDialog.value = false },
            { model ->
                if (isEditingCustomProvider) {
                    // A chosen model only updates the draft here. The save button carries it
                    // further.
                    fallbackModel.value = model
                } else {
                    selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                    onUpdateModel(model)
                }
                showModelDialog.value = false
                if (!isEditingCustomProvider) {
                    Toast.makeText(context, context.getString(R.string.model_switched, model), Toast.LENGTH_SHORT).show()
                }
            },
            onFetchModels,
            onUpdateCachedModels
        )
    }

    if (!isEditingCustomProvider && showContextWindowDialog.value) {
        // The input state is created when the dialog enters composition and dropped when it
        // closes. Reopening therefore always starts from the stored value, not from an abandoned
        // edit.
        val inputValue = remember { mutableStateOf(providerConfig.contextWindow.toString()) }
        // Confirm parses the text. If parsing fails, 128000 is used. Because input is filtered to
        // digits, that happens for empty text or a number too big for Int: "" or "99999999999"
        // both give 128000. The flag is cleared last, after the update.
        AlertDialog(
            onDismissRequest = { showContextWindowDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val value = inputValue.value.toIntOrNull() ?: 128000
                        selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                        onUpdateContextWindow(value)
                        showContextWindowDialog.value = false
                    }
                ) {
                    Text(stringResource(R.string.confirm), color = colors.primary)
                }
            },
            dismissButton = {
                TextButton(onClick = { showContextWindowDialog.value = false }) {
                    Text(stringResource(R.string.cancel), color = colors.textSecondary)
                }
            },
            title = { Text(stringResource(R.string.context_window), color = colors.text) },
            text = {
                Column {
                    Text(stringResource(R.string.context_window_description), fontSize = 12.sp, color = colors.textSecondary)
                    Spacer(modifier = Modifier.height(12.dp))
                    OutlinedTextField(
                        value = inputValue.value,
                        onValueChange = { inputValue.value = it.filter { c -> c.isDigit() } },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Tokens") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = colors.text,
                            unfocusedTextColor = colors.text,
                            focusedBorderColor = colors.primary,
                            unfocusedBorderColor = colors.divider
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(stringResource(R.string.context_window_hint), fontSize = 11.sp, color = colors.textSecondary)
                }
            },
            containerColor = colors.surface
        )
    }

    if (!isEditingCustomProvider && showMaxTokensDialog.value) {
        // Same pattern as the context window dialog, but unparsable input falls back to 8192 and
        // goes to onUpdateMaxTokens.
        val inputValue = remember { mutableStateOf(providerConfig.maxTokens.toString()) }
        AlertDialog(
            onDismissRequest = { showMaxTokensDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val value = inputValue.value.toIntOrNull() ?: 8192
                        selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                        onUpdateMaxTokens(value)
                        showMaxTokensDialog.value = false
                    }
                ) {
                    Text(stringResource(R.string.confirm), color = colors.primary)
                }
            },
            dismissButton = {
                TextButton(onClick = { showMaxTokensDialog.value = false }) {
                    Text(stringResource(R.string.cancel), color = colors.textSecondary)
                }
            },
            title = { Text(stringResource(R.string.max_output_tokens), color = colors.text) },
            text = {
                Column {
                    Text(stringResource(R.string.max_output_tokens_description), fontSize = 12.sp, color = colors.textSecondary)
                    Spacer(modifier = Modifier.height(12.dp))
                    OutlinedTextField(
                        value = inputValue.value,
                        onValueChange = { inputValue.value = it.filter { c -> c.isDigit() } },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Tokens") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = colors.text,
                            unfocusedTextColor = colors.text,
                            focusedBorderColor = colors.primary,
                            unfocusedBorderColor = colors.divider
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(stringResource(R.string.max_output_tokens_hint), fontSize = 11.sp, color = colors.textSecondary)
                }
            },
            containerColor = colors.surface
        )
    }

    if (!isEditingCustomProvider && showThinkingLevelDialog.value) {
        // The levels are a fixed list of three. The dialog has no confirm button, and
        // ThinkingLevelOptions receives the update callback and this dialog's flag.
        val levels = listOf("low", "medium", "high")
        AlertDialog(
            onDismissRequest = { showThinkingLevelDialog.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showThinkingLevelDialog.value = false }) {
                    Text(stringResource(R.string.cancel), color = colors.textSecondary)
                }
            },
            title = { Text(stringResource(R.string.reasoning_thinking_level), color = colors.text) },
            text = {
                ThinkingLevelOptions(levels, isSelected, provider, onSelectProvider, onUpdateThinkingLevel, showThinkingLevelDialog, providerConfig, colors)()
            },
            containerColor = colors.surface
        )
    }

    if (!isEditingCustomProvider && showReasoningDefaultDialog.value) {
        // Each option pairs a stored value with label and description resources. The stored value
        // is what the reasoning default row displays.
        val options = listOf(
            ReasoningOption("off", R.string.reasoning_off, R.string.reasoning_off_description),
            ReasoningOption("on", R.string.reasoning_on, R.string.reasoning_on_description),
            ReasoningOption("stream", R.string.reasoning_stream, R.string.reasoning_stream_description)
        )
        // As with the thinking level dialog, only a cancel button is given. ReasoningOptionsList
        // gets onUpdateReasoning and the flag that shows this dialog.
        AlertDialog(
            onDismissRequest = { showReasoningDefaultDialog.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showReasoningDefaultDialog.value = false }) {
                    Text(stringResource(R.string.cancel), color = colors.textSecondary)
                }
            },
            title = { Text(stringResource(R.string.reasoning_default), color = colors.text) },
            text = {
                ReasoningOptionsList(options, isSelected, provider, onSelectProvider, onUpdateReasoning, showReasoningDefaultDialog, providerConfig, colors).renderOptions()
            },
            containerColor = colors.surface
        )
    }
}

// Built-in providers that are not yet active get selected before a setting is changed
private fun selectProviderIfNeeded(
    isSelected: Boolean,
    provider: ProviderInfo,
    onSelectProvider: (ProviderInfo) -> Unit
) {
    // Selection is skipped when the provider is already current. It is also skipped for
    // user-defined providers, so their setting changes never switch the active provider by
    // themselves.
    if (!isSelected && !provider.isCustom()) {
        onSelectProvider(provider)
    }
}

/** State steps the provider screen's item pieces share. */
object ProviderSettingsScreen {
    /**
     * Forwards to selectProviderIfNeeded unchanged, so item pieces get the same rule: select only
     * when not current and not custom.
     */
    fun notifyProviderIfCustom(isSelected: Boolean, provider: ProviderInfo, onSelectProvider: (ProviderInfo) -> Unit) =
        selectProviderIfNeeded(isSelected, provider, onSelectProvider)

    /**
     * Plain reads of the given state. Reading inside composition subscribes that code to later
     * writes.
     */
    fun readFallbackUrl(state: MutableState<String>): String = state.value
    fun readFallbackApiKey(state: MutableState<String>): String = state.value
    fun readFallbackModel(state: MutableState<String>): String = state.value
    /**
     * Writes replace the state value, which recomposes every reader such as the display values and
     * the save button.
     */
    fun writeFallbackUrl(state: MutableState<String>, value: String) { state.value = value }
    fun writeFallbackApiKey(state: MutableState<String>, value: String) { state.value = value }
    fun writeFallbackModel(state: MutableState<String>, value: String) { state.value = value }
    /**
     * The slider pair reads and writes the remembered sliderPosition and touches no stored
     * setting.
     */
    fun readSliderValue(state: MutableState<Float>): Float = state.value
    fun writeSliderValue(state: MutableState<Float>, value: Float) { state.value = value }
    /**
     * The flag setters let a piece open or close a dialog owned by ProviderSettingsContent.
     * Setting false removes that dialog on the next composition.
     */
    fun setApiKeyDialogShowingFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    fun setThinkingLevelFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    fun setReasoningDefaultFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    fun setMaxTokensFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
}
