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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
    onFetchModels: ((String, (List<String>) -> Unit) -> Unit)? = null,
    customProviderId: String? = null,
    onTestConnection: ((String, String, String) -> Unit)? = null,
    onSaveCustomProvider: ((String, String, String) -> Unit)? = null,
    onBack: () -> Unit
) {
    val colors = ThemeHolder.currentTheme
    val context = LocalContext.current
    // A provider with no stored config is shown with ProviderConfig defaults, and nothing is
    // stored until one of the update callbacks runs.
    val providerConfig = settings.providerConfigs[provider.id] ?: ProviderConfig("", "", emptyList(), emptyList(), "", 128000, 8192, false, "", "off", true, 0.0f)
    val isSelected = settings.currentProviderId == provider.id
    // Broader than isEditingCustomProvider: it also matches the "custom" and "mai_ui" ids and any
    // "custom:" id. It decides whether the base URL field is shown and whether the card shows a
    // URL.
    var isCustomProvider = provider.id == "custom" || provider.id == "mai_ui" || provider.isCustom() ||
        provider.id.startsWith("custom:")

    // Editing a user-defined provider keeps its values in local state until saved
    val isEditingCustomProvider = provider.isCustom() && customProviderId != null
    // Null when no stored custom provider has this id, in which case the drafts start from the
    // provider's default base URL and an empty key and model.
    val customProvider = if (isEditingCustomProvider) {
        settings.customProviders.firstOrNull { it.id == customProviderId }
    } else {
        null
    }

    // The draft values are keyed on customProviderId only. They are re-read from the stored custom
    // provider when a different one is opened, and later settings updates never overwrite what the
    // user has typed.
    val fallbackUrl = remember(customProviderId) {
        mutableStateOf(if (isEditingCustomProvider) customProvider?.baseUrl ?: provider.defaultBaseUrl else "")
    }
    val fallbackApiKey = remember(customProviderId) {
        mutableStateOf(if (isEditingCustomProvider) settings.providerConfigs[customProviderId]?.apiKey ?: "" else "")
    }
    val fallbackModel = remember(customProviderId) {
        mutableStateOf(if (isEditingCustomProvider) settings.providerConfigs[customProviderId]?.model ?: "" else "")
    }

    // Recomputed only when settings or customProviderId change, so a model typed into the draft
    // joins this list only on the next settings change. It merges every provider's cached models
    // with the draft model and the provider default, drops empty entries and keeps first-seen
    // order. Example: cached ["a","b"] and ["b"], draft "c", default "" gives ["a","b","c"].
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
        ProviderInfo.allProviders.filter {
            !settings.providerConfigs[it.id]?.apiKey.isNullOrEmpty() && it.id != "mai_ui"
        }
    }

    // Every displayed value comes from the draft while editing a custom provider and from the
    // stored config otherwise. An empty stored model falls back to the provider default.
    val displayBaseUrl = if (isEditingCustomProvider) fallbackUrl.value else providerConfig.customBaseUrl
    val displayApiKey = if (isEditingCustomProvider) fallbackApiKey.value else providerConfig.apiKey
    val displayModel = if (isEditingCustomProvider) {
        fallbackModel.value
    } else {
        providerConfig.model.ifEmpty { provider.defaultModel }
    }
    val availableModels = if (isEditingCustomProvider) customModels else providerConfig.cachedModels

    // Each flag shows one dialog drawn after the list. They are not keyed, so they survive
    // provider changes while this screen stays composed.
    var showApiKeyDialog = remember { mutableStateOf(false) }
    var showModelDialog = remember { mutableStateOf(false) }
    var showContextWindowDialog = remember { mutableStateOf(false) }
    var showMaxTokensDialog = remember { mutableStateOf(false) }
    var showThinkingLevelDialog = remember { mutableStateOf(false) }
    var showReasoningDefaultDialog = remember { mutableStateOf(false) }
    // Seeded once from the stored temperature and not keyed, so a later change to
    // providerConfig.temperature does not move the slider while this screen stays composed.
    var sliderPosition = remember { mutableStateOf(providerConfig.temperature) }

    // In custom-provider editing the key only goes into the draft and is stored when Save is
    // pressed. The "saved" toast appears only on the path that persists it straight away.
    fun confirmApiKeyInput(key: String) {
        if (isEditingCustomProvider) {
            fallbackApiKey.value = key
        } else {
            onUpdateApiKey(key)
        }
        showApiKeyDialog.value = false
        if ((!isEditingCustomProvider)) {
            Toast.makeText(context, context.getString(R.string.api_key_saved), Toast.LENGTH_SHORT).show()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(colors.background)
    ) {
        item {
            Row(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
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
                if (isSelected) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(stringResource(R.string.provider_selected), fontSize = 10.sp, color = colors.primary)
                }
            }
        }

        // Presets only make sense while filling in a user-defined provider's draft.
        if (isEditingCustomProvider) {
            item {
                Text(
                    text = stringResource(R.string.reasoning_settings_preset),
                    fontSize = 16.sp,
                    color = colors.text,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                )
            }

            // With no configured built-in provider there is nothing to copy from, so only the hint
            // is shown.
            if (configuredProviders.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.reasoning_settings_preset_hint),
                        fontSize = 12.sp,
                        color = colors.textSecondary,
                        modifier = Modifier.padding(16.dp).fillMaxWidth()
                    )
                }
            } else {
                item {
                    Column(
                        modifier = Modifier.padding(vertical = 8.dp).fillMaxWidth()
                    ) {
                        configuredProviders.forEach { preset ->
                            Text(
                                text = preset.name,
                                color = colors.text,
                                fontSize = 14.sp,
                                modifier = Modifier.padding(16.dp).clickable {
                                    // An empty stored base URL or model falls back to the preset's
                                    // default through ifEmpty { null }. The API key is copied as
                                    // stored. Nothing is saved until Save is pressed.
                                    val presetConfig = settings.providerConfigs[preset.id]
                                    fallbackUrl.value = presetConfig?.customBaseUrl?.ifEmpty { null } ?: preset.defaultBaseUrl
                                    fallbackApiKey.value = presetConfig?.apiKey ?: ""
                                    fallbackModel.value = presetConfig?.model?.ifEmpty { null } ?: preset.defaultModel
                                    Toast.makeText(context, preset.name, Toast.LENGTH_SHORT).show()
                                }.fillMaxWidth()
                            )
                        }
                    }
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
            Card(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                shape = CardDefaults.outlinedShape,
                border = BorderStroke(1.dp, colors.divider),
                colors = CardDefaults.cardColors(containerColor = colors.surface)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = provider.name,
                        color = colors.text,
                        fontSize = 16.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                    // Custom providers show their URL in the editable field below instead.
                    // Built-in ones show the stored URL, or the default when it is empty.
                    if (!isCustomProvider) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = providerConfig.customBaseUrl.ifEmpty { provider.defaultBaseUrl },
                            color = colors.textSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }

        if (isCustomProvider) {
            item {
                Text(
                    text = stringResource(R.string.custom_base_url),
                    fontSize = 12.sp,
                    color = colors.text,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
                OutlinedTextField(
                    value = if (isEditingCustomProvider) fallbackUrl.value else providerConfig.customBaseUrl,
                    onValueChange = {
                        if (isEditingCustomProvider) {
                            fallbackUrl.value = it
                        } else {
                            // Outside custom-provider editing each keystroke selects the provider
                            // if needed and then persists the URL at once.
                            selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                            onUpdateBaseUrl(it)
                        }
                    },
                    modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth().height(56.dp),
                    placeholder = { Text(provider.defaultBaseUrl) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = colors.primary,
                        unfocusedBorderColor = colors.divider,
                        focusedTextColor = colors.text,
                        unfocusedTextColor = colors.text
                    )
                )
            }
        }

        item {
            Text(stringResource(R.string.api_key), fontSize = 12.sp, color = colors.text, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        }

        item {
            OutlinedButton(
                onClick = { showApiKeyDialog.value = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                shape = CardDefaults.outlinedShape
            ) {
                // Only whether a key exists is shown; the key text itself never appears on this
                // button.
                Text(
                    if (displayApiKey.isEmpty()) stringResource(R.string.enter_api_key) else stringResource(R.string.api_key_saved),
                    color = colors.primary
                )
            }
        }

        item {
            Text(stringResource(R.string.model), fontSize = 12.sp, color = colors.text, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        }

        item {
            OutlinedButton(
                onClick = { showModelDialog.value = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                shape = CardDefaults.outlinedShape
            ) {
                // Shows the model placeholder only when both the stored model and the provider
                // default are empty.
                Text(displayModel.ifEmpty { stringResource(R.string.select_model) }, color = colors.primary)
            }
        }

        item {
            Text(stringResource(R.string.provider_config_btn), color = colors.text, fontSize = 14.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
        }

        // These rows write through providerConfig callbacks at once. The custom-provider draft
        // holds only base URL, key and model, so they are hidden while editing one.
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
                    Text(providerConfig.contextWindow.toString(), color = colors.primary, fontSize = 13.sp)
                }
            }

            item {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(40.dp)
                        .clickable { showMaxTokensDialog.value = true },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(R.string.max_output_tokens), color = colors.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    Text(providerConfig.maxTokens.toString(), color = colors.primary, fontSize = 13.sp)
                }
            }

            item {
                Text(stringResource(R.string.reasoning_settings_title), color = colors.text, fontSize = 14.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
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
                        text = stringResource(R.string.reasoning_settings_title),
                        color = colors.text,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // Toggling selects the provider first when needed, so the change applies to
                    // the provider being edited.
                    Switch(
                        checked = providerConfig.thinkingEnabled,
                        onCheckedChange = {
                            selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                            onUpdateThinking(it)
                        },
                        modifier = Modifier.height(24.dp)
                    )
                }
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
                    // Same select-then-update order as the thinking switch.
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
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(stringResource(R.string.temperature), fontSize = 12.sp, color = colors.text)
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Dragging only moves the local position. The stored temperature is
                        // written once in onValueChangeFinished, after the provider is selected if
                        // needed.
                        Slider(
                            value = sliderPosition.value,
                            onValueChange = { sliderPosition.value = it },
                            valueRange = 0f..2f,
                            onValueChangeFinished = {
                                selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                                onUpdateSlider(sliderPosition.value)
                            },
                            modifier = Modifier.weight(1f),
                            colors = SliderDefaults.colors(
                                thumbColor = colors.primary,
                                activeTrackColor = colors.primary,
                                inactiveTrackColor = colors.divider
                            )
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // One decimal in the default locale, e.g. 0.75 shows "0.8".
                        Text(String.format("%.1f", sliderPosition.value), color = colors.primary, fontSize = 11.sp)
                    }
                    Text(
                        text = stringResource(R.string.temperature_hint),
                        fontSize = 11.sp,
                        color = colors.textSecondary,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }

        item {
            // Sends the current draft values to the caller, and nothing is stored by this button.
            // It is shown only while editing a custom provider and when a handler is given.
            if (isEditingCustomProvider && onTestConnection != null) {
                OutlinedButton(
                    onClick = { onTestConnection(fallbackUrl.value, fallbackApiKey.value, fallbackModel.value) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    shape = CardDefaults.outlinedShape
                ) {
                    Text(stringResource(R.string.test_connection), color = colors.primary)
                }
            }
        }

        if (isEditingCustomProvider) {
            item {
                // The success toast and navigation back run whether or not onSaveCustomProvider is
                // set.
                Button(
                    onClick = {
                        onSaveCustomProvider?.invoke(fallbackUrl.value, fallbackApiKey.value, fallbackModel.value)
                        Toast.makeText(context, context.getString(R.string.save_success), Toast.LENGTH_SHORT).show()
                        onBack()
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.background)
                ) {
                    Text(stringResource(R.string.save_success))
                }
            }
        } else if (!isSelected) {
            item {
                OutlinedButton(
                    onClick = {
                        onSelectProvider(provider)
                        Toast.makeText(context, context.getString(R.string.provider_selected), Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    shape = CardDefaults.outlinedShape
                ) {
                    Text(stringResource(R.string.provider_selected), color = colors.primary)
                }
            }
        }
        item {
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    if (showApiKeyDialog.value) {
        ApiKeyDialog(
            displayApiKey,
            { showApiKeyDialog.value = false },
            { confirmApiKeyInput(it) }
        )
    }

    if (showModelDialog.value) {
        ModelSelectionDialog(
            displayModel,
            availableModels,
            displayApiKey.isNotEmpty(),
            { showModelDialog.value = false },
            { model ->
                if (isEditingCustomProvider) {
                    fallbackModel.value = model
                } else {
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

    // The isEditingCustomProvider check keeps these dialogs closed during custom editing even if a
    // flag is still set.
    if (!isEditingCustomProvider && showContextWindowDialog.value) {
        // This remember sits inside the dialog's if-branch, so its state is dropped on close and
        // each opening starts again from the saved contextWindow.
        val inputValue = remember { mutableStateOf(providerConfig.contextWindow.toString()) }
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
                Column {
                    levels.forEach { level ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                                    // Picking a level persists it and closes the dialog in one
                                    // step, which is why there is no confirm button.
                                    onUpdateThinkingLevel(level)
                                    showThinkingLevelDialog.value = false
                                }
                                .padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = providerConfig.thinkingLevel == level,
                                onClick = null,
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = colors.primary,
                                    unselectedColor = colors.textSecondary
                                )
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(level, color = colors.text)
                        }
                    }
                }
            },
            containerColor = colors.surface
        )
    }

    if (!isEditingCustomProvider && showReasoningDefaultDialog.value) {
        // Each value string is what gets stored. The title and description resources are display
        // text only.
        data class ReasoningOption(val value: String, val titleRes: Int, val descriptionRes: Int)

        val options = listOf(
            ReasoningOption("off", R.string.reasoning_off, R.string.reasoning_off_description),
            ReasoningOption("on", R.string.reasoning_on, R.string.reasoning_on_description),
            ReasoningOption("stream", R.string.reasoning_stream, R.string.reasoning_stream_description)
        )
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
                Column {
                    options.forEach { option ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Like the thinking level, a choice is persisted and the
                                    // dialog closed immediately.
                                    selectProviderIfNeeded(isSelected, provider, onSelectProvider)
                                    onUpdateReasoning(option.value)
                                    showReasoningDefaultDialog.value = false
                                }
                                .padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = providerConfig.reasoningDefault == option.value,
                                onClick = null,
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = colors.primary,
                                    unselectedColor = colors.textSecondary
                                )
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Column {
                                Text(stringResource(option.titleRes), color = colors.text)
                                Text(
                                    text = stringResource(option.descriptionRes),
                                    fontSize = 11.sp,
                                    color = colors.textSecondary
                                )
                            }
                        }
                    }
                }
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
    // Custom providers are never selected implicitly, and nothing happens when this provider is
    // already current.
    if (!isSelected && !provider.isCustom()) {
        onSelectProvider(provider)
    }
}
