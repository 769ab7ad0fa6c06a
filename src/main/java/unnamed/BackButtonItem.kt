/*
 * Builds the header row of a lazy list: a rounded, clickable back-icon box next to a column with a
 * title and a subtitle. The composable is exposed as the content property, a LazyItemScope
 * extension lambda meant to be handed to a lazy list item. It reads the constructor's colors and
 * onBack when it composes. Tapping the icon box calls onBack, and every visible string comes from
 * a string resource.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lazy list header: back button followed by a title and subtitle.
internal class BackButtonItem(
    private val colors: ThemeColors,
    private val onBack: () -> Unit
) {

    /**
     * Because this is a property rather than a function, one lambda instance is created per
     * BackButtonItem and reused each time the list composes the item.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        val onBack = onBack
        val onClick = remember(onBack) { { onBack() } }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The modifier order matters here: clip comes before background and clickable, so both
            // the fill and the click ripple are bounded by the 12.dp rounded corners instead of
            // the square 40.dp box.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.surface)
                    .clickable(onClick = onClick),
                contentAlignment = Alignment.Center
            ) {
                // The localized back label becomes the icon's content description, so
                // accessibility services announce the button's purpose.
                val stringResource = stringResource(R.string.back)
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource,
                    modifier = Modifier.size(22.dp),
                    tint = colors.onSurface
                )
            }
            // This gap of 12.dp sits between the 40.dp button and the text column.
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                val string = stringResource(R.string.header_title)
                Text(
                    text = string,
                    color = colors.onSurface,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The subtitle uses onSurfaceVariant at 13.sp, so it reads as secondary to the
                // 20.sp semi-bold title above it.
                val string2 = stringResource(R.string.header_subtitle)
                Text(
                    text = string2,
                    color = colors.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
        }
    }
}
