/*
 * Shows the caller-supplied label string as 10sp text in the theme's label color. It differs from
 * the hint content only in that color.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Small padded label text.
 */
class SkillLabelContent(
    private val colors: ThemeColors,
    private val label: String
) {
    @Composable
    fun Content() {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = colors.labelText,
            fontSize = 10.sp
        )
    }
}
