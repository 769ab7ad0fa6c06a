/*
 * Renders a settings page for the provider held in a composition local, using that provider's
 * stored configuration or a fresh one built from its id and base URL. No change is applied here:
 * each edit is handed to a caller callback. For providers that require an API key, each handler
 * first calls onSelectProvider with the provider's id and only then reports the change. The model
 * list, streaming switch and reasoning row all read the same config value, so they show an edit
 * only after the caller updates the config map and the screen recomposes. A remembered flag opens
 * a modal for picking the default reasoning mode.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.Stream
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Screen for per-provider settings: which models are enabled,
 * streaming, and the default reasoning visibility.
 */
@Composable
fun ProviderSettingsScreen(
    colors: ThemeColors,
    onBack: () -> Unit,
    onModelToggled: (model: String, enabled: Boolean) -> Unit,
    onStreamChanged: (enabled: Boolean) -> Unit,
    onSelectProvider: (String?) -> Unit,
    onReasoningDefaultChanged: (String) -> Unit,
) {
    // Both values come from composition locals, so this screen shows whichever provider and config
    // map an enclosing scope supplies rather than taking them as parameters.
    val provider = LocalSelectedProvider.current
    // Keyed by provider id; a provider with no entry here falls back to the default config built
    // below.
    val configs = LocalProviderConfigs.current

    // Without a provider nothing is drawn. onBack runs in an effect, so it fires once while the
    // provider stays null.
    if (provider == null) {
        LaunchedEffect(Unit) { onBack() }
        // Returning here keeps the rest of the body, which reads the provider's fields and creates
        // the dialog state, from running.
        return
    }

    // The fallback config is rebuilt on each composition and never stored by this screen, so edits
    // to an unconfigured provider reach the caller only through the callbacks. Its other fields
    // keep ProviderConfig's defaults.
    val config = configs[provider.id] ?: ProviderConfig(providerId = provider.id, baseUrl = provider.baseUrl)
    val availableModels = modelsForProvider(provider)
    // Providers that need an API key are treated as custom: only they get the streaming and
    // reasoning rows and the onSelectProvider call before each change.
    val isCustom = provider.requiresApiKey
    // Dialog visibility is local UI state that starts closed; it survives recomposition but is
    // lost when this screen leaves the composition.
    var showReasoningDefaultDialog by remember { mutableStateOf(false) }

    // The provider's name is passed as the title, and the trailing block adds list entries with
    // item and items.
    SettingsScreen(colors = colors, title = provider.name, onBack = onBack) {
        item {
            SectionLabel(provider.name, colors = colors)
        }

        // Model checkboxes
        if (availableModels.isEmpty()) {
            // With an empty model list, a single informational card replaces the rows, so there is
            // nothing to toggle.
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface)
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                        Text(
                            stringResource(DrawableResources.no_models_title),
                            color = colors.textSecondary,
                            fontSize = 13.sp,
                        )
                        Text(
                            stringResource(DrawableResources.no_models_hint),
                            color = colors.textSecondary,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        } else {
            // One row per model name. A model counts as enabled only if its exact name is in
            // enabledModels, so any name absent from the set shows unchecked.
            items(availableModels) { model ->
                val isEnabled = config.enabledModels.contains(model)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 2.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface)
                        .clickable {
                            // Tapping the row sends the negation of the state read at composition.
                            // For example, a model not in enabledModels yields
                            // onModelToggled(model, true).
                            if (isCustom) onSelectProvider(provider.id)
                            onModelToggled(model, !isEnabled)
                        }
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Icon(
                        Icons.Default.Smartphone,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (isEnabled) colors.accent else colors.textSecondary,
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        model,
                        color = colors.textPrimary,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // The checkbox reports the value it wants rather than a negation, but it goes
                    // through the same selection step first, so a row tap and a checkbox tap lead
                    // to the same calls.
                    Checkbox(
                        checked = isEnabled,
                        onCheckedChange = { enabled ->
                            if (isCustom) onSelectProvider(provider.id)
                            onModelToggled(model, enabled)
                        },
                        colors = CheckboxDefaults.colors(
                            checkedColor = colors.accent,
                            checkmarkColor = Color.White,
                        ),
                    )
                }
            }
        }

        // The options header is drawn for every provider, even when both option rows below are
        // hidden because the provider needs no key.
        item { SectionLabel(stringResource(DrawableResources.provider_options_label), colors = colors) }

        // Streaming toggle (custom providers only)
        if (isCustom) {
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface)
                        .clickable {
                            if (isCustom) onSelectProvider(provider.id)
                            // As with the model rows, a tap flips the stored streamingEnabled
                            // value and the switch passes its target value. Both keep showing the
                            // config's value until the caller updates it.
                            onStreamChanged(!config.streamingEnabled)
                        }
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Icon(
                        Icons.Default.Stream,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (config.streamingEnabled) colors.accent else colors.textSecondary,
                    )
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                        Text(stringResource(DrawableResources.streaming_title), color = colors.textPrimary, fontSize = 14.sp)
                        Text(
                            stringResource(DrawableResources.streaming_description),
                            color = colors.textSecondary, fontSize = 11.sp,
                        )
                    }
                    Switch(
                        checked = config.streamingEnabled,
                        onCheckedChange = { enabled ->
                            if (isCustom) onSelectProvider(provider.id)
                            onStreamChanged(enabled)
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = colors.accent,
                        ),
                    )
                }
            }
        }

        // Reasoning Visibility (custom providers)
        if (isCustom) {
            item {
                // This row only opens the modal; the reasoning default itself changes only through
                // the modal's onSelect.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surface)
                        .clickable {
                            if (isCustom) onSelectProvider(provider.id)
                            // Setting the flag recomposes this function, which then draws the
                            // modal below.
                            showReasoningDefaultDialog = true
                        }
                        .padding(16.dp)
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.Visibility,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = colors.accent
                        )
                        Spacer(Modifier.width(12.dp))
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier.weight(1f)
                        ) {
                            Text(
                                stringResource(DrawableResources.reasoning_visibility_title),
                                color = colors.textPrimary,
                                fontSize = 14.sp
                            )
                            Text(
                                stringResource(DrawableResources.reasoning_visibility_description),
                                color = colors.textSecondary,
                                fontSize = 11.sp
                            )
                        }
                        // Three known stored values map to localized labels; any other stored
                        // value is shown verbatim, so an unrecognised mode still displays.
                        Text(
                            text = when (config.reasoningDefault) {
                                "on" -> stringResource(DrawableResources.reasoning_on)
                                "off" -> stringResource(DrawableResources.reasoning_off)
                                "stream" -> stringResource(DrawableResources.reasoning_stream)
                                else -> config.reasoningDefault
                            },
                            color = colors.accent,
                            fontSize = 14.sp
                        )
                        Icon(
                            Icons.Default.KeyboardArrowRight,
                            contentDescription = null,
                            tint = colors.textSecondary
                        )
                    }
                }
            }
        }
    }

    // The modal is composed outside the settings list and is driven only by the flag.
    if (showReasoningDefaultDialog) {
        // currentDefault lets the modal show the stored choice. On a pick, the flag is cleared
        // first, then the provider is selected and the new default reported. Dismissing only
        // clears the flag and reports nothing.
        ReasoningDefaultModal(
            colors = colors,
            currentDefault = config.reasoningDefault,
            onDismiss = { showReasoningDefaultDialog = false },
            onSelect = { default ->
                showReasoningDefaultDialog = false
                onSelectProvider(provider.id)
                onReasoningDefaultChanged(default)
            }
        )
    }
}
