/*
 * Draws the apply-label string resource as the outlined button's label: 16sp, medium weight, in
 * the primary color.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OutlinedButtonLabelContent(private val themeColors: ThemeColors) {

    @Composable
    fun renderLabel(rowScope: RowScope) {
        // The 4dp vertical padding adds to the text's own height, so it makes the button taller.
        Text(
            text = stringResource(ResourceIds.applyLabel),
            modifier = Modifier.padding(vertical = 4.dp),
            color = themeColors.primaryColor(),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
