/*
 * Shows a chat message's content as plain 14sp text in the given colour, with no line limit or
 * overflow handling.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class LabelContent(
    private val message: ChatMessage,
    private val textColor: Color
) {
    @Composable
    fun Content() {
        Text(
            text = message.content,
            color = textColor,
            fontSize = 14.sp
        )
    }
}
