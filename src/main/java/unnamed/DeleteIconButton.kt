/*
 * Draws the standard delete icon with a localized content description, tinted in the theme's
 * secondary text colour.
 */
package unnamed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class DeleteIconButton(
  private val colors: ThemeColors,
) {
  @Composable
  fun renderIcon() {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = stringResource(R.string.delete),
        tint = colors.textSecondary(),
      )
  }
}
