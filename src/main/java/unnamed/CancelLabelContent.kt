/*
 * Draws the cancel-text string resource as row content in the theme's secondary text color, and is
 * called directly from composable code with no function wrapper.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class CancelLabelContent(private val themeColors: ThemeColors) {

    @Composable
    fun renderLabel(rowScope: RowScope) {
        Text(
            text = stringResource(ResourceIds.cancelText),
            color = themeColors.secondaryTextColor()
        )
    }
}
