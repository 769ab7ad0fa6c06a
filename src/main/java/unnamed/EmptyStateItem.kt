/*
 * Shows a fixed-message placeholder card as a lazy list item, spanning the full item width and
 * filled with the theme's card background color.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EmptyStateItem(private val themeColors: ThemeColors) {

    @Composable
    fun renderEmptyState(lazyItemScope: LazyItemScope) {
        // Modifier order matters here: the first padding sits outside the clip and background, so
        // it gives the card a 16dp side margin and a 4dp vertical margin. The last padding sits
        // inside the card, so the text starts 16 + 16 = 32dp from each side edge of the item.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(themeColors.cardBackgroundColor())
                .padding(16.dp),
            contentAlignment = Alignment.TopStart,
            content = {
                Text(
                    text = "\u5c1a\u672a\u914d\u7f6e\u4efb\u4f55\u670d\u52a1\u5546",
                    color = themeColors.secondaryTextColor(),
                    fontSize = 13.sp
                )
            }
        )
    }
}
