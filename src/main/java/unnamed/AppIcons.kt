/*
 * Hands out composable lambdas, not composables, so the settings panels can pass them straight
 * into slot parameters such as a text field's placeholder, an icon slot or a button's RowScope
 * content. Both holders are created once in the companion and keep no state, so each call just
 * builds a fresh lambda.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * The small composable pieces the TTS settings panels put into text fields and buttons:
 * [instance] for the skip-rule editor, [advancedFields] for the Edge advanced settings.
 */
class AppIcons private constructor() {
    fun rulePlaceholder(): @Composable () -> Unit = { Text("正则表达式", fontSize = 12.sp) }

    fun deleteIcon(): @Composable () -> Unit = { Icon(Icons.Filled.Delete, contentDescription = "删除规则") }

    fun addRuleLabel(): @Composable RowScope.() -> Unit = { Text("+ 新增规则") }

    fun restoreDefaultsLabel(): @Composable RowScope.() -> Unit = { Text("恢复默认") }

    class AdvancedFields internal constructor() {
        /**
         * These hints show EdgeTtsEngine's default token, WebSocket base and version strings in
         * small text.
         */
        fun tokenPlaceholder(): @Composable () -> Unit = { Text(EdgeTtsEngine.DEFAULT_TRUSTED_TOKEN, fontSize = 12.sp) }

        fun urlPlaceholder(): @Composable () -> Unit = { Text(EdgeTtsEngine.DEFAULT_WSS_BASE, fontSize = 12.sp) }

        fun versionPlaceholder(): @Composable () -> Unit = { Text(EdgeTtsEngine.DEFAULT_CHROMIUM_VERSION, fontSize = 12.sp) }

        fun resetButtonLabel(): @Composable RowScope.() -> Unit = { Text("恢复默认") }
    }

    companion object {
        val instance = AppIcons()
        val advancedFields = AdvancedFields()
    }
}
