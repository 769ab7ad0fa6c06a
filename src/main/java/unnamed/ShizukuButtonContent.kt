/*
 * Picks the inner content of a button row: a small white spinner while showSpinner is true,
 * otherwise a text label taken from one of two string resources according to useAltLabel. Both
 * flags are fixed at construction, so a change needs a new instance.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * 按钮内容组合器
 * 封装按钮内容的渲染逻辑
 *
 * @param showSpinner 是否显示加载动画
 * @param useAltLabel 是否使用替代标签
 */
internal class ShizukuButtonContent(
    private val showSpinner: Boolean,
    private val useAltLabel: Boolean
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // The content is built as a RowScope extension, so invoke must be given the enclosing
        // row's scope.
        scope.renderContent()
    }

    /**
     * 渲染按钮内容
     */
    @Composable
    private fun RowScope.renderContent() {
        when (showSpinner) {
            // useAltLabel has no effect while the spinner shows.
            true -> CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )

            false -> Text(
                text = if (useAltLabel) stringResource(R.string.shizuku_start_button) else stringResource(R.string.shizuku_detect_button)
            )
        }
    }
}
