/*
 * Draws the max-token setting as a tappable rounded card in a lazy list, showing a label and the
 * current limit in thousands. The limit comes from the ProviderConfig given at construction. A tap
 * hands the shared MutableState to ProviderSettingsScreen.setMaxTokensFlag, and that state is
 * owned by whoever builds the renderer.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 渲染最大 Token 设置项
 */
class MaxTokensItemRenderer(
    private val theme: ThemeColors,
    private val showMaxTokensDialog: MutableState<Boolean>,
    private val config: ProviderConfig
) {
    /**
     * Only ever passes true, so this path never clears the flag.
     */
    private fun openMaxTokensDialog(
        showMaxTokensDialog: MutableState<Boolean>
    ) {
        ProviderSettingsScreen.setMaxTokensFlag(showMaxTokensDialog, true)
    }

    /**
     * As a member extension on LazyItemScope, it needs both the renderer and an item scope as
     * receivers, e.g. with(renderer) inside a LazyColumn item block.
     */
    @Composable
    fun LazyItemScope.composeMaxTokensItem() {
        // Modifier order matters: the outer padding insets the card from the list edges, and clip
        // before background rounds the fill. Clickable comes before the inner 16dp padding, so the
        // whole card, padding included, takes taps and the ripple stays inside the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(theme.cardBackground())
                .clickable {
                    openMaxTokensDialog(showMaxTokensDialog)
                }
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    Icons.Default.KeyboardArrowUp,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = theme.secondaryText()
                )
                Spacer(modifier = Modifier.width(12.dp))
                // weight(1f) gives the label all leftover width, which pushes the value text to
                // the right edge despite Arrangement.Start.
                Text(
                    stringResource(ResourceIds2.maxTokensLabel),
                    modifier = Modifier.weight(1f),
                    color = theme.primaryText(),
                    fontSize = 14.sp
                )
                // Shown in thousands; with an integer limit the division truncates, so 4096 reads
                // as 4K and anything below 1000 as 0K.
                Text(
                    text = "${config.maxTokens / 1000}K",
                    color = theme.secondaryText(),
                    fontSize = 14.sp
                )
            }
        }
    }
}
