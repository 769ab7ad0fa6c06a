/*
 * Draws a centred 12sp caption from a string resource in the theme's secondary text colour,
 * preceded by a spacer.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ColoredCaptionItem(
  private val colors: ThemeColors,
) {
  @Composable
  fun renderHeader(lazyItemScope: LazyItemScope) {
    // Together with the Box's 16dp vertical padding, this leaves 32dp of space above the caption
    // and 16dp below it.
    Spacer(modifier = Modifier.height(16.dp))
    // fillMaxWidth lets the Center alignment centre the caption across the whole row width.
    Box(
      modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
      contentAlignment = Alignment.Center,
    ) {
      Text(
          text = stringResource(R.string.list_caption),
          color = colors.textSecondary(),
          fontSize = 12.sp,
        )
    }
  }
}
