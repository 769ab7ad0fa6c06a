/*
 * Adds one settings row for Shizuku help, plus a helper that writes its dialog flag. Clicking the
 * row sets the caller-owned MutableState to true through setShowShizukuHelpDialog.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OutlinedFlag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

/**
 * The flag is passed in rather than created here, so its state lives outside this item and is
 * shared with the caller.
 */
class ShizukuHelpItem(private val showShizukuHelpDialog: MutableState<Boolean>)
{
    @Composable
    fun LazyItemScope.item()
    {
        SettingsScreen.SettingsItem(
            icon = Icons.Default.OutlinedFlag,
            title = stringResource(R.string.shizuku_help_title),
            subtitle = stringResource(R.string.shizuku_help_desc)
        , onClick = { setShowShizukuHelpDialog(showShizukuHelpDialog,true) })
    }
}

/** Sets the Shizuku help dialog flag the settings screen shows the dialog from. */
fun setShowShizukuHelpDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}
