/*
 * Emits a spacer and a full-width outlined button whose click hands a base URL, an API key and a
 * model to an optional save callback. The constructor captures every input. On each click,
 * renderItem passes those fields to invokeWithFallback, so the three MutableState holders and the
 * settings are read when the button is clicked, not when it is composed.
 */
package unnamed

import unnamed.ProviderSettingsScreen.readFallbackApiKey
import unnamed.ProviderSettingsScreen.readFallbackModel
import unnamed.ProviderSettingsScreen.readFallbackUrl

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class OutlinedButtonItem(
    private val useFallback: Boolean,
    private val settings: AppSettings,
    private val onSave: ((String, String, String) -> Unit)?,
    private val fallbackUrl: MutableState<String>,
    private val fallbackApiKey: MutableState<String>,
    private val fallbackModel: MutableState<String>,
    private val themeColors: ThemeColors
) {

    /**
     * Chooses each value from one of two sources, controlled by the single useFallback flag: a
     * fallback state holder, or the settings' effective provider URL, current API key or effective
     * model. It reads its parameters, not the fields.
     */
    fun invokeWithFallback(
        useFallback: Boolean,
        settings: AppSettings,
        onSave: ((String, String, String) -> Unit)?,
        fallbackUrl: MutableState<String>,
        fallbackApiKey: MutableState<String>,
        fallbackModel: MutableState<String>
    ) {
        // Each fallback holder goes through the ProviderSettingsScreen reader named beside it; for
        // example, the base URL is readFallbackModel applied to fallbackUrl.
        val baseUrl = if (useFallback) readFallbackModel(fallbackUrl) else settings.getEffectiveProviderUrl()
        val apiKey = if (useFallback) readFallbackUrl(fallbackApiKey) else settings.getCurrentProviderApiKey()
        val model = if (useFallback) readFallbackApiKey(fallbackModel) else settings.getEffectiveModel()
        // When onSave is null, all three values are still read, but nothing is saved and no error
        // is raised.
        onSave?.invoke(baseUrl, apiKey, model)
    }

    @Composable
    fun renderItem(lazyItemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(16.dp))
        OutlinedButton(
            onClick = {
                invokeWithFallback(useFallback, settings, onSave, fallbackUrl, fallbackApiKey, fallbackModel)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(12.dp),
            content = {
                OutlinedButtonLabelContent(themeColors).renderLabel(this)
            }
        )
    }
}
