/*
 * Draws a generic file icon as a placeholder, tinted with the theme's icon color.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class FilePlaceholderIcon(
    private val colors: ThemeColors
) {

    @Composable
    fun renderFileIcon() {
        Icon(
            imageVector = Icons.Default.InsertDriveFile,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().wrapContentSize(
                Alignment.Center
            ).size(26.dp),
            tint = colors.iconColor()
        )
    }
}
