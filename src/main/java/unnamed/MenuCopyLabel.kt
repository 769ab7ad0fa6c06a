/*
 * Draws the centred, full-width label for the copy entry of the message menu, using
 * StringIds.menuCopy in colors.text() at 12sp; it has no click handling, which the enclosing menu
 * item supplies.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

class MenuCopyLabel(
    private val colors: ThemeColors
) {
    @Composable
    fun Content() {
        Text(
            text = stringResource(StringIds.menuCopy),
            modifier = Modifier.fillMaxWidth(),
            color = colors.text(),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}
