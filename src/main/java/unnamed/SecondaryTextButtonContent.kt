/*
 * Draws a text button's label in a row scope: the apply string resource in the theme's primary
 * text color, with default size and weight.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class SecondaryTextButtonContent(
    private val themeColors: ThemeColors,
) {
    @Composable
    fun content(rowScope: RowScope) {
        Text(
            text = stringResource(R.string.apply),
            color = themeColors.textPrimary,
        )
    }
}
