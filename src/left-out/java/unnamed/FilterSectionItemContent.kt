/*
 * Shows CacheStatsScreen.TokenStatsCard for the current value of the shared stats state, styled
 * with the injected theme colors.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class FilterSectionItemContent(
    private val themeColors: ThemeColors,
    private val stats: MutableState<CacheStats>,
) {
    @Composable
    fun content(lazyItemScope: LazyItemScope) {
        CacheStatsScreen.TokenStatsCard(CacheStatsScreen.readStats(stats), themeColors)
    }
}
