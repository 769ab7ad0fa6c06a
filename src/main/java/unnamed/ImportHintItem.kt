/*
 * Renders one medium-weight, 14sp hint line in the primary color as a lazy list item. It also
 * implements Function3, so the item can be run by passing it a LazyItemScope, a Composer and an
 * Int.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ImportHintItem(private val themeColors: ThemeColors) : Function3<LazyItemScope, Composer, Int, Unit> {

    @Composable
    fun renderHint(lazyItemScope: LazyItemScope) {
        Text(
            text = "\u4ece\u5df2\u914d\u7f6e\u670d\u52a1\u5546\u5bfc\u5165",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            color = themeColors.primaryColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * Wraps renderHint in a LazyItemScope-receiver lambda and calls it through the three-argument
     * function type, forwarding the Composer and Int without change.
     */
    override fun invoke(lazyItemScope: LazyItemScope, composer: Composer, i: Int) {
        // 以传入的 Composer 执行可组合内容
        val content: @Composable LazyItemScope.() -> Unit = { renderHint(this) }
        @Suppress("UNCHECKED_CAST")
        val composable = content as Function3<LazyItemScope, Composer, Int, Unit>
        composable(lazyItemScope, composer, i)
    }
}
