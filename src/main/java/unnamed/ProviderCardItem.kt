/*
 * Renders a provider's card as a lazy-list item showing the base URL it will use. The text comes
 * from the config's custom URL, a placeholder string resource, or the info's default URL. Which
 * one is used depends on the enabled flag and on whether the info id is "custom". The card is
 * clickable only when enabled, and its click does nothing beyond giving the card clickable ripple
 * and semantics.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Function3

class ProviderCardItem(
    private val colors: ThemeColors,
    private val enabled: Boolean,
    private val provider: ProviderConfig,
    private val info: ProviderInfo,
) {

    // Click handler that does nothing; it only makes the card clickable.
    private val doNothing: () -> Unit = { }

    @Composable
    operator fun invoke(item: LazyItemScope) {
        run {
            val baseModifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.cardBackground)
            val isEnabled = enabled
            // clickable sits after clip and before the inner 16dp padding, so the touch area and
            // ripple cover the whole rounded card, padding included.
            val modifier = if (isEnabled) {
                baseModifier.clickable(onClick = doNothing)
            } else {
                baseModifier
            }.padding(16.dp)
            val cardProvider = provider
            val cardInfo = info
            val cardEnabled = enabled
            val colors = colors
            Box(
                modifier = modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                Column {
                    val baseUrl = if (cardEnabled && cardProvider.customBaseUrl.isNotEmpty()) {
                        cardProvider.customBaseUrl
                    } else {
                        if (cardInfo.id == "custom") {
                            stringResource(ResourceIds.customUrlPlaceholder)
                        } else {
                            cardInfo.baseUrl
                        }
                    }
                    // Only the enabled, empty, "custom" case is dimmed to textSecondary, which
                    // marks the placeholder as not a real URL.
                    val isCustomPlaceholder = cardEnabled && cardProvider.customBaseUrl.isEmpty() && cardInfo.id == "custom"
                    Text(
                        text = baseUrl,
                        color = if (isCustomPlaceholder) colors.textSecondary else colors.textPrimary,
                        fontSize = 14.sp,
                    )
                }
            }
        }
    }
}
