/*
 * Renders one attachment as a single row: a file icon, then a column with the attachment's name,
 * its size passed through SpeechModelManager.formatSize, and its MIME type. All inputs come from
 * the constructor and Content only reads them while composing, so showing new values needs a new
 * instance. isSelected affects only the icon tint, while the text colours derive from textColor.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavio.api.speech.SpeechModelManager

class FileItemContent(
    private val isSelected: Boolean,
    private val colors: ThemeColors,
    private val file: Attachment,
    private val textColor: Color
) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, so contentDescription is null; it is tinted white when
            // isSelected is true and colors.highlight() otherwise.
            Icon(
                imageVector = Icons.Default.InsertDriveFile,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (isSelected) Color.White else colors.highlight()
            )
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the text column the row width left after the 20dp icon and 8dp
            // spacer, which bounds the name and MIME lines so their single-line ellipsis can
            // apply.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = file.name,
                    color = textColor,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The secondary lines fade by alpha, to 0.7 and then 0.5 of textColor, ranking
                // them below the name; this size line has no maxLines limit.
                Text(
                    text = SpeechModelManager.formatSize(file.size),
                    color = textColor.copy(alpha = 0.7f),
                    fontSize = 10.sp
                )
                Text(
                    text = file.mimeType,
                    color = textColor.copy(alpha = 0.5f),
                    fontSize = 9.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
