/*
 * Shows the caller-supplied hint string as 10sp text in the theme's hint color, with the same 6dp
 * by 2dp padding as the other small badge contents.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Small padded hint text.
 */
class SkillHintContent(
    private val colors: ThemeColors,
    private val hint: String
) {
    @Composable
    fun Content() {
        Text(
            text = hint,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = colors.hintText,
            fontSize = 10.sp
        )
    }
}
