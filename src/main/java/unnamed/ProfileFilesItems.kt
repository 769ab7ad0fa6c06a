/*
 * Renders one chat message in a lazy list by index: a text bubble when the message has content or
 * thinking, plus one tool card per tool call.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import java.util.UUID

class ProfileFilesItems(
    private val items: List<ChatMessage>
) {
    @Composable
    fun content(scope: LazyItemScope, index: Int) {
        val i = index
        val items = items
        val msg = items[i]
        // Bubble and cards stack 8dp apart; each card copies its call's fields but gets a new
        // random UUID at every composition.
        if (msg.hasToolCalls) {
            // 带工具调用：文本消息 + 独立工具卡片
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // 文本消息
                if (!msg.content.isBlank() || !(
                        msg.thinking ?: ""
                    ).isBlank()
                ) {
                    // A null thinking counts as empty, so blank content with no thinking draws no
                    // bubble and leaves only the tool cards.
                    MessageBubble(msg)
                }
                // 工具卡片（每个工具一张独立卡片）
                msg.toolCalls.forEach { tc ->
                    showMessage(ToolCallMessage(
                        UUID.randomUUID().toString(),
                        tc.toolName,
                        tc.arguments,
                        tc.status,
                        tc.isRunning,
                        tc.isError,
                        tc.timestamp
                    ))
                }
            }
        } else {
            // 纯文本消息
            if (!msg.content.isBlank() || !(
                    msg.thinking ?: ""
                ).isBlank()
            ) {
                // The same blank check applies, so a plain message with neither content nor
                // thinking renders nothing.
                MessageBubble(msg)
            }
        }
    }
}
