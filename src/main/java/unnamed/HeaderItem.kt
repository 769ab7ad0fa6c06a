/*
 * Draws the header row at the top of a lazy list: a rounded back button, then a title and subtitle
 * stacked in a column. Colors come from the supplied ThemeColors, and each tap on the button calls
 * the caller's runAction with no arguments. The class keeps no state of its own.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * What runAction does when the back box is tapped is decided entirely by the caller.
 */
class HeaderItem(private val colors: ThemeColors, private val runAction: () -> Unit)
{
    @Composable
    fun LazyItemScope.item()
    {
        // The row gets 16 dp of horizontal padding and 8 dp of vertical padding, and vertical
        // centering lines up the 40 dp button with the two-line text block.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 返回按钮
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.surface)
                    .clickable(onClick = runAction),
                contentAlignment = Alignment.Center
            ) {
                // The box's modifiers apply in order: clipping comes before background and
                // clickable, so both the fill and the touch feedback follow the 12 dp rounded
                // corners. A 22 dp icon centered in the 40 dp box leaves 9 dp on each side.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    modifier = Modifier.size(22.dp),
                    tint = colors.textPrimary
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(R.string.header_title),
                    color = colors.textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = stringResource(R.string.header_subtitle),
                    color = colors.textSecondary,
                    fontSize = 13.sp
                )
            }
        }
    }
}
