/*
 * Renders a fixed "API Key" caption in the theme's accent colour as one item of a lazy list,
 * padded 20dp sideways and 12dp vertically so it sits above the key input.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Function3

class ApiKeyLabelItem(
    private val colors: ThemeColors,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        run {
            Text(
                text = "API Key",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                color = colors.accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
