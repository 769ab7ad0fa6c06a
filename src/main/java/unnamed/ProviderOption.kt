/*
 * Draws one choice in a provider list as a row with a selection marker followed by its label. A
 * selected choice shows an accent check-circle and accent text. An unselected one shows a muted
 * empty ring of the same 18dp size with normal text colour, so the label does not shift when the
 * selection changes.
 */
package unnamed

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ProviderOption(private val selected: Boolean, private val colors: ThemeColors, private val label: String) {
	@Composable
	fun Content() {
		Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.Start) {
			// Only the marker and the text colour depend on selected. Padding, spacing and font
			// size stay fixed in both states.
			if (selected) {
				Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp), tint = colors.accent)
			} else {
				// A 2dp CircleShape border on an empty 18dp Box draws the ring. With the 10dp
				// spacer, the label starts 28dp after the row's 12dp start padding in both states.
				Box(modifier = Modifier.size(18.dp).border(2.dp, colors.muted, CircleShape))
			}
			Spacer(modifier = Modifier.width(10.dp))
			Text(label, color = if (selected) colors.accent else colors.text, fontSize = 14.sp)
		}
	}
}
