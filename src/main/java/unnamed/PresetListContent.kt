/*
 * Renders one clickable card per provider, in the order of list, inside a single lazy list item.
 * For each provider it works out the URL, API key and model to import from that provider's entry
 * in settings.providerConfigs, falling back to the provider's own defaults. Each card shows the
 * provider name and that model. Clicking a card calls the companion's importPreset, which passes
 * the three values and the three MutableState holders from the caller to ProviderSettingsScreen
 * helpers, then shows a toast.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 预设列表内容构建器。
 * 显示供应商及其默认配置。
 * 点击预设会直接填入 UI 字段。
 */
class PresetListContent(
    private val list: List<ProviderInfo>,
    private val settings: AppSettings,
    private val colors: ThemeColors,
    private val context: Context,
    private val fallbackUrl: MutableState<String>,
    private val fallbackApiKey: MutableState<String>,
    private val fallbackModel: MutableState<String>
) {

    /**
     * Like headerText, this is a member extension, so the caller must have both a LazyItemScope
     * and this instance as receivers.
     */
    @Composable
    fun LazyItemScope.presetList() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
        ) {
            list.forEach { provider: ProviderInfo ->
                val config = settings.providerConfigs[provider.id]

                // 该预设的预填值
                val importUrl = when (provider.id) {
                    "custom" -> config?.customBaseUrl?.ifEmpty { "" } ?: ""
                    "mai_ui" -> config?.customBaseUrl?.ifEmpty { "" } ?: ""
                    else -> provider.baseUrl
                }
                val importApiKey = config?.apiKey ?: ""
                // The saved model wins only when it is present and non-empty. For example, a saved
                // model of "" or no config at all both give provider.defaultModel.
                val importModel = config?.model?.ifEmpty { provider.defaultModel } ?: provider.defaultModel

                // clip comes before background so that the card color and the click ripple follow
                // the rounded corners. clickable comes before padding so that taps on the padding
                // also count.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.cardBackground)
                        .clickable {
                            // The lambda captures the values computed in this composition, so a
                            // click imports exactly what the card shows.
                            importPreset(
                                importUrl, importApiKey, importModel,
                                context, provider, fallbackUrl, fallbackApiKey, fallbackModel
                            )
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.FileDownload,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = colors.primary
                        )
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) lets the text column take up the leftover width, which pins
                        // the arrow icon to the end of the row.
                        Column(
                            modifier = Modifier.weight(1f),
                        ) {
                            Text(
                                text = provider.getDisplayName(context),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                color = colors.textPrimary,
                            )
                            // The subtitle is the model that a click would import, not necessarily
                            // the saved one.
                            Text(
                                text = importModel,
                                fontSize = 11.sp,
                                color = colors.textSecondary,
                            )
                        }
                        Icon(
                            Icons.Default.KeyboardArrowRight,
                            contentDescription = null,
                            tint = colors.textSecondary,
                        )
                    }
                }
                // This adds a 4dp gap after every card, including the last one.
                Spacer(Modifier.height(4.dp))
            }
        }
    }

    companion object {
        /**
         * The states are passed in pairs: fallbackUrl with importUrl, fallbackApiKey with
         * importKey, and fallbackModel with importModel. Each pair goes to the
         * ProviderSettingsScreen helper called on the same line.
         */
        private fun importPreset(
            importUrl: String,
            importKey: String,
            importModel: String,
            context: Context,
            provider: ProviderInfo,
            fallbackUrl: MutableState<String>,
            fallbackApiKey: MutableState<String>,
            fallbackModel: MutableState<String>
        ) {
            ProviderSettingsScreen.writeFallbackModel(fallbackUrl, importUrl)
            ProviderSettingsScreen.writeFallbackUrl(fallbackApiKey, importKey)
            ProviderSettingsScreen.writeFallbackApiKey(fallbackModel, importModel)
            // The confirmation toast names the provider by its display name for the given context.
            Toast.makeText(context, "已导入 ${provider.getDisplayName(context)} 的配置", Toast.LENGTH_SHORT).show()
        }
    }

}
