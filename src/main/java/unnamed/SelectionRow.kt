/*
 * Draws one radio-style option row. When selected it shows a filled check icon, otherwise an empty
 * bordered circle of the same 20 dp size, followed by the label. The row only reflects checked
 * visually and handles no clicks itself.
 */
package unnamed

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SelectionRow(checked: Boolean, colors: ThemeColors, text: String) {

        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            if (checked) {
                Icon(
                    Icons.Default.CheckCircle, contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = colors.accent
                )
            } else {
                // This gives the same 20 dp footprint as the icon, so the label does not shift
                // horizontally when checked changes.
                Box(Modifier.size(20.dp).border(2.dp, colors.border, CircleShape))
            }
            Spacer(Modifier.width(12.dp))
            // The label turns accent-colored only when checked, which matches the icon's tint.
            Text(text, color = if (checked) colors.accent else colors.textPrimary, fontSize = 14.sp)
        }

}
