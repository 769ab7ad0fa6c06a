/*
 * Renders a small 11sp label that joins the text and the index with one space.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class SizedLabelLambda(
    private val text: String,
    private val index: Int,
) {

    @Composable
    fun render() {
        // For text "Voice" and index 3, this shows "Voice 3".
        Text(
            text = "$text $index",
            fontSize = 11.sp
        )
    }
}
