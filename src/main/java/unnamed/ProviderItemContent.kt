/*
 * Renders one row of a provider list inside a lazy list. The row looks up a provider by index,
 * reads that provider's saved config from settings, and draws a status dot, a label, a model name,
 * a subtitle and a trailing control. Tapping the row calls onNavigateToProvider. For ids that
 * start with "custom:", a close button stores the provider in the shared pendingDeleteProvider
 * state instead of deleting it, so whatever owns that state decides what happens next.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the list, settings, colors and callbacks, so the per-item composable needs only an index.
 */
class ProviderItemContent(
    private val items: List<ProviderInfo>,
    private val settings: AppSettings,
    private val onNavigateToProvider: (ProviderInfo) -> Unit,
    private val colors: ThemeColors,
    private val pendingDeleteProvider: MutableState<ProviderInfo?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be in 0 until items.size, otherwise this throws
        // IndexOutOfBoundsException.
        val provider = items[index]
        val isCurrent = provider.id == settings.currentProviderId
        // A provider with no saved entry gets a default config built on the spot, so the rest of
        // the row reads its fields without null checks. Nothing is written back to settings.
        val config = settings.providerConfigs[provider.id] ?: ProviderConfig("", "", emptyList(), emptyList(), "", 128000, 8192, false, "", "off", true, 0.0f)
        val hasApiKey = config.apiKey.isNotEmpty()
        // A non-empty model name wins over the provider name, which is used only when the model is
        // empty.
        val displayName = config.model.ifEmpty { provider.name }

        // The outer padding makes the gap between rows. Clicking after the clip keeps the press
        // feedback inside the rounded corners, and the inner padding adds to the tappable area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 3.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.Transparent)
                .clickable { onNavigateToProvider(provider) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(
                            when {
                                isCurrent -> colors.primary
                                hasApiKey -> Color(0xFF10B981)
                                else -> colors.textTertiary.copy(alpha = 0.4f)
                            }
                        )
                )
                Spacer(Modifier.width(14.dp))
                // weight(1f) gives the text column all the leftover width, which pins the trailing
                // icon to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = provider.label(LocalContext.current),
                            color = colors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        // The badge appears only on the provider whose id matches
                        // settings.currentProviderId.
                        if (isCurrent) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = stringResource(ResourceIds2.currentProviderLabel),
                                color = colors.primary,
                                fontSize = 11.sp,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(colors.primary.copy(alpha = 0.1f))
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                            )
                        }
                    }
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = displayName,
                        color = if (isCurrent) colors.primary else colors.textSecondary,
                        fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(1.dp))
                    // For the exact ids "custom" and "mai_ui", a non-empty base URL replaces the
                    // description. This exact match is a different test from the "custom:" prefix
                    // check below.
                    val subtitle = if (provider.id == "custom" && config.customBaseUrl.isNotEmpty()) {
                        config.customBaseUrl
                    } else if (provider.id == "mai_ui" && config.customBaseUrl.isNotEmpty()) {
                        config.customBaseUrl
                    } else {
                        provider.description
                    }
                    // One line at most, so a long URL cannot make the row taller.
                    Text(
                        text = subtitle,
                        color = colors.textTertiary,
                        fontSize = 11.sp,
                        maxLines = 1,
                    )
                }
                // Only "custom:"-prefixed providers get the close button. It only sets
                // pendingDeleteProvider, leaving the actual removal to the code that watches that
                // state.
                if (provider.id.startsWith("custom:")) {
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(colors.surfaceVariant)
                            .clickable { pendingDeleteProvider.value = provider },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "\u5220\u9664",
                            modifier = Modifier.size(16.dp),
                            tint = colors.textTertiary,
                        )
                    }
                } else {
                    // Other rows show a decorative arrow, so contentDescription is null.
                    Icon(
                        Icons.Default.KeyboardArrowRight,
                        contentDescription = null,
                        tint = colors.textTertiary,
                    )
                }
            }
        }
    }
}
