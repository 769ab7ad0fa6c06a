package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OutlinedButtonLabelContent(private val themeColors: ThemeColors) : TriFunction<RowScope, Composer, Int, Unit> {

    @Composable
    fun renderLabel(rowScope: RowScope) {
        // The 4dp vertical padding adds to the button's own content padding. 16sp medium weight
        // with 4dp padding matches the provider button label, so both buttons keep the same
        // height.
        Text(
            text = stringResource(ResourceIds.applyLabel),
            modifier = Modifier.padding(vertical = 4.dp),
            color = themeColors.primaryColor(),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }

    override fun invoke(rowScope: RowScope, composer: Composer, i: Int) {
        // 以传入的 Composer 执行可组合内容
        val content: @Composable RowScope.() -> Unit = { renderLabel(this) }
        // Same cast as the other label classes: receiver, caller's Composer, change flags.
        @Suppress("UNCHECKED_CAST")
        val composable = content as Function3<RowScope, Composer, Int, Unit>
        composable(rowScope, composer, i)
    }
}
