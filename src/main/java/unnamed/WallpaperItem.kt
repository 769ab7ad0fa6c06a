/*
 * Shows the wallpaper row with a subtitle picked from the stored backgroundMode string, and
 * forwards taps to an optional callback.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class WallpaperItem(private val settings: AppSettings, private val onClick: (() -> Unit)?) {
	@Composable
	fun LazyItemScope.Item() {
		// Only "solid" and "image" get their own labels. Any other string falls back to the
		// default label.
		val subtitle = when (settings.backgroundMode) {
			"solid" -> stringResource(Res.string.wallpaper_mode_solid)
			"image" -> stringResource(Res.string.wallpaper_mode_image)
			else -> stringResource(Res.string.wallpaper_mode_default)
		}
		// With a null onClick the row still receives a click handler, which then does nothing.
		SettingsScreen.SettingsItem(
			icon = Icons.Outlined.Wallpaper,
			title = stringResource(Res.string.wallpaper),
			subtitle = subtitle,
			onClick = { onClick?.invoke() }
		)
	}
}
