package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class ButtonLabel(private val colors: ThemeColors) {
	@Composable
	fun RowScope.Label() {
		// Fixed save label, drawn in the theme's button text colour.
		Text(stringResource(Res.string.save), color = colors.buttonText)
	}
}
