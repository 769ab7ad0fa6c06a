/*
 * Renders one centered line of caption text for a lazy list item, taking its color from the theme
 * colors passed to the constructor; content() does all the drawing.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CaptionItemContent(
    private val themeColors: ThemeColors,
) {
    @Composable
    fun content(lazyItemScope: LazyItemScope) {
        // Full width plus center alignment centers the text horizontally, with 16dp of padding
        // above and below.
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.captionText),
                color = themeColors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}
