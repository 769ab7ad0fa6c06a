/*
 * Renders a list section header as medium-weight 14sp text in the theme's accent color, padded
 * 20dp horizontally and 12dp vertically, for use inside a lazy list item.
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

class ReasoningHeaderItem(private val colors: ThemeColors) {
    @Composable
    fun renderHeader(scope: LazyItemScope) {
        Text(
            text = stringResource(R.string.section_header),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            color = colors.accent(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
