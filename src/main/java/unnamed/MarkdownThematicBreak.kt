package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Horizontal rule: a full-width, 1dp line in the theme's divider colour.
@Composable
fun ColumnScope.renderThematicBreak(colors: ThemeColors) {
    // fillMaxWidth takes the enclosing Column's maximum width, so the rule spans the whole
    // rendered column.
    Divider(modifier = Modifier.fillMaxWidth(), thickness = 1.dp, color = colors.divider)
}
