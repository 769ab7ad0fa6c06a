/*
 * Draws an 18 dp link icon tinted with the theme's linkColor. Its content description is taken
 * from the server_connect string resource.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class LinkIconContent(private val colors: ThemeColors) {

    @Composable
    fun render() {
        Icon(
            imageVector = Icons.Default.Link,
            contentDescription = stringResource(R.string.server_connect),
            modifier = Modifier.size(18.dp),
            tint = colors.linkColor
        )
    }
}
