/*
 * Draws a rounded card in a lazy list with a label, the current value to two decimals, and a
 * slider from 0 to 2. The value lives in a MutableState that the caller supplies. Reads go through
 * ProviderSettingsScreen.readSliderValue and each drag change goes through writeSliderValue. When
 * the user releases the slider, the code first calls notifyProviderIfCustom and then passes the
 * value read from the state to onValueFinished.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * sliderPosition is owned and held by the caller, so the value outlives this object. selected and
 * provider are passed only to notifyProviderIfCustom when a drag ends.
 */
internal class SliderRowItem(
    private val themeColors: ThemeColors,
    private val selected: Boolean,
    private val provider: ProviderInfo,
    private val onSelectProvider: (ProviderInfo) -> Unit,
    private val onValueFinished: (Float) -> Unit,
    private val sliderPosition: MutableState<Float>
) {
    /**
     * Each onValueChange during a drag ends up here, so every intermediate position is written to
     * the shared state.
     */
    private fun updateSliderPosition(sliderPosition: MutableState<Float>, value: Float) {
        ProviderSettingsScreen.writeSliderValue(sliderPosition, value)
    }

    /**
     * This runs once per release, not for each drag step. The provider notification comes before
     * onValueFinished, and the value handed on is read back from the state after the last write.
     */
    private fun onSliderFinished(
        onValueFinished: (Float) -> Unit,
        selected: Boolean,
        provider: ProviderInfo,
        onSelectProvider: (ProviderInfo) -> Unit,
        sliderPosition: MutableState<Float>
    ) {
        ProviderSettingsScreen.notifyProviderIfCustom(selected, provider, onSelectProvider)
        onValueFinished(ProviderSettingsScreen.readSliderValue(sliderPosition))
    }

    @Composable
    fun LazyItemScope.composeSliderRow() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(themeColors.cardBackground())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) makes the label take all the width left over, which pushes the
                    // value text to the row's right edge.
                    Text(
                        text = stringResource(R.string.slider_label),
                        modifier = Modifier.weight(1f),
                        color = themeColors.textPrimary(),
                        fontSize = 14.sp
                    )

                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is. Two decimals also round float noise, so a stored 0.6000001 shows as
                    // "0.60".
                    Text(
                        text = String.format(Locale.US, "%.2f", ProviderSettingsScreen.readSliderValue(sliderPosition)),
                        color = themeColors.textSecondary(),
                        fontSize = 13.sp
                    )
                }

                // Both the value text and the slider read the same state, so they stay in step on
                // recomposition. steps = 9 gives 11 stops spaced (2 - 0) / (9 + 1) = 0.2 apart: 0,
                // 0.2, …, 2.0.
                Slider(
                    value = ProviderSettingsScreen.readSliderValue(sliderPosition),
                    onValueChange = { updateSliderPosition(sliderPosition, it) },
                    modifier = Modifier.fillMaxWidth(),
                    valueRange = 0f..2f,
                    steps = 9,
                    onValueChangeFinished = { onSliderFinished(onValueFinished, selected, provider, onSelectProvider, sliderPosition) }
                )
            }
        }
    }
}
