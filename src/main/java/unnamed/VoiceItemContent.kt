/*
 * Draws one row of a lazy voice list, showing the voice's id, locale and gender. The row gets a
 * check icon and primary styling when its id equals cfg.edgeVoiceId. Tapping a row stores that id
 * through cfgMgr, closes the menu held in voiceMenuExpanded and reinitializes voiceManager's
 * engine. The highlight is read from cfg given at construction, not from cfgMgr.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class VoiceItemContent(
    private val items: List<VoiceCatalog.VoiceOption>,
    private val cfg: VoiceConfig,
    private val cfgMgr: AppConfigHolder,
    private val voiceManager: TtsManager,
    private val voiceMenuExpanded: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid position in items, or the lookup throws.
        val voice = items[index]
        // Selection is an exact id comparison, so at most the rows whose id matches
        // cfg.edgeVoiceId are highlighted.
        val isSelected = voice.id == cfg.edgeVoiceId

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Store the chosen voice, close the menu and restart the engine
                    cfgMgr.update { it.copy(edgeVoiceId = voice.id) }
                    // The config is updated before reinitEngine runs, so the new id is already
                    // stored when the engine restarts.
                    TtsSettingsPage.setExpanded(voiceMenuExpanded, false)
                    voiceManager.reinitEngine()
                }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all remaining width, which pushes the check icon to
            // the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = voice.id,
                    color = if (isSelected) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) {
                        FontWeight.SemiBold
                    } else {
                        FontWeight.Normal
                    },
                )
                // With locale "en-US" and gender "Female", this line reads "en-US · Female".
                Text(
                    text = "${voice.locale} · ${voice.gender}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
            }
            // Unselected rows draw no icon, and their text column takes the freed width.
            if (isSelected) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "当前选中",
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
