package unnamed

import java.time.format.DateTimeFormatter

/** The saved chat sessions as history records, newest first (the history screen's list). */
fun loadRecords(store: SessionStore): List<HistoryRecord> =
    store.listSessions2().mapNotNull { info -> store.loadSession(info.id)?.let { toRecord(it, info.title) } }

/** A session as a history record: its user and assistant messages, and its tool results as steps. */
fun toRecord(session: ChatSession, title: String?): HistoryRecord {
    val messages = session.messages
    val calls = messages.flatMap { it.toolCalls.orEmpty() }.filterIsInstance<ToolCall>().associateBy { it.id }
    val steps = messages.filter { it.role == MessageRole.TOOL && it.toolResult != null }.mapIndexed { i, msg ->
        val result = msg.toolResult!!
        RecordEntry(if (result.startsWith("Error:")) "E" else "A", i + 1, msg.timestamp.toInstant().toEpochMilli(),
            msg.toolName ?: "", result.take(200), calls[msg.toolCallId]?.function?.arguments ?: "")
    }
    val chat = messages.filter { it.role == MessageRole.USER || it.role == MessageRole.ASSISTANT }.map { msg ->
        ChatMessage(msg.id, msg.role == MessageRole.USER, msg.content,
            toolCalls = msg.toolCalls.orEmpty().filterIsInstance<ToolCall>().map { ChatToolCall(it.function.name, MobileAgent.parseArguments(it.function.arguments)) },
            timestamp = msg.timestamp.toInstant().toEpochMilli())
    }
    val firstUser = messages.firstOrNull { it.role == MessageRole.USER }?.content ?: ""
    return HistoryRecord(
        session.id,
        title?.takeIf { it.isNotBlank() } ?: firstUser.take(40).ifBlank { session.id },
        session.createdAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
        firstUser.take(200),
        if (messages.lastOrNull()?.role == MessageRole.ASSISTANT) RecordStatus.COMPLETED else RecordStatus.STOPPED,
        steps,
        chat,
        "${messages.size} 条消息"
    )
}
