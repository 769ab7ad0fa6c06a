/*
 * Supplies the Composable lambdas that a LazyColumn renders as its items; all but one take a
 * LazyItemScope receiver, and ButtonTextItem instead takes RowScope so it can sit inside a button
 * row. Most items delegate to AboutComposables, either AboutText for a paragraph or AboutIconItem
 * for an icon row, with text looked up through stringResource on ResourceIds or given as a
 * literal. The three icon items pass an empty onClick, so tapping them does nothing.
 * RefreshingStateItem is the only stateful item: it seeds its state from the current
 * EventBus.events list, keeps it updated from that flow, and passes the latest event, or null when
 * the list is empty, to ComposeStatusViews.MessageDetails. SpacerItem adds 32 dp of vertical gap.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensavio.utils.AuthorSignature
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * LazyColumn 各项使用的 Composable lambda
 * 大多数为 LazyItemScope 上的 Composable 扩展 lambda
 */
object LazyItemComposables {
    
    /**
     * 文本项 - 描述最近更新
     */
    val RecentUpdateTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText(stringResource(ResourceIds.描述最近更新))
    }
    
    /**
     * 文本项 - 描述浏览器使用
     */
    val BrowserUsageTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText(stringResource(ResourceIds.描述浏览器使用))
    }
    
    /**
     * 文本项 - 描述翻阅古籍
     */
    val AncientBooksTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText(stringResource(ResourceIds.描述翻阅古籍))
    }
    
    /**
     * 信息图标项
     */
    val InfoIconItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutIconItem(
            icon = Icons.Default.Info,
            title = stringResource(ResourceIds.当前版本),
            description = "2.0.2",
            onClick = {}
        )
    }
    
    /**
     * 代码图标项
     */
    val CodeIconItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutIconItem(
            icon = Icons.Default.Code,
            title = stringResource(ResourceIds.开源仓库),
            description = stringResource(ResourceIds._GitHub),
            onClick = {}
        )
    }
    
    /**
     * 作者图标项
     */
    val AuthorIconItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutIconItem(
            icon = Icons.Default.Person,
            title = stringResource(ResourceIds.开发者),
            description = AuthorSignature.INSTANCE.fullAuthorInfo.first as String,
            onClick = {}
        )
    }
    
    /**
     * 浏览器文本项
     */
    val BrowserTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText("浏览器")
    }
    
    /**
     * 文本项 - 描述首页消息
     */
    val HomeMessageTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText(stringResource(ResourceIds.描述首页消息))
    }
    
    /**
     * 文本项 - 描述刷新机制
     */
    val RefreshMechanismTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText(stringResource(ResourceIds.描述刷新机制))
    }
    
    /**
     * 刷新状态项 - 显示消息详情
     */
    val RefreshingStateItem: @Composable (LazyItemScope.() -> Unit) = {
        // 最近事件与刷新时间戳
        var lastEvent by remember { mutableStateOf<HeartbeatEvent?>(EventBus.events.value.lastOrNull()) }
        var refreshKey by remember { mutableStateOf(0L) }
        
        LaunchedEffect(Unit) {
            // 订阅事件
            launch { EventBus.events.collect { events ->
                lastEvent = events.lastOrNull()
            } }
            
            // 每分钟更新一次刷新时间戳
            while (true) {
                // The loop and the event collector launched just above run as concurrent child
                // coroutines of the LaunchedEffect scope. Because its key is Unit, that effect
                // starts once when the item enters composition and is not restarted on
                // recomposition. delay is a cancellable suspension point, so this otherwise
                // endless loop stops, together with the collector, when the item leaves
                // composition. The argument is in milliseconds, so each pass waits 60,000 ms,
                // which is one minute.
                delay(60_000)
                // Writes the current wall-clock time in milliseconds into the remembered state. It
                // replaces the 0L it was seeded with on the first tick, then grows by roughly
                // 60,000 on each later tick.
                refreshKey = System.currentTimeMillis()
            }
        }
        
        // 显示最后事件
        ComposeStatusViews.MessageDetails(lastEvent)
    }
    
    /**
     * 文本项 - 描述实时记忆检索
     */
    val RealtimeMemorySearchTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText(stringResource(ResourceIds.描述实时记忆检索))
    }
    
    /**
     * 记忆检索文本项
     */
    val MemorySearchTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText("记忆检索")
    }
    
    /**
     * 文本项 - 描述关系理解
     */
    val RelationshipTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText(stringResource(ResourceIds.描述关系理解))
    }
    
    /**
     * 文本项 - 描述智能交互
     */
    val SmartInteractionTextItem: @Composable (LazyItemScope.() -> Unit) = {
        AboutComposables.AboutText(stringResource(ResourceIds.描述智能交互))
    }
    
    /**
     * 间距项
     */
    val SpacerItem: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(32.dp))
    }
    
    /**
     * 按钮文本项
     * RowScope内的Text，用于按钮
     */
    val ButtonTextItem: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(ResourceIds.关闭),
            color = Color.White
        )
    }
}
