/*
 * Saves a chat session as a dated Markdown file in the workspace memory directory. saveSession
 * runs on the IO dispatcher and keeps only the last 15 messages. It gets a title from the optional
 * client or from the first user message, slugifies that title for the file name, and renders the
 * body with buildMarkdownFor. It returns the file's absolute path, or null when the session is
 * empty or any step throws.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SessionMemoryWriter(
    private val context: Context,
    private val llmClient: VlmClient?
) {
    /**
     * The directory is looked up once, when the writer is constructed.
     */
    private val storageDir: File = WorkspaceManager.INSTANCE.getMemoryDir()

    companion object {
        // These lines are only used in the title prompt. Assistant text is cut to 200 characters
        // and always gets "..." appended, and other roles give an empty line.
        private fun formatMessageLine(msg: SessionMessage): String {
            return when (msg.role) {
                MessageRole.USER -> "User: ${msg.content}"
                MessageRole.ASSISTANT -> "Assistant: ${msg.content.take(200)}..."
                else -> ""
            }
        }
    }

    /**
     * The layout is a title heading, a date line and a rule, followed by one section per message.
     * Tool output appears only when it is non-null and sits in a fenced block, and system messages
     * are left out.
     */
    private fun buildMarkdownFor(messages: List<SessionMessage>, title: String): String {
        val sb = StringBuilder()
        val date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        
        sb.appendLine("# $title")
        sb.appendLine()
        sb.appendLine("Date: $date")
        sb.appendLine()
        sb.appendLine("---")
        sb.appendLine()
        
        for (msg in messages) {
            when (msg.role) {
                MessageRole.USER -> {
                    sb.appendLine("## User")
                    sb.appendLine()
                    sb.appendLine(msg.content)
                    sb.appendLine()
                }
                MessageRole.ASSISTANT -> {
                    sb.appendLine("## Assistant")
                    sb.appendLine()
                    sb.appendLine(msg.content)
                    sb.appendLine()
                }
                MessageRole.TOOL -> {
                    if (msg.toolResult != null) {
                        sb.appendLine("### Tool: ${msg.toolName}")
                        sb.appendLine()
                        sb.appendLine("```")
                        sb.appendLine(msg.toolResult)
                        sb.appendLine("```")
                        sb.appendLine()
                    }
                }
                MessageRole.SYSTEM -> {}
            }
        }
        
        return sb.toString()
    }

    // Falls back to the first user message when no client is set or the request yields nothing.
    private suspend fun generateTitle(messages: List<SessionMessage>): String {
        if (llmClient != null) {
            try {
                // Only the first three of the recent messages go into the prompt.
                val prompt = (
                    "Generate a short descriptive title (max 50 characters) for this conversation.\n\n" +
                    "Conversation:\n${messages.take(3).joinToString("\n") { formatMessageLine(it) }}\n\nTitle:"
                ).trimIndent()
                
                // A failed Result becomes an empty string, so it falls through to the fallback
                // title, just as a thrown exception does after logging.
                val title = llmClient.sendRequest(prompt).getOrDefault("")
                if (title.isNotBlank()) {
                    // The title is trimmed after cutting it to 50 characters, so it may end up
                    // shorter than 50.
                    return title.take(50).trim()
                }
            } catch (e: Exception) {
                Log.w("SessionMemoryHook", "LLM title generation failed: ${e.message}")
            }
        }
        
        val firstUserMessage = messages.firstOrNull { it.role == MessageRole.USER }
        // A session with no user message gets "Session " followed by the current epoch
        // milliseconds.
        return if (firstUserMessage != null) {
            firstUserMessage.content.take(50).trim()
        } else {
            "Session ${System.currentTimeMillis()}"
        }
    }

    suspend fun saveSession(session: ChatSession): String? = withContext(Dispatchers.IO) {
        return@withContext try {
            val messages = session.messages
            if (messages.isEmpty()) {
                Log.i("SessionMemoryHook", "Session is empty, skip saving")
                return@withContext null
            }
            
            // Only the most recent messages are written out.
            val recentMessages = messages.takeLast(15)
            
            val title = generateTitle(recentMessages)
            
            // LocalDate.toString gives ISO year-month-day, which matches the pattern used in the
            // Markdown header.
            val datePart = LocalDate.now().toString()
            val slugTitle = slugify(title)
            // The same day and the same slug give the same name, so a numeric suffix is added
            // while a file by that name exists.
            var fileName = "$datePart-$slugTitle.md"
            
            val markdown = buildMarkdownFor(recentMessages, title)
            
            var file = File(storageDir, fileName)
            var suffix = 2
            // For example, if "<date>-trip-plan.md" exists, "<date>-trip-plan-2.md" is tried next,
            // then "-3", and so on until a name is free.
            while (file.exists()) {
                fileName = "$datePart-$slugTitle-$suffix.md"
                file = File(storageDir, fileName)
                suffix++
            }
            file.writeText(markdown)
            
            Log.i("SessionMemoryHook", "Session saved to memory: $fileName")
            file.absolutePath
            
        } catch (e: Exception) {
            Log.e("SessionMemoryHook", "Failed to save session to memory: ${e.message}")
            null
        }
    }

    /**
     * Text is lowercased, and each run of characters outside a-z, digits and the CJK range becomes
     * one hyphen. Leading and trailing hyphens are then removed and the result is capped at 30
     * characters. For example, "Hello, World!" becomes "hello-world". An all-symbol title yields
     * an empty slug, giving a name like "<date>-.md".
     */
    private fun slugify(text: String): String {
        return text.lowercase()
            .replace(Regex("[^a-z0-9\\u4e00-\\u9fa5]+"), "-")
            .replace(Regex("^-+|-+$"), "")
            .take(30)
    }
}
