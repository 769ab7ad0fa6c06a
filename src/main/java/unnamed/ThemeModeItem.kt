/*
 * Builds the theme-mode row of the settings list. The subtitle names the stored ThemeMode, and a
 * tap sets the caller-owned dialog flag to true through SettingsScreen.setShowThemeDialog. Nothing
 * here sets the flag back to false.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

class ThemeModeItem(private val colors: ThemeColors, private val settings: AppSettings, private val showThemeDialog: MutableState<Boolean>) {
	@Composable
	fun LazyItemScope.Item() {
		// The icon is the filled star when colors.isStarred is true and the outlined star
		// otherwise.
		SettingsScreen.SettingsItem(
			icon = if (colors.isStarred) Icons.Default.Star else Icons.Outlined.Star,
			title = stringResource(Res.string.theme_mode),
			subtitle = when (settings.themeMode) {
				// This when is used as a value and has no else branch, so every ThemeMode must
				// appear here for the code to compile.
				ThemeMode.LIGHT -> stringResource(Res.string.theme_mode_light)
				ThemeMode.DARK -> stringResource(Res.string.theme_mode_dark)
				ThemeMode.SYSTEM -> stringResource(Res.string.theme_mode_system)
			},
			onClick = { SettingsScreen.setShowThemeDialog(showThemeDialog, true) }
		)
	}
}
