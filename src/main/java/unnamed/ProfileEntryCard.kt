/*
 * Draws a rounded card that summarises profile entries: a header with the count, then a preview of
 * the first lines in the secondary colour.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ProfileEntryCard(
    private val colors: ThemeColors,
    private val alpha: Float,
    private val count: Int,
    private val lines: List<String>
) {
    @Composable
    fun content(scope: LazyItemScope) {
        // Modifier order matters: clip before background keeps the fill inside the 12dp corners,
        // and padding after background insets the text within the coloured area; only the fill is
        // faded by alpha.
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.cardBackground.copy(alpha = alpha))
                .padding(12.dp),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start
            ) {
                // The header shows count as it was passed, which need not equal lines.size.
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(StringRes.profileEntriesCount, count),
                    fontSize = 12.sp,
                    color = colors.primaryText
                )
                Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))
                // At most five lines are shown; with eight lines only the first five appear, and
                // an empty list leaves just the header and the 8dp spacer.
                lines.take(5).forEach { line ->
                    val lineText = line
                    androidx.compose.material3.Text(
                        text = lineText,
                        fontSize = 11.sp,
                        color = colors.secondaryText
                    )
                }
            }
        }
    }
}
