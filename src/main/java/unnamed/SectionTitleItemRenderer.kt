/*
 * Draws the accent-coloured heading text that labels a group of settings rows in a lazy list.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 渲染区块标题项
 */
class SectionTitleItemRenderer(
    private val theme: ThemeColors,
) {
    /**
     * As an extension on LazyItemScope it needs the renderer in scope too; it keeps no state and
     * reads only the theme.
     */
    @Composable
    fun LazyItemScope.composeSectionTitle() {
        Text(
            text = stringResource(ResourceIds2.sectionTitle),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            color = theme.accent(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
