/*
 * Draws the localized delete label in the theme's error colour, for use inside a button's row
 * content.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class ErrorButtonLabel(
  private val colors: ThemeColors,
) {
  @Composable
  fun renderLabel(rowScope: RowScope) {
    Text(text = stringResource(R.string.delete), color = colors.error())
  }
}
