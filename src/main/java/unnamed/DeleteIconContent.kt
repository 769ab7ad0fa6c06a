/*
 * Draws an 18 dp delete icon tinted with the theme's deleteColor. Its content description comes
 * from the delete string resource, so accessibility services announce it even though it has no
 * visible label.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class DeleteIconContent(private val colors: ThemeColors) {

    @Composable
    fun render() {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.delete),
            modifier = Modifier.size(18.dp),
            tint = colors.deleteColor
        )
    }
}
