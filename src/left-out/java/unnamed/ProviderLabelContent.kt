package unnamed

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProviderLabelContent(
    private val context: Context,
    private val provider: ProviderInfo
) : TriFunction<RowScope, Composer, Int, Unit> {

    @Composable
    fun renderLabel(rowScope: RowScope) {
        // The string resource takes the provider's display name as its one format argument.
        val label = context.getString(ResourceIds.selectProviderLabel, provider.displayName(context))
        Text(
            text = label,
            modifier = Modifier.padding(vertical = 4.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }

    override fun invoke(rowScope: RowScope, composer: Composer, i: Int) {
        // 以传入的 Composer 执行可组合内容
        val content: @Composable RowScope.() -> Unit = { renderLabel(this) }
        // Runs renderLabel inside the caller's composition.
        @Suppress("UNCHECKED_CAST")
        val composable = content as Function3<RowScope, Composer, Int, Unit>
        composable(rowScope, composer, i)
    }
}
