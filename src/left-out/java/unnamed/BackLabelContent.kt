/*
 * Renders the cancel-text string in the theme's secondary text color. It also exposes that label
 * as a three-argument function, so a caller that holds only a RowScope, a Composer and an Int can
 * run it.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource

internal class BackLabelContent(private val themeColors: ThemeColors) : TriFunction<RowScope, Composer, Int, Unit> {

    @Composable
    fun renderLabel(rowScope: RowScope) {
        Text(
            text = stringResource(ResourceIds.cancelText),
            color = themeColors.secondaryTextColor()
        )
    }

    /**
     * Wraps renderLabel in a RowScope-receiver lambda and calls it through the Function3 type,
     * passing the Composer and Int through unchanged.
     */
    override fun invoke(rowScope: RowScope, composer: Composer, i: Int) {
        // 以传入的 Composer 执行可组合内容
        val content: @Composable RowScope.() -> Unit = { renderLabel(this) }
        @Suppress("UNCHECKED_CAST")
        val composable = content as Function3<RowScope, Composer, Int, Unit>
        composable(rowScope, composer, i)
    }
}
