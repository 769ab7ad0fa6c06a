/*
 * Draws a generic image icon as a placeholder, tinted with the theme's icon color.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ImagePlaceholderIcon(
    private val colors: ThemeColors
) {

    @Composable
    fun renderImageIcon() {
        Icon(
            imageVector = Icons.Default.Image,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().wrapContentSize(
                Alignment.Center
            ).size(26.dp),
            tint = colors.iconColor()
        )
    }
}
