/*
 * Draws the date-range preset chip row for a lazy list item by linking four shared MutableState
 * holders to CacheStatsScreen.PresetChipRow. content() reads the preset, the custom flag and the
 * start and end dates through CacheStatsScreen helpers. Its callbacks write back through the
 * matching apply helpers, and start and end are only read here.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

class DateFilterItemContent(
    private val selectedPreset: MutableState<CacheStatsPreset>,
    private val isCustomRange: MutableState<Boolean>,
    private val customStart: MutableState<LocalDate>,
    private val customEnd: MutableState<LocalDate>,
    private val showDatePicker: MutableState<Boolean>,
) {
    @Composable
    fun content(lazyItemScope: LazyItemScope) {
        val preset = CacheStatsScreen.getSelectedPreset(selectedPreset)
        val isCustom = CacheStatsScreen.readFlag(isCustomRange)
        val start = CacheStatsScreen.getCustomStart(customStart)
        val end = CacheStatsScreen.getCustomEnd(customEnd)
        CacheStatsScreen.PresetChipRow(
            selectedPreset = preset,
            isCustomRange = isCustom,
            customStart = start,
            customEnd = end,
            onPresetSelected = {
                CacheStatsScreen.applyPreset(selectedPreset, it)
                CacheStatsScreen.applyFlag(isCustomRange, false)
            },
            onCustomClick = {
                CacheStatsScreen.applyShowDatePicker(showDatePicker, true)
            },
        )
    }
}
