/*
 * Draws the auto-read menu label, whose string and colour both follow enabled: true picks
 * autoReadEnabledMenu in colors.highlight(), and false picks autoReadDisabledMenu in
 * colors.text(). It only reflects the current state, and the hosting menu item does the toggling.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

class MenuToggleLabel(
    private val enabled: Boolean,
    private val colors: ThemeColors
) {
    @Composable
    fun Content() {
        Text(
            text = stringResource(if (enabled) StringIds.autoReadEnabledMenu else StringIds.autoReadDisabledMenu),
            modifier = Modifier.fillMaxWidth(),
            color = if (enabled) colors.highlight() else colors.text(),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}
