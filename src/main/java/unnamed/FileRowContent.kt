/*
 * Renders one attachment as a row with a file icon, a column showing its name, formatted size and
 * path, and a close button that reports this row's index through onRemoveFile. The callback
 * identifies the attachment only by position, so the index the caller passes must match the
 * attachment's place in the caller's list.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavio.api.speech.SpeechModelManager

class FileRowContent(
    private val colors: ThemeColors,
    private val onRemoveFile: (Int) -> Unit,
    private val index: Int,
    private val attachment: Attachment
) {

    @Composable
    fun renderContent() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(
                8.dp
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.InsertDriveFile,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = colors.iconColor()
            )

            Spacer(modifier = Modifier.width(8.dp))

            // weight(1f) gives the text column all the width left after the icon, spacer and
            // button, so long text is truncated instead of pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = attachment.name,
                    color = colors.textColor(),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = SpeechModelManager.formatSize(
                        attachment.size
                    ),
                    color = colors.subtextColor(),
                    fontSize = 10.sp
                )
                // The path is dimmed below the size text by cutting the subtext color to 70%
                // alpha, and like the name it is limited to one line with an ellipsis.
                Text(
                    text = attachment.path,
                    color = colors.subtextColor().copy(
                        alpha = 0.7f
                    ),
                    fontSize = 9.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            // The click lambda is remembered with onRemoveFile and index as keys, so
            // recompositions reuse the same handler until either key changes.
            val onClickRemove =
                remember(
                    onRemoveFile,
                    index
                ) { { onRemoveFile(index) } }
            IconButton(
                onClick = onClickRemove,
                modifier = Modifier.size(24.dp)
            ) {
                CloseIconContent(
                    colors = colors
                ).renderCloseIcon()
            }
        }
    }
}
