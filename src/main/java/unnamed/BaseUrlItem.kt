/*
 * Renders a provider's base URL input as a lazy-list item: a rounded text field with a placeholder
 * hint, and a help line beneath it. While keyVisible is set, the field shows the shared
 * fallbackUrlState, read through ProviderSettingsScreen. Otherwise it shows a remembered local
 * copy seeded from the provider's default or custom base URL. Each edit goes through onUrlChanged,
 * which writes back to the same source the field is showing, so the displayed text and the stored
 * value stay paired.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Function3

class BaseUrlItem(
    private val info: ProviderInfo,
    private val provider: ProviderConfig,
    private val keyVisible: Boolean,
    private val fallbackUrlState: MutableState<String>,
    private val colors: ThemeColors,
    private val enabled: Boolean,
    private val onSelectProvider: (ProviderInfo) -> Unit,
    private val onUpdateBaseUrl: (String) -> Unit,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        run {
            // Seed for the local copy: a provider marked usesDefaultBaseUrl starts from
            // info.baseUrl, and any other starts from the customBaseUrl in the config.
            val itemBaseUrl = if (info.usesDefaultBaseUrl) info.baseUrl else provider.customBaseUrl
            // This is remembered without keys, so the seed is taken only on first composition;
            // later changes to info or provider do not reset it, and after that only onUrlChanged
            // writes to it.
            val localCustomUrl = remember { mutableStateOf(itemBaseUrl) }
            // The field's value must come from the same source that onUrlChanged writes to, or
            // typed characters would not appear in the field.
            val displayUrl = if (keyVisible) {
                ProviderSettingsScreen.readFallbackUrl(fallbackUrlState)
            } else {
                localCustomUrl.value
            }

            val visible = keyVisible
            val onSave = onUpdateBaseUrl
            // From here on, provider names the ProviderInfo and shadows the ProviderConfig field,
            // so provider.id below is the info's id.
            val provider = info
            val enabled = enabled
            val onSelectProvider = onSelectProvider
            val textColor = colors.textPrimary
            val cursorColor = colors.accent
            val hintColor = colors.textSecondary

            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.inputBackground)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                ) {
                    // Box stacks its children, so the hint is drawn under the text field and only
                    // while the field is empty; for the "mai_ui" provider it shows a local server
                    // address, and for the rest a generic HTTPS one.
                    if (displayUrl.isEmpty()) {
                        val hint = if (provider.id == "mai_ui") {
                            "http://your-server:8000/v1"
                        } else {
                            "https://api.example.com/v1"
                        }
                        Text(
                            text = hint,
                            color = hintColor,
                            fontSize = 14.sp,
                        )
                    }
                    // The handler is rebuilt only when one of these keys changes; localCustomUrl
                    // needs no key because the remembered state object keeps its identity across
                    // recompositions.
                    val onValueChange = remember(visible, fallbackUrlState, enabled, provider, onSelectProvider, onSave) {
                        { newUrl: String ->
                            onUrlChanged(
                                keyVisible = visible,
                                localCustomUrl = localCustomUrl,
                                onUpdateBaseUrl = onSave,
                                fallbackUrlState = fallbackUrlState,
                                enabled = enabled,
                                provider = provider,
                                onSelectProvider = onSelectProvider,
                                newUrl = newUrl,
                            )
                        }
                    }
                    BasicTextField(
                        value = displayUrl,
                        onValueChange = onValueChange,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(
                            color = textColor,
                            fontSize = 14.sp,
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(cursorColor),
                    )
                }
                // The help line below the field picks its string resource by the same "mai_ui"
                // check that chooses the hint.
                val helpText = if (provider.id == "mai_ui") {
                    stringResource(ResourceIds.maiUiBaseUrlHint)
                } else {
                    stringResource(ResourceIds.baseUrlHint)
                }
                Text(
                    text = helpText,
                    modifier = Modifier.padding(top = 4.dp),
                    color = hintColor,
                    fontSize = 11.sp,
                )
            }
        }
    }

    // While keyVisible is set, edits go to the fallback URL; otherwise the local URL is
    // updated, the provider is selected if needed and the new base URL is reported.
    private fun onUrlChanged(
        keyVisible: Boolean,
        localCustomUrl: MutableState<String>,
        onUpdateBaseUrl: (String) -> Unit,
        fallbackUrlState: MutableState<String>,
        enabled: Boolean,
        provider: ProviderInfo,
        onSelectProvider: (ProviderInfo) -> Unit,
        newUrl: String,
    ) {
        // Fallback edits skip notifyProviderIfCustom and onUpdateBaseUrl, so nothing is reported
        // upward while keyVisible is set; only the shared fallback state changes.
        if (keyVisible) {
            ProviderSettingsScreen.writeFallbackUrl(fallbackUrlState, newUrl)
        } else {
            localCustomUrl.value = newUrl
            ProviderSettingsScreen.notifyProviderIfCustom(enabled, provider, onSelectProvider)
            onUpdateBaseUrl.invoke(newUrl)
        }
    }
}
