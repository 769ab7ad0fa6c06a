/*
 * Draws an 18 dp arrow whose direction follows the expanded flag given at construction, tinted
 * with expandColor. The flag is fixed per instance, so a new instance is needed when the expanded
 * state changes.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class ExpandIconContent(
    private val expanded: Boolean,
    private val colors: ThemeColors,
) {

    @Composable
    fun render() {
        // When expanded is true it shows ExpandLess, otherwise ExpandMore; the content description
        // string is the same in both states.
        Icon(
            imageVector = if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = stringResource(R.string.server_manager_tool_expand),
            modifier = Modifier.size(18.dp),
            tint = colors.expandColor,
        )
    }
}
