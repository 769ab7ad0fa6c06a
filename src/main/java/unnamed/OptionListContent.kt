/*
 * Draws a selectable list of TTS service options and applies the user's choice. Each row reads
 * `configState` to decide whether its option is the current `serviceType` and should be
 * highlighted with a check mark. A tap writes the new `serviceType` through `configManager`,
 * collapses the menu via `engineMenuExpanded`, and reinitializes the TTS engine, in that order.
 * The class owns no state itself; all four collaborators are passed in by the caller.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class OptionListContent(
    private val configState: MutableState<VoiceConfig>,
    private val configManager: AppConfigHolder,
    private val ttsManager: TtsManager,
    private val engineMenuExpanded: MutableState<Boolean>,
) {
    /**
     * Declared as an extension on `AnimatedVisibilityScope`, so it can only be called from inside
     * an `AnimatedVisibility` content block.
     */
    @Composable
    fun AnimatedVisibilityScope.RenderOptions() {
        Column {
            Divider(
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outlineVariant
            )
            TtsEngineFactory.SERVICE_OPTIONS.forEach { option ->
                key(option.id) {
                    // Reading `configState.value` here subscribes the row to config changes, so
                    // the highlight moves on recomposition after a selection.
                    val selected = option.id == configState.value.serviceType
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                onOptionSelected(
                                    configManager, ttsManager, option, engineMenuExpanded
                                )
                            }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // `weight(1f)` gives the texts all the remaining width, which keeps the
                        // check icon pinned to the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                option.displayName, fontSize = 14.sp,
                                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                                color = if (selected) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurface
                            )
                            Text(
                                option.description, fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        if (selected) {
                            Icon(
                                Icons.Filled.Check,
                                "当前选中",
                                modifier = Modifier.size(18.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The parameters receive the same objects as the constructor fields, which they shadow inside
     * this method.
     */
    private fun onOptionSelected(
        configManager: AppConfigHolder,
        ttsManager: TtsManager,
        option: TtsEngineFactory.ServiceOption,
        engineMenuExpanded: MutableState<Boolean>,
    ) {
        // `update` is given a transform of the current `VoiceConfig`; only `serviceType` changes.
        configManager.update { applyOption(option, it) }
        // Collapses the options menu once a choice is made.
        engineMenuExpanded.value = false
        // Switch the engine so the newly selected service takes effect
        ttsManager.reinitEngine()
    }

    /**
     * `copy` carries every other voice setting over unchanged.
     */
    private fun applyOption(option: TtsEngineFactory.ServiceOption, it: VoiceConfig) =
        it.copy(serviceType = option.id)
}
