/*
 * Draws the About screen and the row composables used with it, plus a card for the latest
 * heartbeat event. AboutScreen reads the current theme once and places a back arrow and a title
 * above a lazy list. It fills that list with content lambdas from LazyItemComposables in a fixed
 * order, then a full-width button calling the same onBack as the arrow, then a closing spacer.
 * AboutComposables supplies a plain text row and a clickable card with an icon, a title and a
 * description. MessageDetails draws nothing for a null event.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The About screen: the LazyItemComposables items in their order, and a close button that goes back. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    // Read once here and passed down; the rows in AboutComposables look up the theme again on
    // their own.
    val colors = AppTheme.currentTheme()
    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(StringRes.back),
                    tint = colors.iconTint())
            }
            Text(stringResource(R.string.about_title), color = colors.textPrimary, fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold)
        }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // Brings the members of LazyItemComposables into scope so the list below can name them
            // bare; each one is handed to item() as that item's content.
            with(LazyItemComposables) {
                // List order is display order, so moving an entry here moves its row on screen.
                listOf(
                    RecentUpdateTextItem, BrowserUsageTextItem, AncientBooksTextItem, InfoIconItem, CodeIconItem,
                    AuthorIconItem, BrowserTextItem, HomeMessageTextItem, RefreshMechanismTextItem,
                    RefreshingStateItem, RealtimeMemorySearchTextItem, MemorySearchTextItem, RelationshipTextItem,
                    SmartInteractionTextItem
                ).forEach { item(content = it) }
                item {
                    // Does the same as the back arrow, on the theme's accent color; its label
                    // comes from ButtonTextItem.
                    Button(onClick = onBack, modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = colors.accent), content = ButtonTextItem)
                }
                item(content = SpacerItem)
            }
        }
    }
}

/** The About screen's two row kinds. */
object AboutComposables {
    @Composable
    fun AboutText(text: String) {
        Text(text, color = AppTheme.currentTheme().textSecondary, fontSize = 14.sp,
            modifier = Modifier.padding(vertical = 6.dp))
    }

    @Composable
    fun AboutIconItem(icon: ImageVector, title: String, description: String, onClick: () -> Unit) {
        val colors = AppTheme.currentTheme()
        // Modifier order matters here. The outer 4 dp vertical padding sits outside the clip, so
        // the gap between cards is neither painted nor clickable. The inner 14 dp padding comes
        // after clickable, so the ripple fills the whole rounded card.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(12.dp))
                .background(colors.surface).clickable { onClick() }.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 36 dp rounded tile around a 20 dp icon leaves 8 dp on each side.
            Box(modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(colors.iconBackground()),
                contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, tint = colors.accent, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(14.dp))
            Column {
                Text(title, color = colors.textPrimary, fontSize = 15.sp)
                Text(description, color = colors.textSecondary, fontSize = 12.sp)
            }
        }
    }
}

/** Status views: the details of the latest background (heartbeat) turn. */
object ComposeStatusViews {
    @Composable
    fun MessageDetails(event: HeartbeatEvent?) {
        if (event == null) return
        val colors = AppTheme.currentTheme()
        // The pattern gives month-day and 24-hour time in the default locale, with no year; a new
        // formatter is made on each composition.
        val time = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(event.timestamp))
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp))
            .background(colors.surface).padding(12.dp)) {
            // One summary line; a durationMs of 420 shows as "420 ms" after the status.
            Text("$time · ${event.status} · ${event.durationMs} ms", color = colors.textPrimary, fontSize = 13.sp)
            // The reason and the preview each appear only when non-null and non-empty, and the
            // preview uses the dimmer tertiary color.
            event.reason?.takeIf { it.isNotEmpty() }?.let { Text(it, color = colors.textSecondary, fontSize = 12.sp) }
            event.preview?.takeIf { it.isNotEmpty() }?.let { Text(it, color = colors.textTertiary, fontSize = 12.sp) }
        }
    }
}
