/*
 * Draws the thinking-mode setting as a rounded card with an icon, a title and description, and a
 * switch, all reflecting config.thinkingEnabled. A tap on the card and a toggle of the switch each
 * go through a companion helper. Each helper first calls
 * ProviderSettingsScreen.notifyProviderIfCustom with the selection state and provider, then
 * reports the new thinking value through onThinkingChanged.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 渲染思考模式设置项
 */
class ThinkingModeItemRenderer(
    private val theme: ThemeColors,
    private val onThinkingChanged: (Boolean) -> Unit,
    private val config: ProviderConfig,
    private val selected: Boolean,
    private val provider: ProviderInfo,
    private val onSelectProvider: (ProviderInfo) -> Unit
) {
    /**
     * The helpers take every value as a parameter instead of reading fields, so they run without a
     * renderer instance.
     */
    companion object {
        /**
         * Used by the switch, which already supplies the toggled value as enabled, so nothing is
         * read from config here.
         */
        fun onThinkingSwitchChanged(
            onThinkingChanged: (Boolean) -> Unit,
            selected: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (ProviderInfo) -> Unit,
            enabled: Boolean
        ) {
            // Runs before onThinkingChanged in both helpers, so the card and switch paths produce
            // the same callback order.
            ProviderSettingsScreen.notifyProviderIfCustom(selected, provider, onSelectProvider)
            onThinkingChanged(enabled)
        }

        fun onThinkingRowClick(
            onThinkingChanged: (Boolean) -> Unit,
            config: ProviderConfig,
            selected: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (ProviderInfo) -> Unit
        ) {
            ProviderSettingsScreen.notifyProviderIfCustom(selected, provider, onSelectProvider)
            // Negates the passed config's value at click time, so false yields a callback with
            // true.
            onThinkingChanged(!config.thinkingEnabled)
        }
    }

    @Composable
    fun LazyItemScope.composeThinkingItem() {
        // Uses the same modifier order as the max-token card: clip before background rounds the
        // fill, and clickable before the inner padding makes the whole card tappable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(theme.cardBackground())
                .clickable {
                    onThinkingRowClick(onThinkingChanged, config, selected, provider, onSelectProvider)
                }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The tint follows the setting, accent when enabled and hint colour when off, matching
            // the switch.
            Icon(
                Icons.Default.Psychology,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (config.thinkingEnabled) theme.accent() else theme.hintText()
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) lets the two text lines take the remaining width, which keeps the switch
            // at the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    stringResource(ResourceIds2.thinkingModeTitle),
                    color = theme.primaryText(),
                    fontSize = 14.sp
                )
                Text(
                    stringResource(ResourceIds2.thinkingModeDescription),
                    color = theme.hintText(),
                    fontSize = 11.sp
                )
            }
            // The switch consumes its own taps, so tapping it goes through onThinkingSwitchChanged
            // rather than the card's click. Only the checked colours are overridden; the unchecked
            // ones keep the defaults.
            Switch(
                checked = config.thinkingEnabled,
                onCheckedChange = {
                    onThinkingSwitchChanged(onThinkingChanged, selected, provider, onSelectProvider, it)
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = theme.accent()
                )
            )
        }
    }
}
