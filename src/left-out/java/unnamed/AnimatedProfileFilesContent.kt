/*
 * Renders a profile-files section inside an animated-visibility block: a faint divider, a title,
 * one status row per file and a hint line, stacked with 8dp gaps. Callers use an instance as a
 * function, since invoke only forwards to the private Content.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class AnimatedProfileFilesContent(
    private val state: MutableState<List<WorkspaceStateManager.FileActivationStatus>>,
    private val enabled: Boolean
) {

    @Composable
    private fun Content(animatedVisibilityScope: AnimatedVisibilityScope) {
        val fileStates = state
        val highlightEnabled = enabled
        // ── 文件状态区 ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The divider uses the label colour at 20% alpha, so it reads fainter than the text
            // below it.
            Divider(
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.2f)
            )

            Text(
                text = stringResource(StringRes.profileFilesTitle),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )

            // Rows keep the list's order; with an empty list only the divider, title and hint
            // show.
            stateList(fileStates).forEach { status ->
                val fileStatus = status
                // Only SOUL.md is marked editable, and it is highlighted only when enabled is
                // true; e.g. with enabled false, SOUL.md is editable but plain, and IDENTITY.md is
                // neither.
                showTextWithFlags(
                    fileName = fileStatus.fileName,
                    isActivated = fileStatus.isActivated,
                    isEditable = fileStatus.fileName == "SOUL.md",
                    isHighlight = highlightEnabled && fileStatus.fileName == "SOUL.md"
                )
            }

            Text(
                text = stringResource(StringRes.profileFilesHint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp
            )
        }
    }

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Content(scope)
    }
}
