/*
 * Adds one settings-list row for overlay help. Clicking the row passes the held dialog flag,
 * together with true, to setShowOverlayHelpDialog.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

/**
 * The flag comes from the caller and is only handed on when the row is clicked; this class never
 * reads it.
 */
class OverlayHelpItem(private val showOverlayHelpDialog: MutableState<Boolean>)
{
    @Composable
    fun LazyItemScope.item()
    {
        settingsItem(
            icon = Icons.Default.Visibility,
            title = stringResource(R.string.overlay_help_title),
            subtitle = stringResource(R.string.overlay_help_desc)
        ) { setShowOverlayHelpDialog(showOverlayHelpDialog,true) }
    }
}
