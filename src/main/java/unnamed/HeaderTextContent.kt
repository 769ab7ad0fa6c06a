/*
 * Draws the header of the presets list as one line of text, taking its wording from a string
 * resource and its color from the primary theme color.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class HeaderTextContent(private val colors: ThemeColors) {

    /**
     * As a member extension on LazyItemScope, this can only be called inside a lazy list item
     * while this instance is also in scope as a receiver, for example through with.
     */
    @Composable
    fun LazyItemScope.headerText() {
        Text(
            text = stringResource(ResourceIds2.presetsHeader),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            color = colors.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }

}
