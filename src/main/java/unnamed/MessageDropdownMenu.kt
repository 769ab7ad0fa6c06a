/*
 * Builds the items of a chat message's dropdown menu and runs their actions. DropdownContent
 * always emits the copy item, then the auto-read toggle when isSelected is false or the
 * select-text item when it is true, so exactly two items appear. Each click goes to a companion
 * helper that first passes showMenu with false to setBooleanValue and then acts: it copies to the
 * system clipboard, flips autoReadEnabled, or passes isSelecting with true. showMenu and
 * isSelecting are MutableStates owned by the caller.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MessageDropdownMenu(
    private val isSelected: Boolean,
    private val colors: ThemeColors,
    private val context: Context,
    private val message: ChatMessage,
    private val copiedText: String,
    private val showMenu: MutableState<Boolean>,
    private val isSelecting: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.DropdownContent() {
        DropdownMenuItem(
            text = {
                MenuCopyLabel(colors).Content()
            },
            onClick = {
                copyMessage(context, message, copiedText, showMenu)
            },
            modifier = Modifier.height(32.dp)
        )
        if (!isSelected) {
            // remember keeps the same AppConfigHolder across recompositions, while autoRead is
            // read again on each composition and handed to both the label and the toggle.
            val voiceCfg = remember { AppConfigHolder.getInstance(context) }
            val autoRead = voiceCfg.voiceConfig.value.autoReadEnabled
            DropdownMenuItem(
                text = {
                    MenuToggleLabel(autoRead, colors).Content()
                },
                onClick = {
                    toggleAutoRead(voiceCfg, context, autoRead, showMenu)
                },
                modifier = Modifier.height(32.dp)
            )
        }
        if (isSelected) {
            DropdownMenuItem(
                text = {
                    MenuSelectLabel(colors).Content()
                },
                onClick = {
                    startSelecting(showMenu, isSelecting)
                },
                modifier = Modifier.height(32.dp)
            )
        }
    }

    companion object {
        private fun copyMessage(
            context: android.content.Context,
            message: ChatMessage,
            copiedText: String,
            showMenu: androidx.compose.runtime.MutableState<Boolean>
        ) {
            setBooleanValue(showMenu, false)
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip holds message.content; copiedText is used only as the toast text.
            val clip = ClipData.newPlainText("message", message.content)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, copiedText, Toast.LENGTH_SHORT).show()
        }

        private fun toggleAutoRead(
            voiceCfg: AppConfigHolder,
            context: android.content.Context,
            z: Boolean,
            showMenu: MutableState<Boolean>
        ) {
            setBooleanValue(showMenu, false)
            // For example, z true gives newEnabled false, so the stored config gets
            // autoReadEnabled false and the toast shows the second of the two fixed messages.
            val newEnabled = !z
            voiceCfg.update {it.copy(autoReadEnabled = newEnabled) }
            Toast.makeText(
                context,
                if (newEnabled) "已开启自动朗读" else "已关闭自动朗读",
                Toast.LENGTH_SHORT
            ).show()
        }

        private fun startSelecting(
            showMenu: MutableState<Boolean>,
            isSelecting: MutableState<Boolean>
        ) {
            // As in the other helpers, showMenu is handed false first, and only then is
            // isSelecting handed true.
            setBooleanValue(showMenu, false)
            setBooleanValue(isSelecting, true)
        }
    }
}
