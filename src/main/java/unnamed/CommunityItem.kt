/*
 * Adds one settings-list row for the community entry, plus a helper that writes a Boolean dialog
 * flag. The row holds a MutableState owned by the caller and, on click, sets it to true through
 * setShowCommunityDialog. Composables reading that state react when it changes.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

class CommunityItem(private val showCommunityDialog: MutableState<Boolean>)
{
    @Composable
    fun LazyItemScope.item()
    {
        SettingsScreen.SettingsItem(
            icon = Icons.Default.Forum,
            title = stringResource(R.string.community_title),
            subtitle = stringResource(R.string.community_desc)
        , onClick = { setShowCommunityDialog(showCommunityDialog,true) })
    }
}

/** Sets the community dialog flag the caller shows the dialog from. */
fun setShowCommunityDialog(state: MutableState<Boolean>, show: Boolean) {
    // Any value is accepted, so the same helper can also clear the flag with false.
    state.value = show
}
