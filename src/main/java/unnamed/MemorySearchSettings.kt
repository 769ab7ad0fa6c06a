/*
 * Renders a scrollable settings screen for memory search tuning and persists each change through
 * ConfigManager.INSTANCE under keys in the agents.defaults.memorySearch namespace. Sliders pass
 * whole-number positions to the update functions. Each update function writes the config value
 * first, then mirrors it into a Compose MutableState, and finally reports it through a toast
 * callback. Each on-screen value lives in state seeded from SearchDefaults and keyed on a reset
 * counter, so bumping the counter after writing the default set makes the screen reseed every
 * field. Small getter and setter helpers wrap the MutableState reads and writes.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreTime
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stores the slider position unchanged as topK, then updates the shown state and toasts the
 * snackbar prefix followed by the value, for example "... topK = 7".
 */
fun updateTopK(showOk: (String) -> Unit, snackbar: String, initialTopK: MutableState<Int>, i: Int) {
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.topK",
        i
    )
    // The state is only updated after the config write, so if ConfigManager.set throws, the screen
    // keeps showing the old value and no toast appears.
    setTopK(initialTopK, i)
    showOk("$snackbar topK = $i")
}
/**
 * Converts a 0..100 slider position into a fraction before persisting it, so position 35 is saved
 * as 0.35f and announced with two decimals as "0.35".
 */
fun updateMinScore(showOk: (String) -> Unit, snackbar: String, initialMinScore: MutableState<Float>, i: Int) {
    val f = i / 100f
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.minScore",
        f
    )
    setMinScore(initialMinScore, f)
    showOk(
        "$snackbar minScore = ${
            String.format(
                "%.2f",
                f
            )
        }"
    )
}
/**
 * Uses the same scaling as updateMinScore, this time for mmrLambda: position 70 becomes 0.7f and
 * is shown as "0.70".
 */
fun updateMmrLambda(showOk: (String) -> Unit, snackbar: String, initialMmrLambda: MutableState<Float>, i: Int) {
    val f = i / 100f
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.mmrLambda",
        f
    )
    setMmrLambda(initialMmrLambda, f)
    showOk(
        "$snackbar mmrLambda = ${
            String.format(
                "%.2f",
                f
            )
        }"
    )
}
/**
 * Generic Boolean state accessors, used for the temporal decay switch's local state.
 */
fun getBooleanValue(state: MutableState<Boolean>): Boolean { return state.value }
fun setBooleanValue(state: MutableState<Boolean>, v: Boolean) { state.value = v }
/**
 * Persists halfLifeDays as the whole number of days chosen on the slider, which the screen limits
 * to 1..180.
 */
fun updateHalfLife(showOk: (String) -> Unit, snackbar: String, initialHalfLife: MutableState<Int>, i: Int) {
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.halfLifeDays",
        i
    )
    setHalfLife(initialHalfLife, i)
    showOk("$snackbar halfLifeDays = $i")
}
/**
 * Writes the fixed default set (topK 5, minScore 0.35, mmrLambda 0.7, temporal decay on, half-life
 * 30 days) without touching any on-screen value state directly.
 */
fun resetToDefaults(showOk: (String) -> Unit, resetTrigger: MutableState<Int>) {
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.topK",
        5
    )
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.minScore",
        0.35f
    )
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.mmrLambda",
        0.7f
    )
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.temporalDecayEnabled",
        true
    )
    ConfigManager.INSTANCE.set(
        "agents.defaults.memorySearch.halfLifeDays",
        30
    )
    // Incrementing the counter changes the key of every remember(currentReset) in
    // MemorySearchContent, so the next composition rebuilds those states from SearchDefaults.
    // Without it the controls would keep showing the pre-reset values.
    setResetCounter(resetTrigger, getResetCounter(resetTrigger) + 1)
    showOk("已恢复默认值")
}
/**
 * MemorySearchContent passes this as the showOk callback to each update helper and to
 * resetToDefaults.
 */
fun showToast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
/**
 * Accessors for the reset counter; reading it during composition is what lets the screen react
 * when it changes.
 */
fun getResetCounter(state: MutableState<Int>): Int { return state.value }
fun setResetCounter(state: MutableState<Int>, v: Int) { state.value = v }
/**
 * Builds the settings page: a header row whose tile calls onBack, then the parameter cards and a
 * reset button inside one vertically scrolling column.
 */
@Composable
fun MemorySearchContent(onBack: () -> Unit) {
    val ry = AppTheme.currentTheme()
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val icons = Icons.Default

    // The system bar paddings are applied outside the scroll modifier, so the scrolled content
    // stays clear of the status and navigation bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ry.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(scrollState)
    ) {
        Spacer(modifier = Modifier.height(12.dp))

        // 标题栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This 40dp rounded tile acts as the back button, and the whole tile is clickable, not
            // just the icon.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(ry.surface)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                Icon(icons.ArrowBack, contentDescription = "back",
                    modifier = Modifier.size(22.dp), tint = ry.text)
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text("记忆检索设置", color = ry.text, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                Text("BM25 参数", color = ry.subtext, fontSize = 12.sp)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        Column(modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // ── 可调节参数 ──
            val resetTrigger = remember { mutableStateOf(0) }
            // The counter read here keys the five states below. resetTrigger itself is not keyed,
            // so it survives resets and keeps counting.
            val currentReset = getResetCounter(resetTrigger)
            // Each remember(currentReset) block keeps its state across recompositions but discards
            // it and calls SearchDefaults again whenever the counter changes. The half-life
            // default goes through toInt() to match the integer slider.
            val initialTopK = remember(currentReset) { mutableStateOf(SearchDefaults.defaultTopK()) }
            val initialMinScore = remember(currentReset) { mutableStateOf(SearchDefaults.defaultMinScore()) }
            val initialMmrLambda = remember(currentReset) { mutableStateOf(SearchDefaults.defaultMmrLambda()) }
            val initialTemporalDecay = remember(currentReset) { mutableStateOf(SearchDefaults.defaultTemporalEnabled()) }
            val initialHalfLife = remember(currentReset) { mutableStateOf(SearchDefaults.defaultHalfLifeDays().toInt()) }

            SectionTitle("检索参数")

            // The topK slider runs from 1 to 20. On release, its lambda routes the position
            // through updateTopK with the saved prefix.
            SliderSetting(
                title = "每次返回条数", value = getTopK(initialTopK), min = 1, max = 20, suffix = " 条",
                onChange = { updateTopK(
                    { showToast(context, it) },
                    "已保存",
                    initialTopK,
                    it
                ) }
            )

            // Floats are shown on integer sliders by scaling by 100 and clamping to 0..100, so 0.5
            // becomes 50. updateMinScore divides by 100 again on release.
            val minScoreInt = (getMinScore(initialMinScore) * 100).toInt().coerceIn(0, 100)
            SliderSetting(
                title = "最低分数阈值 (minScore)", value = minScoreInt, min = 0, max = 100, suffix = "",
                onChange = { updateMinScore(
                    { showToast(context, it) },
                    "已保存",
                    initialMinScore,
                    it
                ) }
            )

            // mmrLambda uses the same scaling, and the clamp means a stored 1.3 would still
            // display as 100.
            val mmrLambdaInt = (getMmrLambda(initialMmrLambda) * 100).toInt().coerceIn(0, 100)
            SliderSetting(
                title = "多样性强弱 (mmrLambda)", value = mmrLambdaInt, min = 0, max = 100, suffix = "",
                onChange = { updateMmrLambda(
                    { showToast(context, it) },
                    "已保存",
                    initialMmrLambda,
                    it
                ) }
            )

            // Local switch state keyed on the flag value read from initialTemporalDecay, so it is
            // rebuilt whenever that value changes.
            var temporalDecayEnabled = remember(getTemporalDecayEnabled(initialTemporalDecay)) { mutableStateOf(getTemporalDecayEnabled(
                initialTemporalDecay
            )) }
            // The icon tint follows the switch: accent when on, muted when off. Toggling sets both
            // the local and the seeded state, persists temporalDecayEnabled, then toasts a message
            // that depends on the new value. Unlike the sliders, this path sets state before the
            // config write.
            SettingCard(
                icon = icons.MoreTime, iconTint = if (getBooleanValue(temporalDecayEnabled)) ry.accent else ry.muted,
                title = "启用时间衰减",
                subtitle = "关闭后老记忆与新记忆同等权重",
                trailing = {
                    Switch(checked = getBooleanValue(temporalDecayEnabled), onCheckedChange = {
                        setBooleanValue(temporalDecayEnabled, it); setFlagValue(initialTemporalDecay,it);
                        ConfigManager.INSTANCE.set("agents.defaults.memorySearch.temporalDecayEnabled", it)
                        showToast(context, "时间衰减已" + if (it) "开启" else "关闭")
                    })
                }
            )

            // The half-life slider spans 1..180 days, and the position is saved as-is.
            SliderSetting(
                title = "半衰期（天）", value = getHalfLife(initialHalfLife), min = 1, max = 180, suffix = " 天",
                onChange = { updateHalfLife(
                    { showToast(context, it) },
                    "已保存",
                    initialHalfLife,
                    it
                ) }
            )

            // ── 恢复默认 ──
            Spacer(modifier = Modifier.height(8.dp))
            // resetToDefaults writes the defaults, bumps resetTrigger and then shows its toast, in
            // that order.
            TextButton(
                onClick = { resetToDefaults(
                    { showToast(context, it) },
                    resetTrigger
                ) },
                modifier = Modifier.fillMaxWidth()
            ) { Text("恢复默认值", color = ry.accent) }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

// ════════════════════════════════════════════════
// 通用组件
// ════════════════════════════════════════════════

@Composable
fun SectionTitle(text: String) {
    // Section header made of a 3x14dp accent bar followed by the title in the subtext color.
    val ry = AppTheme.currentTheme()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.width(3.dp).height(14.dp).clip(RoundedCornerShape(2.dp)).background(ry.accent))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text, color = ry.subtext, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
    }
}

/**
 * Card row with a fixed 40dp icon slot, a weighted text column and caller-supplied trailing
 * content, such as a switch.
 */
@Composable
fun SettingCard(icon: ImageVector, iconTint: Color, title: String, subtitle: String? = null,
                         trailing: @Composable () -> Unit) {
    val ry = AppTheme.currentTheme()
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = ry.surface)) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = iconTint)
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) lets the text take the remaining width, so the trailing content stays at
            // the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = ry.text)
                // A null subtitle skips both the text and its 2dp spacer, so title-only cards get
                // no extra gap.
                if (subtitle != null) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(subtitle, fontSize = 12.sp, color = ry.subtext, lineHeight = 16.sp)
                }
            }
            trailing()
        }
    }
}

/**
 * Integer slider that previews drag positions locally and calls onChange only when a drag ends,
 * not on every movement.
 */
@Composable
fun SliderSetting(title: String, value: Int, min: Int, max: Int, suffix: String, onChange: (Int) -> Unit) {
    val ry = AppTheme.currentTheme()
    val bestValue = value.toFloat()
    // Holds the in-progress drag position, where null means not dragging. It is keyed on value, so
    // a new value from the caller discards any stale drag position.
    val draggingValue = remember(value) { mutableStateOf<Float?>(null) }
    // While dragging, the drag position is shown; otherwise the caller's value is shown. The label
    // truncates it, so 7.8 displays as 7.
    val displayValue = getDraggingValue(draggingValue) ?: bestValue
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = ry.surface)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, modifier = Modifier.weight(1f), color = ry.text, fontSize = 14.sp)
                Text("${displayValue.toInt()}$suffix", color = ry.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(modifier = Modifier.height(4.dp))
            // On release, the drag position is truncated (7.8 becomes 7), cleared back to null and
            // then reported. If no drag value was recorded, the current value is reported
            // unchanged.
            Slider(value = displayValue, onValueChange = { setDraggingValue(draggingValue,it) },
                onValueChangeFinished = {
                    val finalValue = (getDraggingValue(draggingValue) ?: bestValue).toInt()
                    setDraggingValue(draggingValue, null)
                    onChange(finalValue)
                },
                valueRange = min.toFloat()..max.toFloat())
        }
    }
}
/**
 * Accessors for SliderSetting's nullable drag state.
 */
fun getDraggingValue(state: MutableState<Float?>): Float? { return state.value }
fun setDraggingValue(state: MutableState<Float?>, v: Float?) { state.value = v }
/**
 * Thin accessors for the per-field states in MemorySearchContent. A read during composition
 * subscribes that composition to later changes of the state.
 */
fun getTopK(state: MutableState<Int>): Int { return state.value }
fun setTopK(state: MutableState<Int>, v: Int) { state.value = v }
fun getMinScore(state: MutableState<Float>): Float { return state.value }
fun setMinScore(state: MutableState<Float>, v: Float) { state.value = v }
fun getMmrLambda(state: MutableState<Float>): Float { return state.value }
fun setMmrLambda(state: MutableState<Float>, v: Float) { state.value = v }
fun getTemporalDecayEnabled(state: MutableState<Boolean>): Boolean { return state.value }
/**
 * setFlagValue is the Boolean setter paired with getTemporalDecayEnabled for the seeded temporal
 * decay state.
 */
fun setFlagValue(state: MutableState<Boolean>, v: Boolean) { state.value = v }
fun getHalfLife(state: MutableState<Int>): Int { return state.value }
fun setHalfLife(state: MutableState<Int>, v: Int) { state.value = v }
