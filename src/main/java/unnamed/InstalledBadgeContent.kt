/*
 * Renders a compact installed marker: a row with a 12dp check icon followed by a 10sp localized
 * label, both tinted with the badge content color from the supplied theme colors.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Badge with a check icon and a short label.
 */
class InstalledBadgeContent(
    private val colors: ThemeColors
) {
    @Composable
    fun Content() {
        // The 6dp by 2dp padding and 2dp gap keep the badge small, and the padding matches that of
        // the hint and label text contents.
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // No content description is given, so accessibility services read only the label text
            // beside the icon.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = colors.badgeContent
            )
            Text(
                text = stringResource(StringRes.installedLabel),
                color = colors.badgeContent,
                fontSize = 10.sp
            )
        }
    }
}
