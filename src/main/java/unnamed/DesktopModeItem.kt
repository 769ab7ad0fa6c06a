/*
 * Renders the settings row for requesting desktop sites, which depends on the built-in browser
 * being enabled. The subtitle and switch both come from two AppSettings flags. Changes go out only
 * through onChange, so the row never writes settings itself.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CropFree
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable

class DesktopModeItem(private val settings: AppSettings, private val onChange: (Boolean) -> Unit, private val colors: ThemeColors) {
	@Composable
	fun LazyItemScope.Item() {
		// A tap on the row forwards the inverted flag only while the browser is enabled. Otherwise
		// the switch is disabled and shown unchecked, so a stored true is hidden but not cleared.
		SettingsScreen.SettingsItem(
			icon = Icons.Default.CropFree,
			title = "请求桌面版网站",
			subtitle = when {
				// This case is checked first so the prerequisite hint wins even when desktop mode
				// is still stored as on.
				!settings.isBuiltinBrowserEnabled -> "需先开启内置浏览器"
				settings.isDesktopModeEnabled -> "桌面浏览器 UA，避免网站强制跳手机版"
				else -> "手机浏览器 UA"
			},
			onClick = { if (settings.isBuiltinBrowserEnabled) onChange(!settings.isDesktopModeEnabled) },
			trailing = {
				Switch(
					checked = settings.isDesktopModeEnabled && settings.isBuiltinBrowserEnabled,
					onCheckedChange = onChange,
					enabled = settings.isBuiltinBrowserEnabled,
					colors = SwitchDefaults.colors(
						checkedThumbColor = colors.accent,
						checkedTrackColor = colors.accent.copy(alpha = 0.5f),
						uncheckedThumbColor = colors.muted,
						uncheckedTrackColor = colors.track
					)
				)
			}
		)
	}
}
