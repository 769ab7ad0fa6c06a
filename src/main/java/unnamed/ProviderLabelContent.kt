/*
 * Builds a provider-specific button label by formatting a string resource with the provider's
 * display name, then draws it in white at 16sp and medium weight.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProviderLabelContent(
    private val context: Context,
    private val provider: ProviderInfo
) {

    @Composable
    fun renderLabel(rowScope: RowScope) {
        // The label comes from context.getString with a format argument, so the
        // selectProviderLabel resource needs a placeholder for the display name; this lookup uses
        // the captured context, not stringResource.
        val label = context.getString(ResourceIds.selectProviderLabel, provider.getDisplayName(context))
        Text(
            text = label,
            modifier = Modifier.padding(vertical = 4.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
