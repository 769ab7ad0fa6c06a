/*
 * Shows each ReasoningOption as a row holding a radio button, a label and a smaller description,
 * in list order. The radio is marked when providerConfig.reasoningDefault equals the option's
 * value, so the marked row follows the config handed to the constructor rather than taps. A tap on
 * the row or on the radio runs the same three steps: the custom-provider helper, onReasoningChange
 * with the option's value, then setReasoningDefaultFlag with false on the shared
 * showReasoningDefaultDialog state.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ReasoningOptionsList(
    private val options: List<ReasoningOption>,
    private val isCustom: Boolean,
    private val provider: ProviderInfo,
    private val onSelectProvider: (ProviderInfo) -> Unit,
    private val onReasoningChange: (String) -> Unit,
    private val showReasoningDefaultDialog: MutableState<Boolean>,
    private val providerConfig: ProviderConfig,
    private val colors: ThemeColors
) {
    @Composable
    fun renderOptions() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // One row is drawn per option, and an empty list leaves the column empty; the whole
            // row is clickable, so a tap beside the radio counts as a selection too.
            options.forEach { opt ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onOptionClick(opt) }
                        .padding(horizontal = 4.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Selection is a plain string comparison, so two options sharing a value would
                    // both appear marked, and a reasoningDefault that matches no value leaves
                    // every row unmarked.
                    RadioButton(
                        selected = providerConfig.reasoningDefault == opt.value,
                        onClick = { onRadioClick(opt) },
                        colors = RadioButtonDefaults.colors(selectedColor = colors.accent())
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Weight 1f gives the label and description the width left after the radio and
                    // the 8dp spacer.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(opt.labelRes),
                            color = colors.primaryText(),
                            fontSize = 14.sp
                        )
                        Text(
                            text = stringResource(opt.descRes),
                            color = colors.secondaryText(),
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
    }

    private fun onOptionClick(opt: ReasoningOption) {
        selectOption(opt)
    }

    private fun onRadioClick(opt: ReasoningOption) {
        applyOptionChange(opt)
    }

    /**
     * onReasoningChange receives the option's value string, not its label or description
     * resources.
     */
    private fun applyOptionChange(opt: ReasoningOption) {
        ProviderSettingsScreen.notifyProviderIfCustom(isCustom, provider, onSelectProvider)
        onReasoningChange(opt.value)
        ProviderSettingsScreen.setReasoningDefaultFlag(showReasoningDefaultDialog, false)
    }

    private fun selectOption(opt: ReasoningOption) {
        ProviderSettingsScreen.notifyProviderIfCustom(isCustom, provider, onSelectProvider)
        onReasoningChange(opt.value)
        ProviderSettingsScreen.setReasoningDefaultFlag(showReasoningDefaultDialog, false)
    }
}
