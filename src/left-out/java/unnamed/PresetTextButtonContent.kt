/*
 * Draws the label inside a text button's row scope as one string resource. It uses the theme's
 * accent color at medium font weight, read from the injected theme colors.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

class PresetTextButtonContent(
    private val themeColors: ThemeColors,
) {
    @Composable
    fun content(rowScope: RowScope) {
        Text(
            text = stringResource(R.string.presetLabel),
            color = themeColors.accent,
            fontWeight = FontWeight.Medium,
        )
    }
}
