/*
 * Lists the mini apps that MiniAppManager finds and lets the user open one. The list lives in a
 * remembered state. It is filled once when the screen is first composed, and the header's refresh
 * button replaces it, which recomposes the rows. An empty list shows a hint in place of the rows.
 * Each card shows the app's color circle, name, version and optional description, and tapping the
 * card passes the app to onLaunch.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The mini apps found under the workspace's miniapps folder; tapping one hands it to onLaunch.
 * onBack is the header's back button, onClose the system back.
 */
@Composable
fun MiniAppsScreen(onLaunch: (MiniAppInfo) -> Unit, onBack: () -> Unit, onClose: () -> Unit) {
    // init and the first reload run only on the first composition, because remember keeps the
    // state afterwards; later changes come only from the refresh button.
    val apps = remember {
        MiniAppManager.INSTANCE.init()
        mutableStateOf(MiniAppManager.INSTANCE.reload())
    }
    // The system back goes to onClose while the header arrow goes to onBack, so the two exits can
    // lead to different places.
    BackHandler(onBack = onClose)
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(8.dp)) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            Text("小程序", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            IconButton(onClick = { apps.value = MiniAppManager.INSTANCE.reload() }) {
                Icon(Icons.Default.Refresh, contentDescription = "刷新")
            }
        }
        if (apps.value.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                Text("当前没有小程序。在聊天中让 Agent 用 miniapp 工具创建一个。")
            }
            // Returning from the Column here means no LazyColumn is composed while the list is
            // empty.
            return@Column
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 16.dp)) {
            // Keys are the app ids, so each id must be unique in the list, as LazyColumn requires
            // distinct keys.
            items(apps.value, key = { it.id }) { app ->
                Card(modifier = Modifier.fillMaxWidth().clickable { onLaunch(app) }) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(16.dp)) {
                        Box(modifier = Modifier.size(36.dp).background(parseColor(app.themeColor), CircleShape))
                        Spacer(Modifier.width(12.dp))
                        Column {
                            Text(app.name, style = MaterialTheme.typography.titleMedium)
                            // With version "1.0", an empty description gives "v1.0" and
                            // description "Notes" gives "v1.0 · Notes".
                            val detail = "v${app.version}" + if (app.description.isNotEmpty()) " · ${app.description}" else ""
                            Text(detail, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Android's parseColor throws IllegalArgumentException for text it cannot read as a color, such as
 * a malformed hex value; the circle then gets the fixed fallback color.
 */
private fun parseColor(color: String): Color = try {
    Color(android.graphics.Color.parseColor(color))
} catch (e: IllegalArgumentException) {
    Color(0xFF3B82F6)
}
