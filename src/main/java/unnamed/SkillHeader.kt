/*
 * Draws the top row of the skills screen inside a lazy list item. The row holds a rounded 40dp
 * back button that calls onBack, a 12dp gap, and a column with a semibold 20sp title over a 13sp
 * hint-colored subtitle. Because Item is an extension on LazyItemScope, it can only be called from
 * a lazy list's item content.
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
 * Skill screen header.
 */
class SkillHeader(
    private val colors: ThemeColors,
    private val onBack: () -> Unit
) {
    @Composable
    fun LazyItemScope.Item() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // clip comes before background and clickable, so the fill and the press indication
            // both follow the 12dp rounded corners. Placing clip after background would draw a
            // square fill.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.chipBackground)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                // Unlike the installed badge's check icon, this icon has a localized description,
                // because it is the button's only content.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(StringRes.back),
                    modifier = Modifier.size(22.dp),
                    tint = colors.titleText
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // Title and subtitle stack top-aligned and start-aligned to the right of the button.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(StringRes.skillsTitle),
                    color = colors.titleText,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = stringResource(StringRes.skillsSubtitle),
                    color = colors.hintText,
                    fontSize = 13.sp
                )
            }
        }
    }
}
