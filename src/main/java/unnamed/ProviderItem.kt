/*
 * Shows a full-width filled button, preceded by a 24dp spacer, that reports the captured provider
 * to the selection callback when tapped. Its label is built by ProviderLabelContent from the same
 * provider and context.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProviderItem(
    private val themeColors: ThemeColors,
    private val onSelectProvider: Function1<ProviderInfo, Unit>,
    private val provider: ProviderInfo,
    private val context: Context
) {

    /**
     * Takes the callback and provider as parameters, but the click lambda passes the constructor
     * fields, so the provider reported is always the one this item was built with.
     */
    private fun selectProvider(
        onSelectProvider: Function1<ProviderInfo, Unit>,
        provider: ProviderInfo
    ) {
        onSelectProvider(provider)
    }

    @Composable
    fun renderItem(lazyItemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(24.dp))
        // The container uses the theme's primary color, which sits under the white label text
        // drawn by ProviderLabelContent.
        Button(
            onClick = { selectProvider(onSelectProvider, provider) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = themeColors.primaryColor()),
            content = {
                ProviderLabelContent(context, provider).renderLabel(this)
            }
        )
    }
}
