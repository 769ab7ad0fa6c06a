/*
 * Shows a fixed JSON array of two command-line arguments, colored by the theme's text color.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ArgsSampleText(private val colors: ThemeColors) {
    @Composable
    fun renderText() {
        Text(
            "[\"-m\",\"amap_mcp\"]",
            color = colors.textColor()
        )
    }
}
