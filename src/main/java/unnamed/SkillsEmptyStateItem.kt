/*
 * Draws the placeholder for a skill list with no matches. It shows a 16dp spacer, then a
 * full-width box that centres the no_matching_skills string in 12sp text. The text uses the
 * theme's secondary text colour.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SkillsEmptyStateItem(private val colors: ThemeColors) {

    @Composable
    fun renderEmptyState(item: LazyItemScope) {
        // The spacer and box are emitted as siblings into the caller's layout, so their stacking
        // depends on that parent.
        Spacer(Modifier.height(16.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(R.string.no_matching_skills),
                color = colors.textSecondary(),
                fontSize = 12.sp
            )
        }
    }
}
