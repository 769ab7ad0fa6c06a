/*
 * Shows a centred 26dp check-circle icon whose tint signals whether a test URL has been entered.
 * The URL is read by passing the shared string state to SettingsScreen.getTestUrlInput.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class TestResultIcon(private val colors: ThemeColors, private val state: MutableState<String>) {
	@Composable
	fun Content() {
		Box(contentAlignment = Alignment.Center) {
			// isBlank also counts whitespace-only input as empty, so that input keeps the muted
			// tint, and any visible character switches the tint to white.
			Icon(
				imageVector = Icons.Default.CheckCircle,
				contentDescription = stringResource(Res.string.test),
				modifier = Modifier.size(26.dp),
				tint = if (SettingsScreen.getTestUrlInput(state).isBlank()) colors.muted else Color.White
			)
		}
	}
}
