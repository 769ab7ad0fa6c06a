/*
 * Builds a clickable card for a lazy list that summarizes the currently selected provider. It
 * shows a key-status dot, the provider's display name, the effective model, and its context-window
 * and max-token limits in thousands. All values are read from AppSettings each time the content
 * lambda composes. Clicking the card passes the provider read during that composition to
 * onNavigateToProvider. The trailing arrow signals that the card leads somewhere.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lazy list card showing the selected provider and model; opens the provider screen on click.
internal class ProviderRowItem(
    private val settings: AppSettings,
    private val colors: ThemeColors,
    private val onNavigateToProvider: (ProviderInfo) -> Unit
) {

    /**
     * The provider, model and key state are read fresh from settings on every composition of this
     * item. hasKey is false only when the current provider's apiKey is the empty string, and in
     * that case the status dot below takes its other color.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        val currentProvider = settings.getSelectedProvider()
        val effectiveModel = settings.effectiveModel
        val hasKey = settings.getCurrentProviderConfig().apiKey.isNotEmpty()
        val onNavigateToProvider = onNavigateToProvider
        val onClick = remember(onNavigateToProvider, currentProvider) {
            { onNavigateToProvider(currentProvider) }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.accent.copy(alpha = 0.08f))
                .clickable(onClick = onClick)
                .padding(20.dp)
        ) {
            // The card's modifier chain applies padding twice. The first padding of 16.dp by 8.dp
            // sits outside the clip, background and clickable, so it acts as a margin. The later
            // padding of 20.dp sits inside them, so it spaces the content while still staying part
            // of the tappable, tinted area.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Status dot: green when an API key is set, red otherwise
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(
                            color = Color(
                                if (hasKey) 0xFF10B981 else 0xFFEF4444
                            )
                        )
                )
                // This spacer of 14.dp separates the 10.dp status dot from the text column.
                Spacer(modifier = Modifier.width(14.dp))
                // weight(1f) gives the column all width left over after the dot, the spacer and
                // the icon. This keeps the arrow icon pinned to the row's end even when the model
                // name is short.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val string = stringResource(R.string.provider_label)
                    Text(
                        text = string,
                        color = colors.accent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // getDisplayName takes a Context, which is supplied from the composition
                    // through LocalContext.
                    val displayName = currentProvider.getDisplayName(LocalContext.current)
                    Text(
                        text = displayName,
                        color = colors.onSurfaceVariant,
                        fontSize = 13.sp,
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // The effective model is shown as the most prominent text on the card, at
                    // 18.sp bold.
                    Text(
                        text = effectiveModel,
                        color = colors.onSurface,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Both limits are divided by 1000 before formatting. With integer values, for
                    // example, a context window of 128000 yields 128, and 4096 max tokens yields
                    // 4, because the remainder is dropped.
                    val contextWindowKTokenSuffix = settings.getCurrentProviderContextWindow() / 1000
                    val maxTokensKTokenSuffix = settings.getCurrentProviderMaxTokens() / 1000
                    // The two scaled numbers fill the format arguments of R.string.provider_limits
                    // in this order: first the context window, then the max tokens.
                    val stringResource = stringResource(
                        R.string.provider_limits,
                        contextWindowKTokenSuffix,
                        maxTokensKTokenSuffix
                    )
                    Text(
                        text = stringResource,
                        color = colors.outline,
                        fontSize = 12.sp,
                    )
                }
                // The arrow has a null content description because it only decorates the clickable
                // card and adds no information for accessibility services.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    contentDescription = null,
                    tint = colors.outline
                )
            }
        }
    }
}
