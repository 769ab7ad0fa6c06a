/*
 * Shows a fixed JSON text with an API_KEY field, colored by the theme's text color.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ApiKeyConfigText(private val colors: ThemeColors) {
    @Composable
    fun renderText() {
        Text(
            "{\"API_KEY\":\"xxx\"}",
            color = colors.textColor()
        )
    }
}
