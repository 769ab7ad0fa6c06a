/*
 * Draws the log line at index as 12sp text whose colour depends on the markers found in it.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class StepLabelItem(
  private val items: List<String>,
  private val colors: ThemeColors,
) {
  @Composable
  public fun invoke(lazyItemScope: LazyItemScope, index: Int) {
    val line = items[index]
    // The text colour follows the marker found in the line.
    val color = when {
        line.contains("\u274c") -> colors.error()
        line.contains("\u2705") -> colors.success()
        line.contains("\ud83d\udccb") || line.contains("\ud83c\udfac") -> colors.info()
        // This check runs before the last error-marker check, so a line such as "Step 2" that also
        // carries that marker gets primary rather than error. Matching is case-sensitive, so a
        // line that reads only "step 2" falls through to textPrimary.
        line.contains("Step") || line.contains("=====") -> colors.primary()
        line.contains("\u26d4") -> colors.error()
        else -> colors.textPrimary()
    }
    Text(
        text = line,
        color = color,
        fontSize = 12.sp,
        modifier = Modifier.padding(vertical = 2.dp),
      )
  }
}
