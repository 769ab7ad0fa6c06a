/*
 * Shows a fixed JSON text with an Authorization header entry, colored by the theme's text color.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class AuthHeaderText(private val colors: ThemeColors) {
    @Composable
    fun renderText() {
        Text(
            "{\"Authorization\":\"***\"}",
            color = colors.textColor()
        )
    }
}
