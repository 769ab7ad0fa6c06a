/*
 * Emits a spacer and a full-width filled save button that commits the three fallback values,
 * confirms with a short toast and leaves the screen. Unlike OutlinedButtonItem it has no settings
 * branch: it reads the MutableState holders when the button is clicked and passes the results to
 * the optional onSave callback.
 */
package unnamed

import unnamed.ProviderSettingsScreen.readFallbackApiKey
import unnamed.ProviderSettingsScreen.readFallbackModel
import unnamed.ProviderSettingsScreen.readFallbackUrl

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SaveButtonItem(
    private val themeColors: ThemeColors,
    private val onSave: ((String, String, String) -> Unit)?,
    private val context: Context,
    private val onBack: Function0<Unit>,
    private val fallbackUrl: MutableState<String>,
    private val fallbackApiKey: MutableState<String>,
    private val fallbackModel: MutableState<String>
) {

    /**
     * Runs three steps in a fixed order: save, toast, then onBack. The toast and the navigation
     * happen even when onSave is null, so the saved message appears whether or not a callback
     * exists.
     */
    fun confirmAndExit(
        onSave: ((String, String, String) -> Unit)?,
        context: Context,
        onBack: Function0<Unit>,
        fallbackUrl: MutableState<String>,
        fallbackApiKey: MutableState<String>,
        fallbackModel: MutableState<String>
    ) {
        // The arguments go base URL, API key, model, and each is read through the
        // ProviderSettingsScreen helper named beside it.
        onSave?.invoke(readFallbackModel(fallbackUrl), readFallbackUrl(fallbackApiKey), readFallbackApiKey(fallbackModel))
        // The toast text comes from the savedToast resource through the captured context, because
        // this code runs in a click handler, outside composition, where stringResource cannot be
        // called.
        Toast.makeText(context, context.getString(ResourceIds.savedToast), Toast.LENGTH_SHORT).show()
        // Unlike onSave, onBack is required and takes no arguments.
        onBack()
    }

    @Composable
    fun renderButton(lazyItemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(24.dp))
        // The label uses R.string.save and the theme's buttonText color, while the container takes
        // the primary color.
        Button(
            onClick = {
                confirmAndExit(onSave, context, onBack, fallbackUrl, fallbackApiKey, fallbackModel)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = themeColors.primaryColor()),
            content = { Text(stringResource(R.string.save), color = themeColors.buttonText, fontSize = 16.sp, fontWeight = FontWeight.Medium) }
        )
    }
}
