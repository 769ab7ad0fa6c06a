/*
 * Shows token usage statistics for a time window chosen either from a row of preset chips or from
 * a date range dialog. StatsScreen owns all of the selection state. A LaunchedEffect keyed on that
 * state asks the repository for a TokenUsageStats, using the preset or the custom dates. The
 * result goes to a summary card with the total and a details card built from StatRow lines. The
 * chip row and the dialog only report choices through callbacks, and StatsScreen applies them.
 * Confirming the dialog sets both dates and the custom flag together, and that change triggers the
 * next load.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Header card showing the total token count on a two-colour gradient. It reads only the stats and
 * colours passed in and keeps no state of its own.
 */
@Composable
private fun TokenStatsCard(stats: TokenUsageStats, colors: ThemeColors) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.primary())
    ) {
        // The gradient Box fills the card, so the card's own primary container colour only sits
        // behind it. The padding comes after the background in the modifier chain, so the gradient
        // also covers the padded area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            colors.primary(),
                            colors.primaryVariant()
                        )
                    )
                )
                .padding(horizontal = 24.dp, vertical = 28.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(Res.string.stats_total_tokens),
                    fontSize = 14.sp,
                    color = Color.White.copy(alpha = 0.9f)
                )
                // The number and its unit are aligned to the bottom. The extra bottom padding on
                // the unit lifts it to sit near the baseline of the much larger 42sp figure.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        text = stats.formatTotal(),
                        fontSize = 42.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    Text(
                        text = "tokens",
                        modifier = Modifier.padding(bottom = 8.dp),
                        fontSize = 14.sp,
                        color = Color.White.copy(alpha = 0.7f)
                    )
                }
                // The request count line appears only when there are records. With zero records,
                // StatsScreen shows its separate empty-state card instead.
                if (stats.recordCount > 0) {
                    Text(
                        text = stringResource(Res.string.stats_request_count, stats.recordCount),
                        fontSize = 12.sp,
                        color = Color.White.copy(alpha = 0.8f)
                    )
                }
            }
        }
    }
}

/**
 * Modal picker for a custom date range. It reports the chosen range through onConfirm as LocalDate
 * values and never changes screen state itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StatsDateRangeDialog(onDismiss: () -> Unit, onConfirm: (LocalDate, LocalDate) -> Unit) {
    val colors = AppTheme.currentTheme()
    // The picker state is remembered inside the dialog, so it is dropped whenever the dialog
    // leaves composition. Each opening therefore starts with nothing selected, not with the last
    // custom range.
    val datePickerState = rememberDateRangePickerState()

    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val startMillis = datePickerState.selectedStartDateMillis
                    val endMillis = datePickerState.selectedEndDateMillis
                    if (startMillis != null && endMillis != null) {
                        // 选中的毫秒值按整天换算为纪元日
                        val start = LocalDate.ofEpochDay(startMillis / 86400000)
                        // Integer division keeps whole days only. For example, 1641600000000 ms
                        // divided by 86400000 gives epoch day 19000, and any leftover milliseconds
                        // within that day are discarded.
                        val end = LocalDate.ofEpochDay(endMillis / 86400000)
                        onConfirm(start, end)
                    }
                }
            ) {
                Text(
                    text = stringResource(Res.string.confirm),
                    color = colors.primary()
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    text = stringResource(Res.string.cancel),
                    color = colors.textSecondary()
                )
            }
        }
    ) {
        // The headline slot is given an empty lambda, and showModeToggle is false. The picker
        // therefore shows only the custom title and the calendar, with no switch to text input.
        DateRangePicker(
            state = datePickerState,
            modifier = Modifier
                .height(500.dp)
                .padding(top = 16.dp),
            title = {
                Text(
                    text = stringResource(Res.string.stats_custom_range),
                    modifier = Modifier.padding(start = 24.dp, end = 12.dp, top = 16.dp)
                )
            },
            headline = {},
            showModeToggle = false,
            colors = DatePickerDefaults.colors(
                containerColor = colors.background(),
                titleContentColor = colors.textPrimary(),
                headlineContentColor = colors.textSecondary(),
                weekdayContentColor = colors.textPrimary(),
                subheadContentColor = colors.textSecondary(),
                yearContentColor = colors.textPrimary(),
                currentYearContentColor = colors.primary(),
                selectedYearContentColor = Color.White,
                selectedYearContainerColor = colors.primary(),
                selectedDayContentColor = Color.White,
                selectedDayContainerColor = colors.primary(),
                todayContentColor = colors.primary(),
                todayDateBorderColor = colors.primary()
            )
        )
    }
}

/**
 * Detail breakdown card. Input, output and cache-read rows always appear. Hit rate, cache write
 * and reasoning rows are added only when their counts are above zero.
 */
@Composable
private fun CacheStatsCard(stats: TokenUsageStats, colors: ThemeColors) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = colors.surface()
        )
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = stringResource(Res.string.stats_details_title),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary()
            )

            // 输入 Token
            StatRow(
                label = stringResource(Res.string.stats_input_tokens),
                value = stats.formatInput(),
                icon = "\uD83D\uDCE5",
                colors = colors
            )

            // 输出 Token
            StatRow(
                label = stringResource(Res.string.stats_output_tokens),
                value = stats.formatOutput(),
                icon = "\uD83D\uDCE4",
                colors = colors
            )

            Divider(
                thickness = 1.dp,
                color = colors.background()
            )

            // 缓存命中
            StatRow(
                label = stringResource(Res.string.stats_cache_read_tokens),
                value = stats.formatCacheRead(),
                icon = "\uD83D\uDDC4\uFE0F",
                colors = colors
            )

            // 缓存命中率
            if (stats.cacheRead > 0) {
                // The label is a literal string rather than a string resource. The value is
                // cacheHitRate() with a percent sign appended.
                StatRow(
                    label = "缓存命中率",
                    value = "${stats.cacheHitRate()}%",
                    icon = "\uD83D\uDCC8",
                    colors = colors
                )
            }

            // 缓存写入
            if (stats.cacheWrite > 0) {
                StatRow(
                    label = stringResource(Res.string.stats_cache_write_tokens),
                    value = stats.formatCacheWrite(),
                    icon = "\uD83D\uDCBE",
                    colors = colors
                )
            }

            // 推理 Token
            if (stats.reasoningTokens > 0) {
                // Reasoning tokens have no dedicated formatter, so the general formatCount is
                // applied to the raw field.
                StatRow(
                    label = stringResource(Res.string.stats_reasoning_tokens),
                    value = stats.formatCount(stats.reasoningTokens),
                    icon = "\uD83E\uDDE0",
                    colors = colors
                )
            }
        }
    }
}

/**
 * One label/value line. The icon and label are grouped on the left, and SpaceBetween pushes the
 * value to the right edge.
 */
@Composable
private fun StatRow(label: String, value: String, icon: String, colors: ThemeColors) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = icon, fontSize = 20.sp)
            Text(text = label, fontSize = 15.sp, color = colors.textSecondary())
        }
        // maxLines = 1 keeps a long formatted number on a single line, so it cannot wrap below the
        // label group.
        Text(
            text = value,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            color = colors.textPrimary(),
            maxLines = 1
        )
    }
}

/**
 * Time range selector. It shows one chip per CacheStatsPreset plus a button that asks for the
 * custom range dialog, and it only raises callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PresetChipRow(
    selectedPreset: CacheStatsPreset,
    isCustomRange: Boolean,
    startDate: LocalDate?,
    endDate: LocalDate?,
    onPresetSelected: (CacheStatsPreset) -> Unit,
    onCustomDateClick: () -> Unit
) {
    val colors = AppTheme.currentTheme()
    // The scroll state is remembered, so the chip row keeps its horizontal offset across
    // recompositions.
    val scrollState = rememberScrollState()

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = stringResource(Res.string.stats_time_range),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = colors.textSecondary()
        )

        // 预设 Chip 行(横向滚动)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // values() gives the chips in enum declaration order, so reordering the enum reorders
            // the chips.
            CacheStatsPreset.values().forEach { preset ->
                val isEnglish = LocalConfiguration.current.locale.language == "en"
                // A chip counts as selected only if it matches selectedPreset and no custom range
                // is active. While a custom range is shown, no chip is highlighted, even though
                // selectedPreset keeps its old value.
                FilterChip(
                    selected = selectedPreset == preset && !isCustomRange,
                    onClick = { onPresetSelected(preset) },
                    label = {
                        Text(
                            text = if (isEnglish) {
                                preset.englishLabel()
                            } else {
                                preset.otherLabel()
                            },
                            fontSize = 13.sp,
                            maxLines = 1
                        )
                    },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = colors.surface(),
                        labelColor = colors.textSecondary(),
                        selectedContainerColor = colors.primary(),
                        selectedLabelColor = Color.White
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = selectedPreset == preset && !isCustomRange,
                        borderColor = colors.surface(),
                        selectedBorderColor = colors.primary()
                    )
                )
            }
        }

        // 自定义日期按钮
        OutlinedButton(
            onClick = onCustomDateClick,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = if (isCustomRange) colors.primary().copy(alpha = 0.1f) else Color.Transparent,
                contentColor = if (isCustomRange) colors.primary() else colors.textSecondary()
            ),
            border = BorderStroke(1.dp, if (isCustomRange) colors.primary() else colors.surface())
        ) {
            // The icon's contentDescription is null, which leaves the button's text as the only
            // description.
            Icon(
                imageVector = Icons.Default.DateRange,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The date text is shown only when the custom flag is set and both dates exist. After
            // the user goes back to a preset, the stored dates remain, but the button shows the
            // plain caption again.
            if (isCustomRange && startDate != null && endDate != null) {
                // The pattern has no year, so a range crossing a year boundary shows only month
                // and day for each end.
                val fmt = DateTimeFormatter.ofPattern("MM-dd")
                Text(
                    text = stringResource(Res.string.stats_custom_range_value, startDate.format(fmt), endDate.format(fmt)),
                    fontSize = 14.sp,
                    maxLines = 1
                )
            } else {
                Text(
                    text = stringResource(Res.string.stats_custom_range),
                    fontSize = 14.sp
                )
            }
        }
    }
}

/**
 * Entry composable for the statistics screen. It holds the selection state, loads stats whenever
 * the selection changes and lays out the cards. onBack is called only from the back button.
 */
@Composable
fun StatsScreen(repository: TokenUsageRepository, onBack: () -> Unit) {
    val colors = AppTheme.currentTheme()
    // Opens on TODAY with no custom range, so the first load asks for preset stats.
    var selectedPreset by remember { mutableStateOf(CacheStatsPreset.TODAY) }
    // A placeholder with every count at zero is shown until the first load assigns real stats. A
    // recordCount of zero there means the empty-state card is visible until then.
    var stats by remember { mutableStateOf(TokenUsageStats(0, 0, 0, 0, 0, 0, 0)) }
    var showDatePicker by remember { mutableStateOf(false) }
    var customStartDate by remember { mutableStateOf<LocalDate?>(null) }
    var customEndDate by remember { mutableStateOf<LocalDate?>(null) }
    // This flag decides whether the custom dates are used at all. Leaving it false keeps any
    // stored dates but ignores them.
    var isCustomRange by remember { mutableStateOf(false) }

    /**
     * 数据加载:响应 preset 或自定义日期变化,从 repository 获取统计
     */
    LaunchedEffect(selectedPreset, customStartDate, customEndDate, isCustomRange) {
        // isCustomRange is read here and is also a key of the effect. The block re-runs when
        // the preset, the flag or one of the custom dates changes. If the flag is set but
        // either date is still null, it falls back to the preset stats.
        stats = if (isCustomRange && customStartDate != null && customEndDate != null) {
            // The dates are delegated state properties, so Kotlin cannot smart-cast them after the
            // null check. The non-null assertions are needed even though the condition just tested
            // for null.
            repository.getRangeStats(customStartDate!!, customEndDate!!)
        } else {
            // This branch also covers a set flag with a missing date, so the load never receives a
            // null date.
            repository.getPresetStats(selectedPreset)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background()),
        verticalArrangement = Arrangement.Top
    ) {
        // === 顶部栏:返回按钮 + 标题 ===
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The clip comes before background and clickable in the chain, so both the fill and
            // the touch feedback follow the rounded 12dp corners.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.surface())
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(Res.string.back),
                    modifier = Modifier.size(22.dp),
                    tint = colors.textPrimary()
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.Top) {
                Text(
                    text = stringResource(Res.string.stats_title),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.textPrimary()
                )
                Text(
                    text = stringResource(Res.string.stats_subtitle),
                    fontSize = 13.sp,
                    color = colors.textSecondary()
                )
            }
        }

        // === 内容区:LazyColumn 包裹全部内容 ===
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.background())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The whole content is split into separate lazy items, so each card is its own item in
            // the list.
            item {
                // Picking a chip sets the preset and clears the custom flag in the same callback,
                // so the effect loads preset stats. Tapping the chip that is already selected
                // still returns the screen from a custom range to that preset.
                PresetChipRow(
                    selectedPreset = selectedPreset,
                    isCustomRange = isCustomRange,
                    startDate = customStartDate,
                    endDate = customEndDate,
                    onPresetSelected = { newPreset ->
                        selectedPreset = newPreset
                        isCustomRange = false
                    },
                    onCustomDateClick = {
                        showDatePicker = true
                    }
                )
            }
            item {
                TokenStatsCard(stats = stats, colors = colors)
            }
            item {
                CacheStatsCard(stats = stats, colors = colors)
            }
            // 没有任何请求记录时显示空状态
            if (stats.recordCount == 0) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = colors.surface())
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 48.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "\uD83D\uDCCA",
                                fontSize = 48.sp
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = stringResource(Res.string.stats_empty),
                                fontSize = 14.sp,
                                color = colors.textSecondary()
                            )
                        }
                    }
                }
            }
            // Extra gap before the footer, added on top of the list's 16dp item spacing.
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }
            item {
                Text(
                    text = stringResource(Res.string.stats_footer),
                    fontSize = 11.sp,
                    color = colors.textSecondary(),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    // === 日期范围选择对话框 ===
    if (showDatePicker) {
        // Confirming stores both dates, sets the custom flag and closes the dialog in one
        // callback. Changing these keys starts the stats effect again with the new range.
        StatsDateRangeDialog(
            onDismiss = { showDatePicker = false },
            onConfirm = { start, end ->
                customStartDate = start
                customEndDate = end
                isCustomRange = true
                showDatePicker = false
            }
        )
    }
}

/** The chip texts of the presets: English, and Chinese for every other language. */
private fun CacheStatsPreset.englishLabel(): String = label

/**
 * The when covers every enum constant with no else branch. Adding a constant to CacheStatsPreset
 * will not compile until a label for it is added here.
 */
private fun CacheStatsPreset.otherLabel(): String = when (this) {
    CacheStatsPreset.TODAY -> "今天"
    CacheStatsPreset.LAST_3_DAYS -> "近 3 天"
    CacheStatsPreset.LAST_7_DAYS -> "近 7 天"
    CacheStatsPreset.LAST_30_DAYS -> "近 30 天"
    CacheStatsPreset.ALL_TIME -> "全部"
}
