/*
 * Renders one radio row for each entry of levels and marks the row whose text equals
 * config.thinkingLevel. A click on the row or on its radio runs a remembered handler that passes
 * through the companion helpers. That handler calls the provider notification helper, then gives
 * the level to onSelectLevel, then sets the dialog flag to false. No selection state is kept here,
 * so the radio marks come from config on the next composition.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Dialog body listing the thinking levels as selectable radio rows.
class ThinkingLevelOptions(
    val levels: List<String>,
    val isCustom: Boolean,
    val provider: ProviderInfo,
    val onSelectProvider: (ProviderInfo) -> Unit,
    val onSelectLevel: (String) -> Unit,
    val showThinkingLevelDialog: MutableState<Boolean>,
    val config: ProviderConfig,
    val colors: ThemeColors
) {

    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            for (level in levels) {
                // showThinkingLevelDialog is not a remember key, so the cached lambda keeps the
                // state object it captured until one of the listed keys changes.
                val clickAction: () -> Unit = remember(isCustom, provider, onSelectProvider, onSelectLevel, level) {
                    { selectLevel(onSelectLevel, level, isCustom, provider, onSelectProvider, showThinkingLevelDialog) }
                }
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = clickAction).padding(horizontal = 4.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The test is an exact string match. A config level that differs from every
                    // entry leaves all radios unselected, and duplicate entries in levels would
                    // all show as selected.
                    val isSelected = config.thinkingLevel == level
                    // A tap on the radio circle runs this handler, which makes the same calls in
                    // the same order as the row handler.
                    val onThisRowClick: () -> Unit = remember(isCustom, provider, onSelectProvider, onSelectLevel, level) {
                        { selectLevelAndDismiss(onSelectLevel, level, isCustom, provider, onSelectProvider, showThinkingLevelDialog) }
                    }
                    RadioButton(isSelected, onThisRowClick, colors = RadioButtonDefaults.colors(selectedColor = colors.accent))
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives the text column the row width left after the radio and the
                    // 8dp spacer.
                    Column(Modifier.weight(1.0f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(level, color = colors.onSurface, fontSize = 14.sp)
                        // Only "low", "medium" and "high" have descriptions. Any other level gets an empty
                        // string, and the description Text is still emitted.
                        val description = when (level) {
                            "medium" -> stringResource(R.string.lin_balanced)
                            "low" -> stringResource(R.string.lin_fast_cheap)
                            "high" -> stringResource(R.string.lin_deep_careful)
                            else -> ""
                        }
                        // The description is shown in smaller 11sp muted text under the 14sp level
                        // name.
                        Text(description, color = colors.muted, fontSize = 11.sp)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * This only forwards to applyThinkingLevel. Together with selectLevelAndDismiss, it gives
         * the row and the radio separate entry points.
         */
        fun selectLevel(
            onSelectLevel: (String) -> Unit,
            level: String,
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (ProviderInfo) -> Unit,
            showThinkingLevelDialog: MutableState<Boolean>
        ) {
            applyThinkingLevel(onSelectLevel, level, isCustom, provider, onSelectProvider, showThinkingLevelDialog)
        }

        fun selectLevelAndDismiss(
            onSelectLevel: (String) -> Unit,
            level: String,
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (ProviderInfo) -> Unit,
            showThinkingLevelDialog: MutableState<Boolean>
        ) {
            applyThinkingLevelAndDismiss(onSelectLevel, level, isCustom, provider, onSelectProvider, showThinkingLevelDialog)
        }

        fun applyThinkingLevel(
            onSelectLevel: (String) -> Unit,
            level: String,
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (ProviderInfo) -> Unit,
            showThinkingLevelDialog: MutableState<Boolean>
        ) {
            // The provider notification comes first, then the level, then the flag. onSelectLevel
            // therefore runs after onSelectProvider whenever the helper calls it.
            ProviderSettingsScreen.notifyProviderIfCustom(isCustom, provider, onSelectProvider)
            onSelectLevel.invoke(level)
            // Setting the flag to false here hides the dialog, so the parent needs no extra
            // dismiss step after a choice.
            ProviderSettingsScreen.setThinkingLevelFlag(showThinkingLevelDialog, false)
        }

        fun applyThinkingLevelAndDismiss(
            onSelectLevel: (String) -> Unit,
            level: String,
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (ProviderInfo) -> Unit,
            showThinkingLevelDialog: MutableState<Boolean>
        ) {
            // These are the same three calls in the same order as applyThinkingLevel. A change to
            // one sequence must be made in both to keep row clicks and radio clicks alike.
            ProviderSettingsScreen.notifyProviderIfCustom(isCustom, provider, onSelectProvider)
            onSelectLevel.invoke(level)
            ProviderSettingsScreen.setThinkingLevelFlag(showThinkingLevelDialog, false)
        }
    }
}
