/*
 * Draws a button's text label from a string resource in a color taken from the given ThemeColors,
 * either from a plain call with a RowScope argument or as a RowScope extension.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class ButtonLabel(private val colors: ThemeColors) {
    @Composable
    fun renderLabel(scope: RowScope) {
        Text(
            text = stringResource(R.string.dialog_button_label),
            color = colors.secondaryText()
        )
    }

	@Composable
	fun RowScope.Label() {
		Text(stringResource(Res.string.save), color = colors.buttonText)
	}
}
