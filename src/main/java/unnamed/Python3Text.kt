/*
 * Shows the fixed text python3 in the theme's text color.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class Python3Text(private val colors: ThemeColors) {
    @Composable
    fun renderText() {
        Text(
            "python3",
            color = colors.textColor()
        )
    }
}
