/*
 * Draws an 18 dp broken-link icon tinted with the theme's unlinkColor. Its content description is
 * taken from the server_disconnect string resource, the counterpart of the link icon's connect
 * label.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class UnlinkIconContent(private val colors: ThemeColors) {

    @Composable
    fun render() {
        Icon(
            imageVector = Icons.Default.LinkOff,
            contentDescription = stringResource(R.string.server_disconnect),
            modifier = Modifier.size(18.dp),
            tint = colors.unlinkColor
        )
    }
}
