/*
 * Renders an advanced settings panel with three single-line text fields, for a trusted client
 * token, a WSS base URL and a Chromium major version, plus a reset button. Each field reads its
 * value from voiceConfig but writes every edit through configManager, so a field shows new text
 * only if voiceConfig reflects what configManager holds. The reset button clears the settings via
 * configManager and then shows a short toast through the stored context.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the config that is read for display, the holder that receives writes, and the Context used
 * only for the toast.
 */
class AdvancedSettingsScreen(
    private val voiceConfig: VoiceConfig,
    private val configManager: AppConfigHolder,
    private val context: Context,
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        // run puts AppIcons.advancedFields in scope as the receiver for the whole column, and the
        // placeholder and label calls below are made inside that scope.
        AppIcons.advancedFields.run {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Spacer(Modifier.height(8.dp))

                Text("Trusted Client Token", fontSize = 12.sp)
                // Every keystroke is written at once with no trimming or validation, so an empty
                // field is stored as an empty string.
                OutlinedTextField(
                    value = voiceConfig.edgeTrustedToken,
                    onValueChange = { configManager.setTrustedToken(it) },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 8.dp),
                    placeholder = tokenPlaceholder(),
                    singleLine = true,
                )

                Text("WSS Base URL", fontSize = 12.sp)
                OutlinedTextField(
                    value = voiceConfig.edgeWssBase,
                    onValueChange = { configManager.setWssBase(it) },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 8.dp),
                    placeholder = urlPlaceholder(),
                    singleLine = true,
                )

                Text("Chromium 主版本号", fontSize = 12.sp)
                OutlinedTextField(
                    value = voiceConfig.edgeChromiumVersion,
                    onValueChange = { configManager.setChromiumVersion(it) },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 8.dp),
                    placeholder = versionPlaceholder(),
                    singleLine = true,
                )

                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(
                        onClick = { resetAdvancedSettings(configManager, context) },
                        content = resetButtonLabel(),
                    )
                }
            }
        }
    }

    /**
     * update hands over the current config, and copy replaces only this one field, so all other
     * settings keep their values.
     */
    private fun AppConfigHolder.setTrustedToken(v: String) = update { it.copy(edgeTrustedToken = v) }

    private fun AppConfigHolder.setWssBase(v: String) = update { it.copy(edgeWssBase = v) }

    private fun AppConfigHolder.setChromiumVersion(v: String) = update { it.copy(edgeChromiumVersion = v) }

    /**
     * reset runs before the toast, so if reset throws, no toast appears.
     */
    fun resetAdvancedSettings(configManager: AppConfigHolder, context: Context) {
        configManager.reset()
        Toast.makeText(context, "高级设置已重置为默认值", Toast.LENGTH_SHORT).show()
    }
}
