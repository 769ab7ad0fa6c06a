/*
 * Renders an editor for the regex skip rules held in configState.value.skipRules, and sends every
 * change through the companion functions. Each change copies the current list from configState,
 * edits the copy, and passes it to cfgMgr.update as a copied VoiceConfig, so the list on screen is
 * never changed in place. The composable reads the state as it draws, marks rules that fail to
 * compile, and offers buttons to append a blank rule, restore defaults, or append one of eight
 * preset patterns.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 默认跳过规则编辑子面板。
 *
 * 显示已配置的正则规则列表，支持增删改、恢复默认，以及插入常用模板。
 *
 * @param cfgMgr 配置管理器，用于持久化规则
 * @param context Android Context，用于恢复默认时显示 Toast
 */
class RuleEditorPanel(
    private val configState: MutableState<VoiceConfig>,
    private val cfgMgr: AppConfigHolder,
    private val context: Context
) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be called from inside an
     * AnimatedVisibility content block; reading configState.value here makes Compose recompose the
     * panel when that state changes.
     */
    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    fun AnimatedVisibilityScope.compose() {
        Column {
            Divider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            // An empty list shows a hint in place of the rows; the add, restore and template
            // controls below are drawn in both cases.
            if (configState.value.skipRules.isEmpty()) {
                Text("暂无规则，点下方「+ 新增规则」开始添加", modifier = Modifier.fillMaxWidth().padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            } else {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
                    configState.value.skipRules.forEachIndexed { i, r ->
                        // 非空且无法编译为正则时标记为错误
                        val invalid = r.isNotBlank() && runCatching { Regex(r) }.isFailure
                        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("${i + 1}.", modifier = Modifier.width(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            // Each keystroke passes the whole field text and this row's index to
                            // editRule, which overwrites the entry at that position.
                            OutlinedTextField(r, { editRule(i, cfgMgr, configState, it) }, Modifier.weight(1f), placeholder = AppIcons.instance.rulePlaceholder(), isError = invalid, singleLine = true)
                            // Removing a row shifts the later rules down one place; row numbers
                            // and indices come from forEachIndexed, so they follow the list order
                            // each time it is drawn.
                            IconButton(onClick = { removeRule(i, cfgMgr, configState) }, content = AppIcons.instance.deleteIcon())
                        }
                    }
                }
            }
            Divider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { addBlankRule(cfgMgr, configState) }, content = AppIcons.instance.addRuleLabel())
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { restoreDefaults(cfgMgr, context) }, content = AppIcons.instance.restoreDefaultsLabel())
            }
            Divider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            // ★ 插入模板
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                Text("插入模板（点击直接追加到列表）：", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                Spacer(Modifier.height(4.dp))
                FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Pairs of chip label and pattern written with Kotlin escapes; for example,
                    // the literal "\\([^)]+\\)" becomes the regex \([^)]+\), which matches a span
                    // such as (aside). Tapping a chip appends its pattern again even if the list
                    // already holds it.
                    listOf(
                        "英文括号 ()" to "\\([^)]+\\)",
                        "中文括号 （）" to "（[^）]+）",
                        "XML/HTML <>" to "<[^>]+>",
                        "斜体 *xxx*" to "\\*[^*]+\\*",
                        "粗体 **xxx**" to "\\*\\*[^*]+\\*\\*",
                        "代码块" to "\\`\\`\\`[\\s\\S]*?\\`\\`\\`",
                        "行内代码" to "\\`[^\\`]+\\`",
                        "Markdown 链接" to "\\[([^]]+)]\\([^)]+\\)"
                    ).forEach { (l, t) ->
                        AssistChip(onClick = { addRule(t, cfgMgr, configState) }, label = { Text(l) })
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Hands the reset to cfgMgr.restoreDefaultRules and then shows a short Toast; it reads no
         * configState, so it needs only the manager and a Context.
         */
        fun restoreDefaults(cfgMgr: AppConfigHolder, context: Context) {
            cfgMgr.restoreDefaultRules()
            Toast.makeText(context, "已恢复默认 15 条跳过规则", Toast.LENGTH_SHORT).show()
        }

        /**
         * Appends an empty string; the invalid check in compose() skips blank rules, so the new
         * row is not marked as an error.
         */
        fun addBlankRule(cfgMgr: AppConfigHolder, configState: MutableState<VoiceConfig>) {
            val list = configState.value.skipRules.toMutableList()
            list.add("")
            cfgMgr.update { it.copy(skipRules = list) }
        }

        /**
         * Uses the same copy, append and update path as addBlankRule, with no check for duplicates
         * or for whether regex compiles, so a bad pattern is stored and is only marked in the
         * editor.
         */
        fun addRule(regex: String, cfgMgr: AppConfigHolder, configState: MutableState<VoiceConfig>) {
            val list = configState.value.skipRules.toMutableList()
            list.add(regex)
            cfgMgr.update { it.copy(skipRules = list) }
        }

        /**
         * Replaces one entry in a copy of the list; an index outside 0 until size throws
         * IndexOutOfBoundsException from the list set.
         */
        fun editRule(index: Int, cfgMgr: AppConfigHolder, configState: MutableState<VoiceConfig>, newRule: String) {
            val list = configState.value.skipRules.toMutableList()
            list[index] = newRule
            cfgMgr.update { it.copy(skipRules = list) }
        }

        /**
         * Removes by position, so with rules [a, b, c] and index 1 the list passed on is [a, c];
         * an out-of-range index throws, as in editRule.
         */
        fun removeRule(index: Int, cfgMgr: AppConfigHolder, configState: MutableState<VoiceConfig>) {
            val list = configState.value.skipRules.toMutableList()
            list.removeAt(index)
            cfgMgr.update { it.copy(skipRules = list) }
        }
    }
}
