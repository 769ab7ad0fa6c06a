/*
 * Draws the cancel string in the theme's primary text colour as a button label within a row.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class TextButtonLabel(
  private val colors: ThemeColors,
) {
  @Composable
  fun renderLabel(rowScope: RowScope) {
    Text(text = stringResource(R.string.cancel), color = colors.textPrimary())
  }
}
