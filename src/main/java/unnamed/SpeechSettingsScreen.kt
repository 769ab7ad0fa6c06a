/*
 * Renders a settings screen for wake listening and offline speech recognition, backed by one
 * remembered WakeSettings object that every control writes directly. Each handler writes a
 * property and then calls refresh(), which bumps a counter held in Compose state so the screen
 * recomposes and reads every value from prefs again; the same counter keys the model status state
 * and its polling effect. Some changes are also forwarded outside the screen: wake toggles and
 * phrase saves go to WakeForegroundService, while preset picks and the VAD speech slider reach a
 * running SherpaSpeechProvider through applyRuntimeConfig. Model download state is collected from
 * SpeechModelManager flows, and the small private composables at the end draw section titles,
 * preset chip labels and labelled sliders.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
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
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavio.api.speech.SherpaSpeechProvider
import com.fensavio.api.speech.SpeechModelManager
import com.fensavio.api.speech.SpeechServiceFactory
import com.fensavio.wake.WakeForegroundService
import com.fensavio.wake.WakeSettings
import kotlinx.coroutines.delay

/**
 * 语音识别设置页：直接读写 [WakeSettings]，分区展示唤醒、模型、灵敏度、回声消除和语音通话窗口设置。
 */

// 包级别：把当前 prefs 推到运行中的语音识别器（runtime 更新）
private fun pushSpeechConfig(context: Context, prefs: WakeSettings) {
    // Any exception from the lookup or the push is swallowed, so callers such as the preset chips
    // still go on to refresh and show their toast.
    try {
        // The factory is given the application context; if the returned service is not a
        // SherpaSpeechProvider, nothing is pushed and the new values stay only in prefs.
        val svc = SpeechServiceFactory.INSTANCE.getInstance(context.applicationContext)
        if (svc is SherpaSpeechProvider) {
            // Passes the three endpoint rules, both VAD thresholds and both AEC fields in that
            // order, followed by a fixed -1 argument.
            svc.applyRuntimeConfig(
                prefs.endpointRule1,
                prefs.endpointRule2,
                prefs.endpointRule3,
                prefs.vadSpeechThreshold,
                prefs.vadSilenceThreshold,
                prefs.aecEnabled,
                prefs.aecLevel,
                -1
            )
        }
    } catch (_: Exception) {
    }
}

/**
 * Opts in to the Material3 APIs marked experimental that this screen uses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpeechSettingsRestart(onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered for the life of this composition, so every handler writes to the same instance,
    // while the reads below run again on each recomposition.
    val prefs = remember { WakeSettings.from(context) }
    val scope = rememberCoroutineScope()

    // 触发 recomposition：每次 prefs 改了调用 refresh++
    val refreshTick = remember { mutableStateOf(0) }
    // refreshTick.value is read during composition, so incrementing it (for example 3 to 4)
    // recomposes the screen, recreates the model state holders keyed on it and restarts the
    // polling effect.
    fun refresh() { refreshTick.value++ }

    // 当前设置快照
    val wakeEnabled = prefs.wakeEnabled
    // These are plain reads, not observed state, so a prefs write shows on screen only after
    // refresh() forces a recomposition; that is why every handler ends by calling it.
    val wakePhrase = prefs.wakePhrase
    val wakePhraseRegex = prefs.wakePhraseRegex
    val wakeVolumeThreshold = prefs.wakeVolumeThreshold
    val vadSpeechThreshold = prefs.vadSpeechThreshold
    val vadSilenceThreshold = prefs.vadSilenceThreshold
    val endpointRule1 = prefs.endpointRule1
    val endpointRule2 = prefs.endpointRule2
    val endpointRule3 = prefs.endpointRule3
    val partialSilenceTimeoutMs = prefs.partialSilenceTimeoutMs
    val maxRecordMs = prefs.maxRecordMs
    val idleExitSeconds = prefs.idleExitSeconds
    val multiTurnEnabled = prefs.multiTurnEnabled
    val aecEnabled = prefs.aecEnabled
    val aecLevel = prefs.aecLevel

    // 唤醒词编辑 dialog
    val showWakePhraseDialog = remember { mutableStateOf(false) }

    // Model 下载状态
    val isDownloading by SpeechModelManager.isDownloadingFlow.collectAsState()
    // The progress is treated as a 0..1 fraction: it is multiplied by 100 for the label and is
    // shown only while isDownloading is true.
    val downloadProgress by SpeechModelManager.downloadProgressFlow.collectAsState()
    // Keyed on the tick, so each refresh creates a fresh holder seeded by a synchronous readiness
    // check; the restarted polling loop then writes into that same new holder.
    val modelReady = remember(refreshTick.value) { mutableStateOf(SpeechModelManager.isModelReady(context)) }
    // Seeded in the same way; the raw size is never shown directly, only through
    // SpeechModelManager.formatSize.
    val modelSize = remember(refreshTick.value) { mutableStateOf(SpeechModelManager.getModelSize(context)) }

    // 实时同步 model 状态
    LaunchedEffect(refreshTick.value) {
        // Polls the model state every 800 ms while the screen stays composed. Keyed on the tick, so
        // the loop restarts with the current state objects after each refresh(), and the loop is
        // cancelled at delay() once the screen leaves.
        while (true) {
            modelReady.value = SpeechModelManager.isModelReady(context)
            modelSize.value = SpeechModelManager.getModelSize(context)
            delay(800)
        }
    }

    // dialog
    if (showWakePhraseDialog.value) {
        // Lives only while the dialog is shown, so each opening starts from the saved phrase, and
        // text typed before Cancel or dismissal is dropped.
        val phraseInput = remember { mutableStateOf(wakePhrase) }
        AlertDialog(
            onDismissRequest = { showWakePhraseDialog.value = false },
            title = { Text("唤醒词") },
            text = {
                Column {
                    // A single-line field; the value is stored exactly as typed, with no trimming
                    // or check for emptiness.
                    OutlinedTextField(
                        value = phraseInput.value,
                        onValueChange = { phraseInput.value = it },
                        label = { Text("唤醒词") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Writes wakePhraseRegex as soon as it is toggled, apart from the Save and
                        // Cancel buttons. Its checked state comes from the snapshot, so it moves
                        // only after refresh() recomposes.
                        Switch(
                            checked = wakePhraseRegex,
                            onCheckedChange = { on ->
                                prefs.wakePhraseRegex = on
                                refresh()
                            }
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("使用正则匹配", fontSize = 13.sp)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    prefs.wakePhrase = phraseInput.value
                    // The wake service restarts listening with the new phrase and settings.
                    WakeForegroundService.refresh(context)
                    refresh()
                    showWakePhraseDialog.value = false
                    Toast.makeText(context, "唤醒词已更新", Toast.LENGTH_SHORT).show()
                }) { Text("保存") }
            },
            dismissButton = {
                TextButton(onClick = { showWakePhraseDialog.value = false }) { Text("取消") }
            }
        )
    }

    // A custom palette supplies accent, text and surface colours, while the page background, error
    // text, section titles and slider labels use MaterialTheme colours.
    val colors = AppTheme.currentTheme
    // Status and navigation bar padding keep the header and the last section clear of the system
    // bars.
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .statusBarsPadding().navigationBarsPadding()
    ) {
        // 头部：返回按钮 + 标题
        Spacer(Modifier.height(12.dp))
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 40 dp rounded tile that calls onBack when tapped; this screen does no navigation
            // of its own.
            Box(
                Modifier.size(40.dp).clip(RoundedCornerShape(12.dp))
                    .background(colors.surfaceVariant).clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.ArrowBack, contentDescription = "返回",
                    modifier = Modifier.size(22.dp), tint = colors.textPrimary
                )
            }
            Spacer(Modifier.width(12.dp))
            Text(
                text = "语音识别", color = colors.textPrimary,
                fontSize = 22.sp, fontWeight = FontWeight.Bold
            )
        }

        // 滚动长页
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // ── 分区 1：唤醒监听主开关 ──
            SpeechSectionTitle("1. 唤醒监听")
            // Section 1: the main wake switch plus the phrase row that opens the edit dialog.
            OutlinedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The tint follows wakeEnabled, giving the accent colour when enabled and
                        // the tertiary colour when disabled.
                        Icon(
                            Icons.Default.GraphicEq, contentDescription = null,
                            modifier = Modifier.size(26.dp),
                            tint = if (wakeEnabled) colors.accent else colors.textTertiary
                        )
                        Spacer(Modifier.width(16.dp))
                        Column(Modifier.weight(1f)) {
                            Text("后台语音唤醒", color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                            // One line of text: the current phrase when wake is enabled, otherwise
                            // a hint that it must be turned on from the notification.
                            Text(
                                if (wakeEnabled) "说「${wakePhrase}」唤醒"
                                else "关闭后只能在通知栏手动开启",
                                color = colors.textSecondary, fontSize = 12.sp, maxLines = 1
                            )
                        }
                        // prefs.wakeEnabled is written before WakeForegroundService.refresh is
                        // called, so the service is notified only after the new value is stored.
                        // Both branches send that refresh, and only turning it on adds a later
                        // start request.
                        Switch(
                            checked = wakeEnabled,
                            onCheckedChange = { on ->
                                prefs.wakeEnabled = on
                                if (on) {
                                    WakeForegroundService.refresh(context)
                                    // The start is posted 300 ms later on the main looper and is
                                    // not tied to this composition, so it still fires if the
                                    // screen is left in the meantime; refresh() above runs
                                    // immediately.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        WakeForegroundService.sendStart(context, true)
                                    }, 300)
                                } else {
                                    // Turning it off only sends the refresh; no explicit stop call
                                    // is made here.
                                    WakeForegroundService.refresh(context)
                                }
                                refresh()
                            }
                        )
                    }
                    Divider(Modifier.padding(vertical = 12.dp), color = Color.Gray.copy(alpha = 0.2f))
                    // Tapping opens the phrase dialog only while wake is enabled; the icon tint
                    // dims to match when it is disabled.
                    Row(
                        Modifier.fillMaxWidth()
                            .clickable(enabled = wakeEnabled) { showWakePhraseDialog.value = true }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.Edit, contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (wakeEnabled) colors.textSecondary else colors.textTertiary
                        )
                        Spacer(Modifier.width(16.dp))
                        Column(Modifier.weight(1f)) {
                            Text("唤醒词", color = colors.textPrimary, fontSize = 14.sp)
                            // Shows the saved phrase as a raw string, even when regex matching is
                            // on.
                            Text(wakePhrase, color = colors.textSecondary, fontSize = 12.sp)
                        }
                        // A decorative arrow; it has no click handler of its own.
                        Icon(
                            Icons.Default.KeyboardArrowDown, contentDescription = null,
                            tint = colors.textTertiary
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // ── 分区 2：语音识别模型 ──
            SpeechSectionTitle("2. 语音识别模型")
            // Section 2: model readiness, the space used and a single button that starts or
            // cancels the download.
            OutlinedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                if (modelReady.value) "✓ 模型已就绪" else "✗ 模型未下载",
                                color = if (modelReady.value) colors.accent else MaterialTheme.colorScheme.error,
                                fontSize = 15.sp, fontWeight = FontWeight.Medium
                            )
                            Text(
                                "已占用空间: ${SpeechModelManager.formatSize(modelSize.value)}",
                                color = colors.textSecondary, fontSize = 12.sp
                            )
                        }
                        // The action and the label both follow the collected isDownloading value,
                        // so the same button cancels a running download or starts a new one.
                        Button(
                            onClick = {
                                if (isDownloading) {
                                    SpeechModelManager.cancelDownload(context)
                                    Toast.makeText(context, "已取消下载", Toast.LENGTH_SHORT).show()
                                } else {
                                    SpeechModelManager.startDownload(context)
                                    // The approximate size in the toast is fixed text and is not
                                    // read from the download.
                                    Toast.makeText(context, "开始下载（约 90MB）", Toast.LENGTH_SHORT).show()
                                }
                            }
                        ) {
                            Text(if (isDownloading) "取消下载" else "下载模型")
                        }
                    }
                    // Example: a progress of 0.437 becomes 43.7, and toInt truncates it to the
                    // label "43%".
                    if (isDownloading) {
                        Spacer(Modifier.height(12.dp))
                        // Uses the overload that takes a Float progress value directly, recomposed
                        // whenever the flow emits.
                        LinearProgressIndicator(
                            progress = downloadProgress,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(Modifier.height(4.dp))
                        Text("下载进度: ${(downloadProgress * 100).toInt()}%", color = colors.textSecondary, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    // Static description of the offline model; nothing here is checked against the
                    // files on disk.
                    Text(
                        "使用本地离线模型 sherpa-ncnn-zipformer 中英双语，无需联网，断网也能识别",
                        color = colors.textTertiary, fontSize = 11.sp
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // ── 分区 3：灵敏度预设（一键套餐）──
            SpeechSectionTitle("3. 灵敏度预设")
            // Section 3: one chip per preset, which fills in a whole group of parameters at once.
            OutlinedCard(Modifier.fillMaxWidth()) {
                Row(
                    Modifier.fillMaxWidth().padding(8.dp).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // One chip per LabelSource constant, in declaration order; horizontal
                    // scrolling lets the row grow wider than the card.
                    for (preset in WakeSettings.LabelSource.values()) {
                        // Chips are never drawn as selected and act as one-shot buttons: apply the
                        // preset to prefs, push the config to the recognizer, refresh, then show a
                        // toast.
                        FilterChip(
                            selected = false,
                            onClick = {
                                prefs.applyPreset(preset)
                                pushSpeechConfig(context, prefs)
                                refresh()
                                Toast.makeText(context, "已应用「${preset.label}」预设", Toast.LENGTH_SHORT).show()
                            },
                            label = { FilterLabel(preset) }
                        )
                    }
                }
                // Spaces the chip row from the hint text that follows.
                Spacer(Modifier.height(8.dp))
                Text(
                    "点一下预设档位自动填一组参数，也可以下面自己微调",
                    color = colors.textTertiary, fontSize = 11.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }

            Spacer(Modifier.height(16.dp))

            // ── 分区 4：VAD 高级参数（Slider 滑块）──
            SpeechSectionTitle("4. 灵敏度参数（高级）")
            // Section 4: continuous sliders for VAD thresholds, endpoint rules and recording
            // limits.
            OutlinedCard(Modifier.fillMaxWidth()) {
                // Slider values are stored exactly as the slider emits them. Example: a partial
                // timeout of 1234.6 is stored as 1234 ms by toLong, and a max record of 12.4 s
                // becomes 12400 ms; reading back, 12400 / 1000f gives 12.4, which "%.0f s" shows
                // as "12 s". Of these sliders, only the speech threshold is forwarded to the
                // running recognizer.
                Column(Modifier.padding(16.dp)) {
                    // VAD 语音阈值：改动后立即同步到运行中的识别器
                    sliderSetting(
                        label = "VAD 语音触发阈值",
                        value = vadSpeechThreshold,
                        range = 0.1f..0.95f,
                        format = { "%.2f".format(it) },
                        onChange = {
                            prefs.vadSpeechThreshold = it
                            val service = SpeechServiceFactory.INSTANCE.getInstance(context)
                            if (service is SherpaSpeechProvider) {
                                // Sends the value being dragged directly, together with the stored
                                // endpoint rules and silence threshold; the AEC fields are not
                                // part of this call.
                                service.applyRuntimeConfig(
                                    prefs.endpointRule1,
                                    prefs.endpointRule2,
                                    prefs.endpointRule3,
                                    it,
                                    prefs.vadSilenceThreshold
                                )
                            }
                            refresh()
                        }
                    )
                    // VAD 静默阈值
                    sliderSetting(
                        label = "VAD 静默触发阈值",
                        value = vadSilenceThreshold,
                        range = 0.1f..0.95f,
                        format = { "%.2f".format(it) },
                        onChange = {
                            prefs.vadSilenceThreshold = it; refresh()
                        }
                    )
                    // 端点规则 1（长句静默）
                    sliderSetting(
                        label = "端点规则 1 · 长句静默（秒）",
                        value = endpointRule1,
                        range = 0.1f..5.0f,
                        format = { "%.1f s".format(it) },
                        onChange = { prefs.endpointRule1 = it; refresh() }
                    )
                    // 端点规则 2（短句静默）
                    sliderSetting(
                        label = "端点规则 2 · 短句静默（秒）",
                        value = endpointRule2,
                        range = 0.1f..3.0f,
                        format = { "%.1f s".format(it) },
                        onChange = { prefs.endpointRule2 = it; refresh() }
                    )
                    // 端点规则 3（强制结束）
                    sliderSetting(
                        label = "端点规则 3 · 强制结束长度（秒）",
                        value = endpointRule3,
                        range = 2.0f..60.0f,
                        format = { "%.0f s".format(it) },
                        onChange = { prefs.endpointRule3 = it; refresh() }
                    )
                    // partial 静默超时
                    sliderSetting(
                        label = "partial 静默超时（毫秒）",
                        value = partialSilenceTimeoutMs.toFloat(),
                        range = 200f..8000f,
                        format = { "%.0f ms".format(it) },
                        onChange = { prefs.partialSilenceTimeoutMs = it.toLong(); refresh() }
                    )
                    // 单轮最大录音时长
                    sliderSetting(
                        label = "单轮最大录音（秒）",
                        value = maxRecordMs / 1000f,
                        range = 3f..120f,
                        format = { "%.0f s".format(it) },
                        onChange = { prefs.maxRecordMs = (it * 1000).toLong(); refresh() }
                    )
                    // 唤醒词音量阈值
                    sliderSetting(
                        label = "唤醒词音量阈值",
                        value = wakeVolumeThreshold,
                        range = 0.01f..0.5f,
                        format = { "%.2f".format(it) },
                        onChange = { prefs.wakeVolumeThreshold = it; refresh() }
                    )
                }
            }

            // Gap before the AEC section.
            Spacer(Modifier.height(16.dp))

            // ── 分区 5：回声消除（AEC）──
            SpeechSectionTitle("5. 回声消除（AEC）")
            // Section 5: the AEC switch and, when it is on, the choice of strength level.
            OutlinedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("启用回声消除", color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            Text(
                                "让系统 AEC 滤掉 TTS 播出的回声，避免语音通话时把 AI 说的话录进去",
                                color = colors.textSecondary, fontSize = 11.sp
                            )
                        }
                        // Writes prefs and refreshes only; pushSpeechConfig is not called from
                        // this switch.
                        Switch(
                            checked = aecEnabled,
                            onCheckedChange = { on ->
                                prefs.aecEnabled = on; refresh()
                            }
                        )
                    }
                    // The strength chips are hidden while AEC is off, but prefs.aecLevel keeps its
                    // stored value for when it is turned back on.
                    if (aecEnabled) {
                        Spacer(Modifier.height(12.dp))
                        Text("AEC 强度", color = colors.textPrimary, fontSize = 13.sp)
                        Spacer(Modifier.height(4.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The levels are 1 to 3, and a chip is selected when it equals the
                            // stored aecLevel, so a stored value outside 1..3 leaves no chip
                            // selected.
                            listOf(
                                Triple(1, "仅 AEC", "只开回声消除"),
                                Triple(2, "AEC + 降噪", "推荐"),
                                Triple(3, "AEC + 降噪 + 自动增益", "嘈杂环境")
                            ).forEach { (level, name, desc) ->
                                FilterChip(
                                    selected = aecLevel == level,
                                    onClick = {
                                        prefs.aecLevel = level; refresh()
                                    },
                                    label = { Text(name) }
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // ── 分区 6：语音通话窗口（多轮对话）──
            SpeechSectionTitle("6. 语音通话窗口")
            // Section 6: multi-turn conversation and the idle timeout that ends the voice window.
            OutlinedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("多轮对话（连续问多句）", color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            // Both texts use idleExitSeconds from the snapshot, so they update
                            // once a slider change triggers a refresh.
                            Text(
                                if (multiTurnEnabled) "AI 答完后继续听下一句，${idleExitSeconds}s 没新语音才退出"
                                else "AI 答完后直接退出，${idleExitSeconds}s 内不等下一句",
                                color = colors.textSecondary, fontSize = 11.sp
                            )
                        }
                        // Writes the flag and refreshes; the subtitle text above changes with it.
                        Switch(
                            checked = multiTurnEnabled,
                            onCheckedChange = { on -> prefs.multiTurnEnabled = on; refresh() }
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    // The seconds are truncated by toInt, so a drag to 7.9 stores 7 and the label
                    // then reads "7 s".
                    sliderSetting(
                        label = "空闲退出时长（秒）",
                        value = idleExitSeconds.toFloat(),
                        range = 2f..60f,
                        format = { "%.0f s".format(it) },
                        onChange = { prefs.idleExitSeconds = it.toInt(); refresh() }
                    )
                }
            }

            // Bottom margin so the last card is not flush with the end of the scroll area.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Chip label for a preset, showing its label text as it is.
 */
@Composable
private fun FilterLabel(preset: WakeSettings.LabelSource) {
    Text(preset.label)
}

/**
 * A section heading in the primary colour with equal top and bottom padding.
 */
@Composable
private fun SpeechSectionTitle(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
    )
}

/**
 * A stateless slider row: it shows whatever value it is given, so the thumb moves only when
 * onChange writes prefs and the caller recomposes. onChange runs for every change during a drag,
 * not only when the drag ends.
 */
@Composable
private fun sliderSetting(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    format: (Float) -> String,
    onChange: (Float) -> Unit
) {
    // Vertical padding separates stacked slider rows inside the cards.
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        // The label sits on the left and the formatted value on the right, both top-aligned so a
        // long label can wrap.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(label, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
            // The format lambda is applied to the same value the slider shows, so the label and
            // the thumb always match.
            Text(format(value), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
        // No steps are set, so the slider is continuous within the given range.
        Slider(
            value = value,
            onValueChange = onChange,
            valueRange = range,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
