/*
 * Draws a one-row error banner with an error icon, the current message and a close icon, all
 * tinted with the theme's error color. The message is read and cleared through the shared
 * MutableState via readErrorText and writeErrorText, so other code holding that state sees the
 * dismissal.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.ServerManagerScreens.readErrorText
import unnamed.ServerManagerScreens.writeErrorText

class ErrorBannerRow(private val colors: ThemeColors, private val errorMessage: MutableState<String>) {
    @Composable
    fun ColumnScope.renderErrorRow() {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The null description marks this icon as decorative for accessibility, while the
            // close icon below has a spoken label.
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.errorColor()
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = readErrorText(errorMessage),
                modifier = Modifier.weight(1f),
                color = colors.errorColor(),
                fontSize = 13.sp
            )
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.mcp_dismiss),
                modifier = Modifier
                    .size(16.dp)
                    .clickable { writeErrorText(errorMessage, "") },
                tint = colors.errorColor()
            )
        }
    }
}
