/*
 * Asks a language model, at most once per compaction cycle, to save important details of a chat
 * session into memory files through the write tool. flushMemory first checks three gates:
 * config.enabled, isFlushedForCycle and a contextHash compared against the session's
 * lastFlushHash. It then builds one system-message prompt from the last 20 messages, calls the
 * model on the IO dispatcher, and runs each returned write call that carries a path and content.
 * Only a successful call stores the cycle count and hash on the session, so later calls skip until
 * either one changes.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.security.MessageDigest
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class MemoryFlusher(
    private val context: Context,
    private val vlmClient: VlmClient,
    private val config: MemoryFlushConfig = MemoryFlushConfig(),
) {

    companion object {}

    suspend fun flushMemory(session: ChatSession): FlushResult {
        if (!config.enabled) return FlushResult(success = true, skipped = true, skipReason = "Disabled")
        // Skips while memoryFlushCompactionCount has reached compactionCount; see
        // isFlushedForCycle.
        if (isFlushedForCycle(session)) { Log.d("MemoryFlush", "Already flushed for compaction cycle ${session.compactionCount}"); return FlushResult(success = true, skipped = true, skipReason = "Already flushed") }
        val currentHash = contextHash(session.messages)
        // The hash samples only the message count and the first three user or assistant messages,
        // so appending messages changes it through the count alone.
        if (session.lastFlushHash == currentHash) { Log.d("MemoryFlush", "Same context hash, skipping flush"); return FlushResult(success = true, skipped = true, skipReason = "Same context hash") }

        Log.i("MemoryFlush", "Running memory flush...")
        val flushPrompt = buildFlushPrompt(session)
        val callResult = withContext(Dispatchers.IO) {
            // With config.baseUrl set, a separate VlmClient is built for that URL; otherwise the
            // injected client is used.
            val client = config.baseUrl?.let { VlmClient(apiKey = "", model = "", baseUrl = it) } ?: vlmClient
            // Schemas for every registered tool are sent, but only write calls in the reply are
            // acted on below.
            client.callWithTools(buildRequest(flushPrompt), ToolRegistry2.listTools().map { it.toSchema() })
        }
        // Returning here leaves the session markers untouched, so the next call runs the flush
        // again.
        if (callResult.isFailure) { Log.e("MemoryFlush", "Memory flush LLM call failed: ${callResult.exceptionOrNull()?.message}"); return FlushResult(success = false, error = callResult.exceptionOrNull()?.message) }
        val response = callResult.getOrThrow()
        // The whole trimmed reply must equal silentToken: with a token of "NO_REPLY", "
        // no_reply\n" counts as silent, but "NO_REPLY" followed by notes does not.
        val isSilent = (response.content ?: "").trim().equals(config.silentToken, ignoreCase = true)
        val savedFiles = mutableListOf<String>()
        for (toolCall in response.toolCalls.filterIsInstance<ToolCall>()) {
            if (toolCall.function.name == "write") {
                // Each call has its own try, so a parse or execution exception is logged and the
                // remaining calls still run; calls without string path and content are skipped.
                try { val args = MobileAgent.parseArguments(toolCall.function.arguments); val pathStr = args["path"] as? String; val contentStr = args["content"] as? String
                    if (pathStr != null && contentStr != null) { val result = ToolRegistry2.execute("write", args); if (result.isSuccess) { savedFiles.add(pathStr); Log.i("MemoryFlush", "Memory flush saved: $pathStr") } else Log.w("MemoryFlush", "Memory flush write failed: $pathStr") }
                } catch (e: Exception) { Log.w("MemoryFlush", "Failed to execute write tool: ${e.message}") }
            }
        }
        // The markers are stored even when no file was saved, which still counts as a completed
        // flush.
        session.memoryFlushCompactionCount = session.compactionCount; session.lastFlushHash = currentHash
        Log.i("MemoryFlush", "Memory flush complete: ${savedFiles.size} items saved")
        return FlushResult(success = true, savedFiles = savedFiles, silent = isSilent)
    }

    /**
     * Example: compactionCount 3 with a recorded 3 returns true; once compactionCount becomes 4,
     * it returns false until a flush records 4.
     */
    fun isFlushedForCycle(session: ChatSession): Boolean {
        val sc = session.compactionCount; val rc = session.memoryFlushCompactionCount; return rc >= sc
    }

    /**
     * The sample is the message count followed by role and the first 100 characters of up to three
     * user or assistant messages. The first 8 SHA-256 bytes give 16 hex characters, and the String
     * hashCode in hex is the fallback.
     */
    fun contextHash(messages: List<SessionMessage>): String {
        val sample = messages.size.toString() + messages.filter { it.role == MessageRole.USER || it.role == MessageRole.ASSISTANT }.take(3).joinToString("") { summarizeMessage(it) }
        return try { MessageDigest.getInstance("SHA-256").digest(sample.toByteArray(Charsets.UTF_8)).take(8).joinToString("") { "%02x".format(it) } } catch (e: Exception) { sample.hashCode().toString(16) }
    }

    private fun summarizeMessage(msg: SessionMessage): String = "${msg.role}:${msg.content.take(100)}"

    private fun buildFlushPrompt(session: ChatSession): String {
        // LocalDate.toString gives the yyyy-MM-dd form in the device's default zone, which names
        // the diary file memory/<date>.md in the prompt.
        val today = LocalDate.now().toString()
        // Takes the last 20 messages in list order.
        val recentMessages = session.messages.takeLast(20).joinToString("\n") { formatMessageForPrompt(it) }
        // trimIndent removes the blank first line from the opening appendLine() and the trailing
        // empty line; since the headings start at column 0, it strips no indentation.
        return buildString {
            appendLine(); appendLine(config.systemPrompt); appendLine()
            appendLine("## Recent Conversation"); appendLine(); appendLine(recentMessages); appendLine()
            appendLine("## Your Task"); appendLine(); appendLine(config.taskPrompt); appendLine()
            appendLine("## Memory Files"); appendLine(); appendLine("- **MEMORY.md** - Long-term memory (append, don't overwrite)"); appendLine("- **memory/$today.md** - Today's diary (timestamped notes)"); appendLine()
            appendLine("## Output Format"); appendLine(); appendLine("Start with `NO_REPLY` if this is a silent background task.")
            appendLine("Then use the `write` tool to save important information."); appendLine()
            appendLine("Example:"); appendLine("```"); appendLine("NO_REPLY"); appendLine()
            appendLine("[Use write tool to append to MEMORY.md or memory/$today.md]"); appendLine("```"); appendLine()
            appendLine("If nothing important to save, reply with just:"); appendLine("```"); appendLine("NO_REPLY"); appendLine("```"); appendLine()
            appendLine("## Rules"); appendLine(); appendLine("1. Start with `NO_REPLY` (exact token, case-insensitive)")
            appendLine("2. Only save TRULY important information"); appendLine("3. Append to existing files, don't overwrite")
            appendLine("4. Use clear, concise bullet points"); appendLine("5. Preserve exact identifiers (IDs, paths, names)")
            appendLine(); appendLine("Now analyze the conversation and save important information.")
        }.trimIndent()
    }

    /**
     * User text is kept whole, assistant text is cut to 500 characters and tool results to 200,
     * with the tool name standing in for a null result. System messages become blank lines in the
     * joined history.
     */
    private fun formatMessageForPrompt(msg: SessionMessage): String = when (msg.role) {
        MessageRole.USER -> "User: ${msg.content}"; MessageRole.ASSISTANT -> "Assistant: ${msg.content.take(500)}"
        MessageRole.TOOL -> "Tool (${msg.toolName}): ${msg.toolResult?.take(200) ?: msg.toolName}"; MessageRole.SYSTEM -> ""
    }

    /**
     * The request holds a single system-role message that carries the whole prompt.
     */
    private fun buildRequest(prompt: String): JSONArray = JSONArray().apply {
        put(JSONObject().apply { put("role", "system"); put("content", prompt) })
    }
}
