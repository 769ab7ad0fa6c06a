/*
 * Draws a small 16dp close icon tinted with the theme's subtext color and labelled for
 * accessibility from a string resource. FileRowContent places it inside each attachment row's
 * remove button.
 */
package unnamed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class CloseIconContent(
    private val colors: ThemeColors
) {

    @Composable
    fun renderCloseIcon() {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(
                id = ResourceIds2.resourceIdT2
            ),
            modifier = Modifier.size(16.dp),
            tint = colors.subtextColor()
        )
    }
}
