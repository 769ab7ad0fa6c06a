package unnamed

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SaveButtonItem(
    private val themeColors: ThemeColors,
    private val onSave: TriFunction<String, String, String, Unit>?,
    private val context: Context,
    private val onBack: Function0<Unit>,
    private val fallbackUrl: MutableState<String>,
    private val fallbackApiKey: MutableState<String>,
    private val fallbackModel: MutableState<String>
) : TriFunction<LazyItemScope, Composer, Int, Unit> {

    /**
     * This always sends the three state values and never reads settings, unlike the outlined
     * button item.
     */
    fun confirmAndExit(
        onSave: TriFunction<String, String, String, Unit>?,
        context: Context,
        onBack: Function0<Unit>,
        fallbackUrl: MutableState<String>,
        fallbackApiKey: MutableState<String>,
        fallbackModel: MutableState<String>
    ) {
        // Called first, so the values are handed over before the toast and before onBack. With
        // onSave null the toast and onBack still run.
        onSave?.invoke(readFallbackModel(fallbackUrl), readFallbackUrl(fallbackApiKey), readFallbackApiKey(fallbackModel))
        // Shown before onBack is called, while this context is still the one holding the screen.
        Toast.makeText(context, context.getString(ResourceIds.savedToast), Toast.LENGTH_SHORT).show()
        // Runs last, after the save and the toast.
        onBack()
    }

    @Composable
    fun renderButton(lazyItemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(24.dp))
        Button(
            onClick = {
                confirmAndExit(onSave, context, onBack, fallbackUrl, fallbackApiKey, fallbackModel)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = themeColors.primaryColor()),
            content = ProviderSettingsLambdas.instance.saveButtonContent()
        )
    }

    override fun invoke(lazyItemScope: LazyItemScope, composer: Composer, i: Int) {
        // 以传入的 Composer 执行可组合内容
        val content: @Composable LazyItemScope.() -> Unit = { renderButton(this) }
        // Runs renderButton inside the caller's composition, as in the label classes.
        @Suppress("UNCHECKED_CAST")
        val composable = content as Function3<LazyItemScope, Composer, Int, Unit>
        composable(lazyItemScope, composer, i)
    }
}
