/*
 * Draws the inside of a test or add button in one of two forms, picked by passing the caller-owned
 * testing state to SettingsScreen.isTesting. When that returns true, it shows a small white
 * spinner with loading text. Otherwise it shows an add icon with add text, and their tint depends
 * on selection.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class TestButtonLabel(private val selected: Boolean, private val colors: ThemeColors, private val testing: MutableState<Boolean>) {
	@Composable
	fun RowScope.Label() {
		// The loading branch ignores selected and always uses white, so it looks the same whether
		// or not the option is selected.
		if (SettingsScreen.isTesting(testing)) {
			CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
			Spacer(modifier = Modifier.width(8.dp))
			Text(stringResource(Res.string.test_loading), color = Color.White, fontSize = 14.sp)
		} else {
			// The icon and text share one tint rule: white when selected, the theme's muted colour
			// otherwise. The null content description marks the icon as decorative beside the
			// text.
			Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp), tint = if (selected) Color.White else colors.muted)
			Spacer(Modifier.width(6.dp))
			Text(stringResource(Res.string.add), color = if (selected) Color.White else colors.muted, fontSize = 14.sp)
		}
	}
}
