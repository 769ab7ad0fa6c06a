/*
 * Draws a fixed 18 dp copy icon whose tint comes from the ThemeColors given at construction;
 * calling the instance inside a composable renders it.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * 复制图标内容组合器
 * 封装图标内容的渲染逻辑
 *
 * @param colors 主题颜色配置
 */
internal class CopyIconContent(
    private val colors: ThemeColors
) {

    @Composable
    operator fun invoke() {
        renderIcon()
    }

    /**
     * 渲染图标内容
     */
    @Composable
    private fun renderIcon() {
        // The content description is read with stringResource on each composition, so rendering
        // must stay inside a @Composable method.
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = stringResource(R.string.shizuku_copy_cd),
            modifier = Modifier.size(18.dp),
            tint = colors.iconTint()
        )
    }
}
