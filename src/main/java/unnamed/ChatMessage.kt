package unnamed

/** One tool call of an assistant message, as the chat list shows it. */
data class ChatToolCall(
    val toolName: String,
    val arguments: Map<String, Any?> = emptyMap(),
    val status: String? = null,
    val isError: Boolean = false,
    val isRunning: Boolean = false,
    val timestamp: Long = System.currentTimeMillis()
)

/** One message of the chat list: the text, the model's thinking, and the tool calls it made. */
data class ChatMessage(
    val id: String,
    val isUser: Boolean,
    val content: String,
    val thinking: String? = null,
    val toolCalls: List<ChatToolCall> = emptyList(),
    val timestamp: Long = System.currentTimeMillis()
) {
    val hasToolCalls: Boolean get() = toolCalls.isNotEmpty()
}
