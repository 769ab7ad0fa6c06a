/*
 * Draws a header row for a lazy list, with a rounded back button on the left and the provider's
 * name beside it. Below the name an optional subtitle can appear. Tapping the button calls the
 * onBack callback. All colours come from themeColors, and the four constructor values are read on
 * each composition.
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The values are fixed for each instance, so a different provider, callback or subtitle flag needs
 * a new HeaderWithBackItem.
 */
internal class HeaderWithBackItem(
    private val themeColors: ThemeColors,
    private val onBack: () -> Unit,
    private val provider: ProviderInfo,
    private val showSubtitle: Boolean
) {
    private fun runOnBack(onBack: () -> Unit) {
        onBack()
    }

    /**
     * This is declared on LazyItemScope, so it can only be called inside a lazy list item block,
     * although the body uses nothing from that scope.
     */
    @Composable
    fun LazyItemScope.composeHeader() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clipping comes before background and clickable, so the fill and the press ripple
            // both stay inside the 12dp rounded corners of the 40dp square.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(themeColors.cardBackground())
                    .clickable { runOnBack(onBack) },
                contentAlignment = Alignment.Center
            ) {
                // The button shows only an icon, so the string resource is its only label for
                // accessibility services.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    modifier = Modifier.size(22.dp),
                    tint = themeColors.textPrimary()
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The composition's current Context is passed to displayName, so the name is
                // resolved against the active configuration when this runs.
                Text(
                    text = provider.displayName(LocalContext.current),
                    color = themeColors.textPrimary(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // When the flag is false, the column holds only the name, and the row's height
                // shrinks to fit it.
                if (showSubtitle) {
                    Text(
                        text = stringResource(R.string.header_subtitle),
                        color = themeColors.textSecondary(),
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}
