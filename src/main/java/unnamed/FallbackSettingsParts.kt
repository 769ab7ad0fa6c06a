package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Heading of the provider list that follows the fallbacks. */
@Composable
fun FooterSection(colors: ThemeColors) {
    Text(
        text = "服务商",
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 8.dp),
        color = colors.accent(),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}

/** Below the providers: adds a custom provider (onAction). */
@Composable
fun BottomSection(colors: ThemeColors, onAction: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(colors.cardBackground())
            .clickable { onAction() }
            .padding(14.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.accentColor())
        Spacer(Modifier.width(6.dp))
        Text("添加自定义模型", color = colors.accentColor(), fontSize = 13.sp)
    }
}

/** The note at the end of the list about deleting custom providers. */
@Composable
fun DeleteDialogBody() {
    val colors = ThemeHolder.currentTheme()
    Text(
        text = "删除自定义模型后，该服务商的配置将丢失。",
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 24.dp),
        color = colors.hintText(),
        fontSize = 11.sp
    )
}
