/*
 * Shows a label that flips between two words as `apiKeyVisible` changes. It can only be called
 * where a `RowScope` receiver is in scope.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

class ToggleLabelContent(private val apiKeyVisible: MutableState<Boolean>) {
    @Composable
    fun RowScope.RenderLabel() {
        // Reading `apiKeyVisible.value` makes this label recompose each time the visibility
        // toggles.
        Text(
            if (apiKeyVisible.value) "隐藏" else "显示", fontSize = 12.sp
        )
    }
}
