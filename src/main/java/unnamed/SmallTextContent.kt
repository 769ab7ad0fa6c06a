/*
 * Renders the given string as a plain `Text` at 11 sp with default styling.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class SmallTextContent(private val text: String) {
    @Composable
    fun RenderText() {
        Text(
            text, fontSize = 11.sp
        )
    }
}
