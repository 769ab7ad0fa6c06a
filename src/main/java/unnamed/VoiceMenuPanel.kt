/*
 * Renders a voice picker: a horizontally scrolling row of filter chips, one per locale group and
 * labelled with how many voices fall in it, above a scrollable list of the voices in the selected
 * group. Group membership is decided only by testing the lowercased voice short name in
 * matchesGroup. The selected group key lives in a shared MutableState that is read and written
 * through TtsSettingsPage helpers, so tapping a chip recomposes both the chip selection and the
 * list. Each list row is delegated to VoiceItemContent, which receives the config, config holder,
 * TTS manager and expanded flag passed in here.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

class VoiceMenuPanel(
    private val voiceList: MutableState<List<VoiceCatalog.VoiceOption>>,
    private val voiceMenuGroup: MutableState<String>,
    private val cfg: VoiceConfig,
    private val cfgMgr: AppConfigHolder,
    private val voiceManager: TtsManager,
    private val voiceMenuExpanded: MutableState<Boolean>
) {

    /**
     * Order here is the chip order. Every key must also have a case in matchesGroup; otherwise its
     * chip counts zero voices (default false) and selecting it lists all voices (default true).
     */
    private val groups = listOf(
        "zh_CN" to "普通话",
        "zh_CN_liaoning" to "辽宁",
        "zh_CN_shaanxi" to "陕西",
        "zh_HK" to "粤语",
        "zh_TW" to "台湾",
        "en_US" to "美式英语",
        "en_GB" to "英式英语",
        "ja_JP" to "日语",
        "ko_KR" to "韩语"
    )

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        drawVoiceMenu(scope)
    }

    private fun selectVoiceGroup(key: String, state: MutableState<String>) {
        TtsSettingsPage.setTextValue(state, key)
    }

    // Whether a lowercase voice short name belongs to the given group; unknown groups yield [default].
    private fun matchesGroup(group: String, name: String, default: Boolean): Boolean {
        // Dialect voices are excluded from zh_CN so each appears only under its own group: a name
        // such as "zh-cn-liaoning-x" fails the zh_CN case and matches only zh_CN_liaoning, whose
        // test uses contains rather than a prefix.
        return when (group) {
            "zh_CN" -> name.startsWith("zh-cn-") && !name.contains("liaoning") && !name.contains("shaanxi")
            "zh_CN_liaoning" -> name.contains("liaoning")
            "zh_CN_shaanxi" -> name.contains("shaanxi")
            "zh_HK" -> name.startsWith("zh-hk-")
            "zh_TW" -> name.startsWith("zh-tw-")
            "en_US" -> name.startsWith("en-us-")
            "en_GB" -> name.startsWith("en-gb-")
            "ja_JP" -> name.startsWith("ja-jp-")
            "ko_KR" -> name.startsWith("ko-kr-")
            else -> default
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun drawVoiceMenu(scope: AnimatedVisibilityScope) {
        val voices = TtsSettingsPage.getVoiceList(voiceList)
        // Counts are recomputed only when the voices list changes, not on every chip selection.
        val counts = remember(voices) {
            groups.associate { (key, _) ->
                key to voices.count { matchesGroup(key, it.shortName.lowercase(Locale.ROOT), false) }
            }
        }

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Divider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                groups.forEach { (key, label) ->
                    val onClick = remember(key) { { selectVoiceGroup(key, voiceMenuGroup) } }
                    FilterChip(
                        selected = TtsSettingsPage.getTextValue(voiceMenuGroup) == key,
                        onClick = onClick,
                        label = { SizedLabelLambda(label, counts[key] ?: 0).render() },
                        modifier = Modifier.padding(horizontal = 2.dp)
                    )
                }
            }

            val current = TtsSettingsPage.getTextValue(voiceMenuGroup)
            // Passing true as the default means a selected key that is not in groups filters
            // nothing and shows every voice.
            val filtered = remember(current, voices) {
                voices.filter { matchesGroup(current, it.shortName.lowercase(Locale.ROOT), true) }
            }

            if (filtered.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Text(
                        if (TtsSettingsPage.getVoiceList(voiceList).isEmpty()) "加载中..." else "该分组无音色",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                // The height cap gives the lazy list a bounded height inside the Column; past
                // 320dp its rows scroll.
                LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                    buildVoiceItems(filtered, cfg, cfgMgr, voiceManager, voiceMenuExpanded, this)
                }
            }
        }
    }

    private fun buildVoiceItems(
        filtered: List<VoiceCatalog.VoiceOption>,
        cfg: VoiceConfig,
        cfgMgr: AppConfigHolder,
        voiceManager: TtsManager,
        voiceMenuExpanded: MutableState<Boolean>,
        scope: LazyListScope
    ) {
        // Short names serve as item keys, so they must be distinct within filtered, since Compose
        // requires unique keys in a lazy list. A null content type puts every row in one type for
        // reuse.
        scope.items(
            count = filtered.size,
            key = { i -> itemKey(filtered[i]) },
            contentType = { null },
            itemContent = { i ->
                VoiceItemContent(filtered, cfg, cfgMgr, voiceManager, voiceMenuExpanded)(this, i)
            }
        )
    }

    private fun itemKey(item: VoiceCatalog.VoiceOption): Any = item.shortName
}
