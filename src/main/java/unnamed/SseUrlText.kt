/*
 * Shows a fixed SSE URL string with a key query parameter, in the theme's text color.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class SseUrlText(private val colors: ThemeColors) {
    @Composable
    fun renderText() {
        Text(
            "https://mcp.example.com/sse?key=***",
            color = colors.textColor()
        )
    }
}
