/*
 * Renders a centered two-line message block for a lazy list item, using the injected theme colors.
 * A full-width Box with 32dp of vertical padding centers a Column, and the Column stacks two
 * string-resource texts 8dp apart.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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

class HeaderTextItemContent(
    private val themeColors: ThemeColors,
) {
    @Composable
    fun content(lazyItemScope: LazyItemScope) {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The first line is the more prominent one, in 16sp primary text color.
                Text(
                    text = stringResource(R.string.noStatsAvailable),
                    color = themeColors.textPrimary,
                    fontSize = 16.sp,
                )
                // The second line is smaller, at 14sp, and uses the secondary color, so it reads
                // as supporting text under the first.
                Text(
                    text = stringResource(R.string.chatWithClaudeToGenerateCacheData),
                    color = themeColors.textSecondary,
                    fontSize = 14.sp,
                )
            }
        }
    }
}
