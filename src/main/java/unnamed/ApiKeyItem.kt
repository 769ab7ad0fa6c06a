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
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// List item showing the masked API key; clicking it opens the API key dialog.
class ApiKeyItem(
    val colors: ThemeColors,
    val isCustom: Boolean,
    val provider: ProviderInfo,
    val onSelectProvider: (ProviderInfo) -> Unit,
    val showApiKeyDialog: MutableState<Boolean>,
    val apiKey: String
) {

    /**
     * Renders a rounded card holding a lock icon, the key label and a trailing arrow. The whole
     * card is clickable.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        var modifier: Modifier = Modifier
        modifier = modifier.fillMaxWidth()
        // Outer padding comes before clip and background, so the 16dp horizontal and 4dp vertical
        // gap lies outside the card and keeps neighbouring items apart.
        modifier = modifier.padding(horizontal = 16.dp, vertical = 4.dp)
        val clip = RoundedCornerShape(12.dp)
        // Clip precedes background so the surface colour follows the 12dp rounded corners. The
        // clickable added later also sits inside this clip.
        modifier = modifier.clip(clip)
        modifier = modifier.background(colors.surface)

        // Remembered click handler that opens the API key dialog
        val ip = isCustom
        val mp = provider
        val mq = onSelectProvider
        val mr = showApiKeyDialog
        // showApiKeyDialog is not a key, so the remembered lambda keeps the state object captured
        // when it was built.
        val lambdaKeep: () -> Unit = remember(ip, mp, mq) { { openApiKeyDialog(ip, mp, mq, mr) } }

        modifier = modifier.clickable(onClick = lambdaKeep)
        // Padding after clickable makes the 16dp inset part of the touch area, while the content
        // sits inside it.
        modifier = modifier.padding(16.dp)

        // With TopStart the single row child is not forced to the box's minimum size.
        Box(modifier, contentAlignment = Alignment.TopStart) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Lock icon
                // A non-empty key tints the lock with the accent colour, and an empty one uses the muted
                // colour. The same length test picks the label and its colour below.
                val tint = if (apiKey.length > 0) colors.accent else colors.muted
                Icon(Icons.Default.Lock, null, Modifier.size(20.dp), tint)
                Spacer(Modifier.width(12.dp))
                // Label text: masked key, or a hint when no key is set
                // weight(1f) lets the label take the width left after the 20dp icon, the 12dp spacer and
                // the arrow, which keeps the arrow at the row's end.
                val label = if (apiKey.length > 0) {
                    // The label is the prefix, four literal asterisks, then the suffix. The asterisk count
                    // is fixed and does not reflect the key length.
                    val prefix = apiKey.take(4)
                    val suffix = apiKey.takeLast(4)
                    "$prefix****$suffix"
                } else {
                    stringResource(R.string.sf_not_configured)
                }
                val colorSelect = if (apiKey.length > 0) colors.onSurface else colors.muted
                Text(label, Modifier.weight(1f), colorSelect, 14.sp)
                // Arrow
                // The null description keeps the arrow out of accessibility announcements.
                Icon(Icons.Default.KeyboardArrowRight, null, tint = colors.muted)
            }
        }
    }

    companion object {
        private fun openApiKeyDialog(
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (ProviderInfo) -> Unit,
            showApiKeyDialog: MutableState<Boolean>
        ) {
            // The provider notification runs before the dialog flag is set to true, so it happens
            // before the dialog opens.
            ProviderSettingsScreen.notifyProviderIfCustom(isCustom, provider, onSelectProvider)
            ProviderSettingsScreen.setApiKeyDialogShowingFlag(showApiKeyDialog, true)
        }
    }
}
