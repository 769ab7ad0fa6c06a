/*
 * Compacts a chat session by replacing an older prefix of its messages with one system message
 * that holds a model-written summary, followed by the recent messages that are kept.
 * needsCompaction and checkContextBudget compare token estimates against the context window minus
 * a reserve to decide whether to act, and isContextOverflowError classifies provider error text.
 * compact runs in a fixed order: memory flush, protected-message lookup, findSplitPoint to choose
 * the first kept index, summarization (one prompt or chunked and merged), an optional quality
 * retry, then applySummary. applySummary replaces the session's messages, appends configured
 * workspace files to the summary and rewrites the session's .jsonl transcript. The ChatSession is
 * the shared state, and its token counters, compaction count and persisted flags are written here.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import java.util.Locale
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Session Compactor
 *
 * 会话压缩：把较早的消息摘要成一条系统消息，
 * 直接精简 messages 数组（类似上下文剪枝），不写 .checkpoint 副本。
 *
 * ========== 功能 ==========
 * 1. Multi-chunk 摘要合并
 * 2. 保留标识符策略
 * 3. Turn-based 轮次边界
 * 4. Custom 压缩指令
 * 5. Quality 验证重试
 * 6. 压缩前 Memory Flush
 */
class SessionCompactor(
    private val context: Context,
    private val vlmClient: VlmClient,
    private val config: CompactionConfig = CompactionConfig(),
    private val postCompactionSections: List<String> = listOf("AGENTS.md")
) {

    companion object {
        /** 上下文溢出类错误信息中常见的片段 */
        @JvmField
        val CONTEXT_OVERFLOW_PATTERNS = listOf(
            "request_too_large", "context length exceeded",
            "input exceeds the maximum number of tokens",
            "input token count exceeds the maximum number of input tokens", "input is too long for the model",
            "ollama error: context length exceeded", "invalid params", "(2013)", "bad_request_error",
            "input tokens exceed", "max input tokens", "prompt is too long", "string too long",
            "context_length_exceeded", "tokens exceed", "resource_exhausted", "token limit exceeded",
            "max_tokens exceeded", "context_too_long", "context is too long"
        )

        /**
         * Renders one message as a markdown line for a summary prompt. Assistant text is cut to
         * 500 chars and tool results to 200, and "..." is appended even when nothing was cut. A
         * tool message with toolArgs is shown as a call, otherwise as a result, and a null
         * toolResult prints as "null...".
         */
        fun formatMessage(msg: SessionMessage): String {
            return when (msg.role) {
                MessageRole.USER -> "**User**: ${msg.content}"
                MessageRole.ASSISTANT -> "**Assistant**: ${msg.content.take(500)}..."
                MessageRole.SYSTEM -> "**System**: ${msg.content}"
                MessageRole.TOOL -> {
                    if (msg.toolArgs != null) {
                        // Only the first three entries are shown, in the map's iteration order;
                        // {path=a, mode=r, n=1, x=2} becomes "path=a, mode=r, n=1".
                        val argsStr = msg.toolArgs.entries.take(3).joinToString(", ") { "${it.key}=${it.value}" }
                        "**Tool Call (${msg.toolName})**: $argsStr"
                    } else {
                        "**Tool Result (${msg.toolName})**: ${msg.toolResult?.take(200)}..."
                    }
                }
            }
        }

        /**
         * Produces the same text as formatMessage; buildSummaryPrompt uses this one, while
         * summarizeTurnPrefix uses formatMessage.
         */
        private fun formatPromptMessage(msg: SessionMessage): String {
            return when (msg.role) {
                MessageRole.USER -> "**User**: ${msg.content}"
                MessageRole.ASSISTANT -> "**Assistant**: ${msg.content.take(500)}..."
                MessageRole.SYSTEM -> "**System**: ${msg.content}"
                MessageRole.TOOL -> {
                    if (msg.toolArgs != null) {
                        val argsStr = msg.toolArgs.entries.take(3).joinToString(", ") { "${it.key}=${it.value}" }
                        "**Tool Call (${msg.toolName})**: $argsStr"
                    } else {
                        "**Tool Result (${msg.toolName})**: ${msg.toolResult?.take(200)}..."
                    }
                }
            }
        }
    }

    /**
     * flushMemory on this flusher runs at the start of every compact call made while compaction is
     * enabled.
     */
    private val memoryFlusher = MemoryFlusher(context, vlmClient)
    /**
     * findProtected on this guard gives messages whose positions findSplitPoint uses to pull the
     * cut point back so they stay on the kept side.
     */
    private val redLineGuard = RedLineGuard(context)

    /**
     * 检查是否需要压缩
     */
    fun needsCompaction(session: ChatSession, contextWindow: Int): Boolean {
        // Compaction is due when the estimated history exceeds contextWindow minus reserve; if
        // reserveTokens gave 16000 for a 128000 window, 112001 tokens trigger it and 112000 do
        // not.
        if (!config.enabled) return false

        val messages = session.effectiveMessages
        val currentTokens = TokenEstimator.estimate(messages)
        val reserve = config.reserveTokens(contextWindow)
        val softThreshold = contextWindow - reserve

        if (currentTokens > softThreshold) return true

        // The size check needs both a positive byte limit and transcript writing enabled; a
        // transcript file that does not exist counts as 0 bytes.
        if (config.maxTranscriptBytes > 0 && config.writeTranscript) {
            val transcriptBytes = transcriptSize(session.id)
            if (transcriptBytes > config.maxTranscriptBytes) {
                Log.i("Compaction", "Transcript size ($transcriptBytes bytes) exceeds limit (${config.maxTranscriptBytes} bytes)")
                return true
            }
        }

        return false
    }

    /**
     * 估算本次请求的 token 占用，并决定超出预算时的处理方式
     * （压缩、截断工具结果，或两者都做）。
     */
    fun checkContextBudget(
        session: ChatSession,
        systemPrompt: String?,
        userPrompt: String,
        contextWindow: Int
    ): ContextBudgetCheck {
        // When compaction is disabled the result is FITS with all counts zero, so callers take no
        // action.
        if (!config.enabled) {
            return ContextBudgetCheck(OverflowAction.FITS, false, 0, 0, 0, 0, 0)
        }

        val messages = session.effectiveMessages
        val historyTokens = TokenEstimator.estimate(messages)
        // The estimate is history plus the optional system prompt plus the user prompt plus a
        // fixed 4096 tokens.
        val estimatedTokens = historyTokens +
            (if (systemPrompt != null) TokenEstimator.estimateText(systemPrompt) else 0) +
            TokenEstimator.estimateText(userPrompt) + 4096
        val reserve = config.reserveTokens(contextWindow)
        // The budget is floored at 1, so a reserve equal to or larger than the window still yields
        // a positive budget and all estimated tokens above 1 count as overflow.
        val budget = maxOf(1, contextWindow - reserve)
        val overflowTokens = maxOf(0, estimatedTokens - budget)
        val toolResultChars = totalToolResultChars(messages)
        // 约 4 个字符对应 1 个 token
        val overflowChars = overflowTokens * 4
        // Small overflows get a fixed 2048-char margin and large ones a 50% margin: 1000 tokens
        // gives 4000 chars and max(6048, 6000) = 6048; 10000 tokens gives 40000 chars and
        // max(42048, 60000) = 60000.
        val charsNeeded = maxOf(overflowChars + 2048, ceil(overflowChars * 1.5).toInt())

        // Branch order matters. With 1000 overflow tokens (6048 chars needed), 7000 tool-result
        // chars give TRUNCATE_TOOL_RESULTS_ONLY, 5000 give COMPACT_THEN_TRUNCATE, and 0 give
        // COMPACT_ONLY.
        val action = when {
            overflowTokens <= 0 -> OverflowAction.FITS
            toolResultChars <= 0 -> OverflowAction.COMPACT_ONLY
            toolResultChars >= charsNeeded -> OverflowAction.TRUNCATE_TOOL_RESULTS_ONLY
            else -> OverflowAction.COMPACT_THEN_TRUNCATE
        }
        // Values are passed by position: action, whether any action is needed, estimated tokens,
        // budget, overflow tokens, tool-result chars and reserve.
        return ContextBudgetCheck(
            action,
            action != OverflowAction.FITS,
            estimatedTokens,
            budget,
            overflowTokens,
            toolResultChars,
            reserve
        )
    }

    /**
     * Only TOOL messages that carry a toolResult count; tool calls and all other roles add
     * nothing.
     */
    private fun totalToolResultChars(messages: List<SessionMessage>): Int {
        return messages
            .filter { it.role == MessageRole.TOOL && it.toolResult != null }
            .sumOf { it.toolResult!!.length }
    }

    // ========== 错误识别 ==========

    private fun isRateLimitError(message: String): Boolean {
        if (message.isEmpty()) return false
        val lower = message.lowercase(Locale.ROOT)
        // Matches "tpm" only as a whole word, so "tpm limit" counts and "htpmx" does not; "tokens
        // per minute" counts anywhere.
        return Regex("\\btpm\\b", RegexOption.IGNORE_CASE).containsMatchIn(lower) ||
            lower.contains("tokens per minute")
    }

    private fun isReasoningRequiredError(message: String): Boolean {
        if (message.isEmpty()) return false
        val lower = message.lowercase(Locale.ROOT)
        // The last rule needs both "reasoning" and "cannot be disabled" anywhere in the text, not
        // as one phrase.
        return lower.contains("reasoning is mandatory") ||
            lower.contains("reasoning is required") ||
            lower.contains("requires reasoning") ||
            (lower.contains("reasoning") && lower.contains("cannot be disabled"))
    }

    /**
     * 判断错误信息是否表示上下文溢出（排除限流与推理相关错误）
     */
    fun isContextOverflowError(errorMessage: String?): Boolean {
        // Rate-limit and reasoning checks come first and win, so "context length exceeded (tokens
        // per minute)" returns false.
        if (errorMessage.isNullOrEmpty()) return false
        if (isRateLimitError(errorMessage)) return false
        if (isReasoningRequiredError(errorMessage)) return false

        val lower = errorMessage.lowercase(Locale.ROOT)
        val requestSizeExceeds = lower.contains("request size exceeds")
        val mentionsContextWindow = lower.contains("context window") ||
            lower.contains("context length") ||
            lower.contains("maximum context length")
        // "ran out of room/space" counts only together with a context window or length mention,
        // and "request size exceeds" likewise needs that mention to count.
        val ranOutOfRoom = mentionsContextWindow &&
            (lower.contains("ran out of room") || lower.contains("ran out of space"))

        // English phrases are tested on the lowercased text, but the Chinese phrases, "invalid
        // params", "(2013)" and "bad_request_error" are tested on the original text, so
        // "Bad_Request_Error" does not open that last branch.
        return lower.contains("request_too_large") ||
            (lower.contains("invalid_argument") && lower.contains("maximum number of tokens")) ||
            lower.contains("request exceeds the maximum size") ||
            lower.contains("context length exceeded") ||
            lower.contains("maximum context length") ||
            lower.contains("prompt is too long") ||
            lower.contains("prompt too long") ||
            lower.contains("exceeds model context window") ||
            lower.contains("model token limit") ||
            (lower.contains("input exceeds") && lower.contains("maximum number of tokens")) ||
            ranOutOfRoom ||
            (requestSizeExceeds && mentionsContextWindow) ||
            lower.contains("context overflow:") ||
            lower.contains("exceed context limit") ||
            lower.contains("exceeds the model's maximum context") ||
            (lower.contains("max_tokens") && lower.contains("exceed") && lower.contains("context")) ||
            (lower.contains("input length") && lower.contains("exceed") && lower.contains("context")) ||
            (lower.contains("413") && lower.contains("too large")) ||
            lower.contains("context_window_exceeded") ||
            errorMessage.contains("上下文过长") ||
            errorMessage.contains("上下文超出") ||
            errorMessage.contains("上下文长度超") ||
            errorMessage.contains("超出最大上下文") ||
            errorMessage.contains("请压缩上下文") ||
            (errorMessage.contains("invalid params") && errorMessage.contains("(2013)") &&
                (lower.contains("context") || lower.contains("token") || lower.contains("length") ||
                    lower.contains("exceed") || lower.contains("too long"))) ||
            (errorMessage.contains("bad_request_error") &&
                (lower.contains("context length") || lower.contains("context window") ||
                    lower.contains("context overflow") || lower.contains("tokens") ||
                    lower.contains("too long") || lower.contains("exceeded") ||
                    errorMessage.contains("上下文") || errorMessage.contains("长度超")))
    }

    /**
     * Returns exactly what isContextOverflowError returns.
     */
    fun isContextOverflow(errorMessage: String?): Boolean {
        return isContextOverflowError(errorMessage)
    }

    /**
     * 压缩会话
     */
    suspend fun compact(session: ChatSession): CompactionResult {
        // When compaction is disabled it returns success with a skip reason before the flush,
        // leaving the session untouched.
        if (!config.enabled) {
            return CompactionResult(success = true, skipReason = "Compaction disabled")
        }

        val mode = config.strategy
        Log.i("Compaction", "Starting compaction (mode=$mode)")

        // Recorded before the flush and before any early return, so it is updated even when
        // nothing ends up compacted; the transcript header and compaction entry read it later.
        session.tokensBeforeCompaction = TokenEstimator.estimate(session.effectiveMessages)

        // The flush runs before the split is chosen, and its saved files are reported in every
        // result from here on, including failures.
        val flushResult = memoryFlusher.flushMemory(session)

        if (flushResult.savedFiles.isNotEmpty()) {
            Log.i("Compaction", "Memory flush saved: ${flushResult.savedFiles.joinToString()}")
        }

        val messages = session.effectiveMessages
        val protectedMessages = redLineGuard.findProtected(messages)
        if (protectedMessages.isNotEmpty()) {
            Log.i("Compaction", "Protecting ${protectedMessages.size} Red Line messages")
        }

        // With a split turn the range is cut three ways. For 10 messages with turnStart 4 and
        // firstKept 7, messages 0–3 go to the main summary, 4–6 to the turn-prefix summary, and
        // 7–9 are kept.
        val cutInfo = findSplitPoint(messages, protectedMessages)
        val messagesToCompress = messages.take(
            if (cutInfo.isSplitTurn) cutInfo.turnStartIndex else cutInfo.firstKeptEntryIndex
        )
        val turnPrefixToSummarize = if (cutInfo.isSplitTurn) {
            messages.subList(cutInfo.turnStartIndex, cutInfo.firstKeptEntryIndex)
        } else {
            emptyList()
        }
        // Declared var because a failed turn-prefix summary puts the prefix messages back in front
        // of the kept ones.
        var newMessages = messages.drop(cutInfo.firstKeptEntryIndex)

        // Empty when the cut is at 0 or a split turn starts at 0; the session is left unchanged
        // and the result still counts as success.
        if (messagesToCompress.isEmpty()) {
            return CompactionResult(success = true, savedMemories = flushResult.savedFiles, skipReason = "No messages to compact")
        }

        Log.i("Compaction", "Compacting ${messagesToCompress.size} messages, keeping ${newMessages.size}, isSplitTurn=${cutInfo.isSplitTurn}, turnPrefix=${turnPrefixToSummarize.size}")

        // SAFEGUARD chunks against a fixed 80000-token window, not the caller's model window;
        // every other strategy sends one prompt.
        val summaryResult = if (mode == CompactionStrategy.SAFEGUARD) {
            summarizeSafeguarded(messagesToCompress, contextWindow = 80000)
        } else {
            summarizeChunk(messagesToCompress)
        }
        // A failed summary returns before any change to the session's messages, counters or
        // transcript.
        if (summaryResult.isFailure) {
            return CompactionResult(success = false, savedMemories = flushResult.savedFiles, error = "Summary generation failed: ${summaryResult.exceptionOrNull()?.message}")
        }
        val summary = summaryResult.getOrThrow()

        var finalSummary = summary
        // The turn-prefix summary is appended after a separator. If that call fails, the prefix is
        // kept verbatim rather than dropped.
        if (cutInfo.isSplitTurn && turnPrefixToSummarize.isNotEmpty()) {
            val turnPrefixResult = summarizeTurnPrefix(turnPrefixToSummarize)
            if (turnPrefixResult.isSuccess) {
                finalSummary = "$summary\n\n---\n\n**Turn Context (split turn):**\n\n${turnPrefixResult.getOrThrow()}"
            } else {
                Log.w("Compaction", "Turn prefix summarization failed: ${turnPrefixResult.exceptionOrNull()?.message}")
                newMessages = turnPrefixToSummarize + newMessages
            }
        }

        // Only the main summary is validated; the appended turn-context text is not part of the
        // check.
        if (config.qualityCheck.enabled) {
            val quality = validateSummary(summary)
            if (!quality.passed) {
                Log.w("Compaction", "Quality check failed: ${quality.issues}")
                // One retry is made for any maxRetries above zero. A successful retry always uses
                // summarizeChunk, even in SAFEGUARD mode, and replaces the main summary, while the
                // split-turn context is kept. If the retry fails, the summary that failed the
                // check is applied.
                if (config.qualityCheck.maxRetries > 0) {
                    Log.i("Compaction", "Retrying summarization...")
                    val retryResult = summarizeChunk(messagesToCompress)
                    if (retryResult.isSuccess) {
                        // removePrefix(summary) leaves exactly the appended turn-context block, or
                        // an empty string when there is none, because finalSummary always starts
                        // with summary.
                        return applySummary(session, retryResult.getOrThrow() + finalSummary.removePrefix(summary), messagesToCompress, newMessages, flushResult)
                    }
                }
            }
        }

        return applySummary(session, finalSummary, messagesToCompress, newMessages, flushResult)
    }

    // ========== Multi-chunk 摘要合并 ==========

    /** 安全模式：分块摘要 → 合并 */
    private suspend fun summarizeSafeguarded(messages: List<SessionMessage>, contextWindow: Int): Result<String> {
        // Chunk size is a share of the window; a ratio of 0.4 on 80000 gives 32000-token chunks.
        val ratio = chunkRatio(messages, contextWindow)
        val chunkSize = (contextWindow * ratio).toInt()
        var chunks = chunkMessages(messages, chunkSize)

        // A single chunk is summarized directly, with no merge heading.
        if (chunks.size == 1) return summarizeChunk(chunks[0])

        Log.i("Compaction", "Safeguard mode: ${chunks.size} chunks")

        val summaries = mutableListOf<String>()
        chunks.forEachIndexed { index, chunk ->
            Log.d("Compaction", "Summarizing chunk ${index + 1}/${chunks.size}")
            val previous = summaries.lastOrNull()
            // Chunks run one after another, each given the previous chunk's summary; the first
            // gets null, which the prompt shows as "None (first chunk)".
            val chunkResult = summarizeChunk(chunk, previous)
            // Any failed chunk ends the whole call with that failure, and the summaries gathered
            // so far are discarded.
            if (chunkResult.isFailure) return chunkResult
            summaries.add(chunkResult.getOrThrow())
        }
        return Result.success(mergeSummaries(summaries))
    }

    /**
     * Picks a smaller ratio as the average message size grows. With a budget of 80000, an average
     * of 25000 tokens (over 30%) gives 0.15, 20000 (25%) gives 0.2, and 10000 gives 0.4; an empty
     * list gives 0.4.
     */
    private fun chunkRatio(messages: List<SessionMessage>, totalBudget: Int): Float {
        if (messages.isEmpty()) return 0.4f
        val avgTokens = TokenEstimator.estimate(messages).toFloat() / messages.size
        val budget = totalBudget.toFloat()
        return when {
            avgTokens > 0.3f * budget -> 0.15f
            avgTokens > budget * 0.2f -> 0.2f
            else -> 0.4f
        }
    }

    /**
     * Greedy packing in order, where a chunk closes only when it is non-empty, so an oversized
     * message still forms its own chunk. With maxTokens 100, sizes 60, 50, 150, 10 give four
     * chunks: [60], [50], [150], [10].
     */
    private fun chunkMessages(messages: List<SessionMessage>, maxTokens: Int): List<List<SessionMessage>> {
        val chunks = mutableListOf<List<SessionMessage>>()
        var current = mutableListOf<SessionMessage>()
        var currentTokens = 0

        for (msg in messages) {
            val msgTokens = TokenEstimator.estimate(listOf(msg))
            if (currentTokens + msgTokens > maxTokens && current.isNotEmpty()) {
                chunks.add(current)
                current = mutableListOf()
                currentTokens = 0
            }
            current.add(msg)
            currentTokens += msgTokens
        }
        if (current.isNotEmpty()) chunks.add(current)
        return chunks
    }

    /**
     * A single summary is returned as is; otherwise each summary goes under a "## Part n" heading,
     * numbered from 1, beneath one top heading.
     */
    private fun mergeSummaries(summaries: List<String>): String {
        if (summaries.size == 1) return summaries[0]
        val sb = StringBuilder()
        sb.appendLine("# Merged Conversation Summary")
        sb.appendLine()
        summaries.forEachIndexed { i, s ->
            sb.appendLine("## Part ${i + 1}")
            sb.appendLine(s)
            sb.appendLine()
        }
        return sb.toString()
    }

    // ========== 保留标识符策略 ==========

    private fun buildSummaryPrompt(messages: List<SessionMessage>, previousSummary: String?): String {
        // CUSTOM without a customPolicy and OFF both yield no identifier instructions, leaving
        // only blank lines in that part of the prompt.
        val identifierSection = when (config.identifierPolicy) {
            IdentifierPolicy.STRICT -> """
                |**CRITICAL: Identifier Preservation**
                |- Keep ALL IDs, paths, names, URLs, host:port pairs EXACTLY as they appear
                |- Do NOT paraphrase, abbreviate, or modify identifiers
                |- Preserve tool names and their exact arguments
                |- Examples: "session-abc123", "192.168.1.7:39515", "E:\\teleclaw\\app"
            """.trimMargin()
            IdentifierPolicy.CUSTOM -> config.customPolicy ?: ""
            IdentifierPolicy.OFF -> ""
        }

        val conversationText = messages.joinToString("\n\n") { formatPromptMessage(it) }
        return """
# Compaction Task

Summarize the following conversation into a concise summary.

$identifierSection

## Previous Summary
${previousSummary ?: "None (first chunk)"}

## Conversation History

$conversationText

## Output Format

Write a structured summary:
1. Main topic/goal
2. Key decisions and outcomes
3. Pending tasks
4. Important data/parameters
5. Exact identifiers (preserved)

Keep it concise (500-1000 words).
""".trimIndent()
    }

    // ========== 核心方法 ==========

    private suspend fun summarizeChunk(messages: List<SessionMessage>, previousSummary: String? = null): Result<String> {
        val prompt = buildSummaryPrompt(messages, previousSummary)
        // When summaryModel is set, a new VlmClient is built for every call from that model
        // instead of using the shared client.
        val clientToUse = if (config.summaryModel != null) {
            VlmClient("", "", config.summaryModel!!)
        } else {
            vlmClient
        }
        // The model call runs on the IO dispatcher, and its Result is handed back unchanged for
        // compact to inspect.
        return withContext(Dispatchers.IO) { clientToUse.complete(prompt) }
    }

    /**
     * 总结被拆分 turn 的前半部分 prefix。
     * prefix 被压缩，后半 suffix 保留。
     */
    private suspend fun summarizeTurnPrefix(messages: List<SessionMessage>, previousSummary: String? = null): Result<String> {
        // The STRICT text here is shorter than in buildSummaryPrompt: it has no tool-name rule and
        // no examples.
        val identifierSection = when (config.identifierPolicy) {
            IdentifierPolicy.STRICT -> """
                |**CRITICAL: Identifier Preservation**
                |- Keep ALL IDs, paths, names, URLs, host:port pairs EXACTLY as they appear
                |- Do NOT paraphrase, abbreviate, or modify identifiers
            """.trimMargin()
            IdentifierPolicy.CUSTOM -> config.customPolicy ?: ""
            IdentifierPolicy.OFF -> ""
        }

        // compact passes no previousSummary here, so the "Previous Summary" block is left out of
        // this prompt.
        val conversationText = messages.joinToString("\n\n") { formatMessage(it) }
        val prompt = """
# Turn Prefix Summarization (Split Turn)

This is the PREFIX of a turn that was too large to keep. The SUFFIX (recent work) is retained.

Summarize the prefix to provide context for the retained suffix:

$identifierSection

${if (previousSummary != null) "## Previous Summary\n$previousSummary\n" else ""}
## Conversation (Turn Prefix)

$conversationText

## Output Format

Write a structured summary:
1. ## Original Request — What did the user ask for in this turn?
2. ## Early Progress — Key decisions and work done in the prefix
3. ## Context for Suffix — Information needed to understand the retained recent work

Keep each section concise. Focus on what's needed to understand the kept suffix.
""".trimIndent()

        // Same client choice as summarizeChunk.
        val clientToUse = if (config.summaryModel != null) {
            VlmClient("", "", config.summaryModel!!)
        } else {
            vlmClient
        }
        return withContext(Dispatchers.IO) { clientToUse.complete(prompt) }
    }

    /**
     * 调整切割点：如果切割点落在工具调用与其工具结果之间，后移一位，使两者一起保留。
     * 在 findSplitPoint() 中调用。
     */
    private fun adjustCutIndex(messages: List<SessionMessage>, cutIndex: Int): Int {
        // Index 0 and indexes at or past the end are returned unchanged. With a TOOL call at 4 and
        // its TOOL result at 5, a cut of 5 becomes 6, so both fall before the cut together.
        if (cutIndex !in 1..<messages.size) return cutIndex
        val prevMsg = messages[cutIndex - 1]
        val candidateMsg = messages[cutIndex]
        if (prevMsg.role == MessageRole.TOOL && prevMsg.toolArgs != null &&
            candidateMsg.role == MessageRole.TOOL && candidateMsg.toolResult != null) {
            return cutIndex + 1
        }
        return cutIndex
    }

    private fun applySummary(
        session: ChatSession,
        summary: String,
        messagesToCompress: List<SessionMessage>,
        newMessages: List<SessionMessage>,
        flushResult: FlushResult
    ): CompactionResult {
        // The summary becomes a SYSTEM message with a null id and a fixed heading in front of the
        // summary text.
        val summaryMsg = SessionMessage(
            null, MessageRole.SYSTEM, "## Conversation Summary (Compacted)\n\n$summary",
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, 524281, null
        )

        // KEY: 精简 messages 数组本身，不写 .checkpoint
        val compactedMessages = listOf(summaryMsg) + newMessages
        // The same list goes to compactedMessages and to replaceMessages; both are overwritten
        // below if section files are appended.
        session.compactedMessages = compactedMessages
        session.replaceMessages(compactedMessages)

        // Tokens are counted before section files are appended, so tokensAfterCompaction and
        // totalTokens exclude that text.
        val tokensAfter = TokenEstimator.estimate(compactedMessages)
        session.tokensAfterCompaction = tokensAfter
        session.totalTokens = tokensAfter
        // Incremented before the transcript is written, so the header carries the new count.
        session.compactionCount++

        // Re-inject post-compaction sections (e.g., AGENTS.md)
        if (postCompactionSections.isNotEmpty()) {
            // Section paths resolve against the parent of sessionsDir; if that parent is null, no
            // section is found.
            val bootstrapDir = WorkspaceManager.sessionsDir.parentFile
            val sections = StringBuilder()
            var hasSections = false
            // Each existing file adds a heading and its first 2000 chars; missing files are
            // skipped without notice.
            postCompactionSections.forEach { sectionPath ->
                val sectionFile = if (bootstrapDir != null) File(bootstrapDir, sectionPath) else null
                if (sectionFile?.exists() == true) {
                    sections.appendLine("\n\n## Post-Compaction: $sectionPath\n")
                    sections.append(sectionFile.readText().take(2000))
                    hasSections = true
                }
            }
            // Only when at least one file was read is the session's list replaced a second time;
            // the transcript below still receives the original summaryMsg without sections.
            if (hasSections) {
                // Mask 524283 keeps every field but content.
                val enhancedSummary = SessionMessage.`copy$default`(
                    summaryMsg, null, null, summaryMsg.content + sections.toString(),
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, 524283, null
                )
                session.compactedMessages = listOf(enhancedSummary) + newMessages
                session.replaceMessages(listOf(enhancedSummary) + newMessages)
                Log.i("Compaction", "Post-compaction sections re-injected: ${postCompactionSections.joinToString(", ")}")
            }
        }

        // 不写 .checkpoint 副本。
        // 转录文件(.jsonl)直接重写为继承者：
        //   - 生成新的 session boundary header
        //   - 第一项是 compaction entry（含摘要 + 元数据）
        //   - 后跟被保留的消息
        if (config.writeTranscript) {
            // Deduplication applies only to the transcript; the in-memory kept list keeps any
            // repeated user messages.
            writeSuccessorTranscript(session, summaryMsg, dedupeUserMessages(newMessages))
        }

        Log.i("Compaction", "Compaction complete: ${messagesToCompress.size} -> summary, ${newMessages.size} kept")

        // The result's summary omits appended section text, and keptMessages counts the kept list
        // before deduplication.
        return CompactionResult(
            success = true,
            savedMemories = flushResult.savedFiles,
            summary = summary,
            originalMessages = messagesToCompress.size,
            keptMessages = newMessages.size
        )
    }

    // ========== Quality 验证 ==========

    private fun validateSummary(summary: String): QualityResult {
        // Three checks: a "##" or "**" marker, a length from 100 to 5000 chars, and, under STRICT,
        // an identifier-like match. An 80-char summary containing "##" fails only on length.
        val issues = mutableListOf<String>()
        if (!summary.contains("##") && !summary.contains("**")) issues.add("Missing structure")
        if (summary.length < 100 || summary.length > 5000) issues.add("Invalid length (${summary.length})")
        if (config.identifierPolicy == IdentifierPolicy.STRICT) {
            // Any run of 8 or more lowercase hex chars, such as "12345678", a dotted quad, a drive
            // letter with a backslash, or a lowercase segment like "/src/" is enough.
            val hasIdentifiers = summary.contains(Regex("[a-f0-9]{8,}")) ||
                                summary.contains(Regex("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) ||
                                summary.contains(Regex("[A-Z]:\\\\")) ||
                                summary.contains(Regex("/[a-z]+/"))
            if (!hasIdentifiers) issues.add("Missing identifiers")
        }
        return QualityResult(passed = issues.isEmpty(), issues = issues)
    }

    // ========== 成功后：写继承者转录 ==========

    /**
     * 压缩后重写已存在的 .jsonl 转录文件，作为继承者——不写 .checkpoint 副本。
     */
    private fun writeSuccessorTranscript(
        session: ChatSession,
        summaryMsg: SessionMessage,
        keptMessages: List<SessionMessage>
    ) {
        // The transcript is only rewritten when it already exists; otherwise no file is created
        // and markAllPersisted is not called.
        val transcriptFile = File(WorkspaceManager.sessionsDir, "session-${session.id}.jsonl")
        if (!transcriptFile.exists()) return

        Log.i("Compaction", "Rotating successor transcript (no .checkpoint copy per OpenClaw spec)")

        // Taken from the deduplicated list, so it names the first message actually written after
        // the compaction entry.
        val firstKeptId = keptMessages.firstOrNull()?.id

        // parentId is null when no message is kept, and token counts of zero or less become null.
        // Mask 413695 keeps every field but parentId, entryType, tokensBefore and tokensAfter.
        val compactionEntry = SessionMessage.`copy$default`(
            summaryMsg, null, null, null, null, null, null, null, null, null, null, null, null,
            firstKeptId, "compaction", null,
            session.tokensBeforeCompaction.takeIf { it > 0 },
            session.tokensAfterCompaction.takeIf { it > 0 },
            null, false, 413695, null
        )

        // 继承者内容：compaction entry + 被保留的消息
        val successorEntries = listOf(compactionEntry) + keptMessages

        // This header is the first line of the file; org.json leaves out any key put with a null
        // value.
        val headerJson = JSONObject().apply {
            put("type", "session")
            put("id", session.id)
            put("createdAt", session.createdAt.toString())
            put("title", session.title)
            put("sessionStartedAt", session.sessionStartedAt)
            put("lastInteractionAt", session.lastInteractionAt)
            put("updatedAt", session.updatedAt)
            put("compactionCount", session.compactionCount)
            put("memoryFlushCompactionCount", session.memoryFlushCompactionCount)
            put("lastFlushHash", session.lastFlushHash)
            put("inputTokens", session.inputTokens)
            put("outputTokens", session.outputTokens)
            put("totalTokens", session.totalTokens)
            put("contextTokens", session.contextTokens)
            put("tokensBeforeCompaction", session.tokensBeforeCompaction)
            put("tokensAfterCompaction", session.tokensAfterCompaction)
        }

        // One JSON object per line: the header, the compaction entry, then each kept message,
        // every line ending in a newline.
        val successorContent = buildString {
            append(headerJson.toString())
            append("\n")
            successorEntries.forEach { msg ->
                append(msg.toJson().toString())
                append("\n")
            }
        }
        // writeText overwrites the whole file, so every entry written before the compaction is
        // gone from it.
        transcriptFile.writeText(successorContent)
        // The file now holds the session, so the next save must not append the messages again.
        session.markAllPersisted()
        Log.i("Compaction", "Wrote successor transcript: ${successorEntries.size} entries, ${transcriptFile.length()} bytes")
    }

    // ========== 工具方法 ==========

    /**
     * 去重：300 秒内连续重复的长 user 消息（超过 100 字符）只保留第一条。
     */
    private fun dedupeUserMessages(messages: List<SessionMessage>): List<SessionMessage> {
        // Each message is compared with the last one kept, so repeats within 300 seconds of that
        // kept message are dropped. The same 150-char text at 0s, 200s and 400s keeps the first
        // and third; a negative gap or text of 100 chars or fewer is kept.
        if (messages.size < 2) return messages
        val now = LocalDateTime.now()
        val deduped = mutableListOf<SessionMessage>()
        for (msg in messages) {
            val last = deduped.lastOrNull()
            if (last != null && msg.role == MessageRole.USER && last.role == MessageRole.USER
                && msg.content == last.content && msg.content.length > 100) {
                val diffSec = Duration.between(last.timestamp, msg.timestamp).seconds
                if (diffSec in 0..300) continue
            }
            deduped.add(msg)
        }
        return deduped
    }

    /**
     * Returns 0 when no transcript exists yet.
     */
    private fun transcriptSize(sessionId: String): Long {
        val file = File(WorkspaceManager.sessionsDir, "session-$sessionId.jsonl")
        return if (file.exists()) file.length() else 0
    }

    /** 返回列表中第一个落在 [min, max] 内的值，没有则返回 max */
    private fun firstInRange(values: List<Int>, min: Int, max: Int): Int {
        // For values [0, 3, 8], min 5 and max 10 the result is 8; with min 9 it is 10. In
        // findSplitPoint, returning max means nothing is kept.
        for (value in values) {
            if (value in min..max) return value
        }
        return max
    }

    /**
     * 查找切割点
     */
    private fun findSplitPoint(messages: List<SessionMessage>, protectedMessages: List<SessionMessage>): CutPointInfo {
        // Only USER or TOOL messages and custom_message or branch_summary entries may start the
        // kept part.
        val validCutPoints = mutableListOf<Int>()
        for (i in messages.indices) {
            val msg = messages[i]
            if (msg.role == MessageRole.USER ||
                msg.role == MessageRole.TOOL ||
                msg.entryType == "custom_message" ||
                msg.entryType == "branch_summary") {
                validCutPoints.add(i)
            }
        }
        // With no valid cut point, firstKept is messages.size, so every message is compressed and
        // none are kept.
        if (validCutPoints.isEmpty()) return CutPointInfo(messages.size, -1, false)

        var cutPoint = messages.size
        var accumulatedTokens = 0
        // indexOf maps each protected message to its first matching position, or -1 if it is not
        // in the list.
        val protectedIndices = protectedMessages.map { messages.indexOf(it) }.toSet()
        var foundCutPoint = false

        // Walks from the newest message back, adding tokens, protected ones included. With
        // maxKeptTokens 1000 and 400, 400, 300 tokens at indexes 9, 8, 7, the total reaches 1100
        // at 7, and the cut moves to the first valid point at 8 or later.
        for (i in messages.indices.reversed()) {
            val msg = messages[i]
            val tokens = TokenEstimator.estimate(listOf(msg))
            if (i in protectedIndices) {
                cutPoint = i
                accumulatedTokens += tokens
                continue
            }
            accumulatedTokens += tokens
            if (accumulatedTokens > config.maxKeptTokens) {
                cutPoint = firstInRange(validCutPoints, i + 1, messages.size)
                foundCutPoint = true
                break
            }
        }
        // If the total never passes maxKeptTokens, the cut starts at the end of the list before
        // the back-off below.
        if (!foundCutPoint) cutPoint = messages.size

        // Moves the cut earlier while the message just before it is a compaction entry or not a
        // cut-point type, so those messages join the kept part; with an assistant at 7 and a user
        // at 6, a cut of 8 becomes 7.
        while (cutPoint > 0) {
            val msg = messages[cutPoint - 1]
            if (msg.entryType == "compaction" ||
                (msg.role != MessageRole.USER &&
                 msg.role != MessageRole.TOOL &&
                 msg.entryType != "custom_message" &&
                 msg.entryType != "branch_summary")) {
                cutPoint--
                continue
            }
            break
        }

        // 确保 tool_result 和 assistant 的 tool_calls 一起保留（坚不拆分）
        cutPoint = adjustCutIndex(messages, cutPoint)

        // The first protected index in protectedMessages order that lies below the cut becomes the
        // cut, and the loop stops there.
        var safeCutPoint: Int = cutPoint
        for (protectedIdx in protectedIndices) {
            if (protectedIdx < safeCutPoint) {
                safeCutPoint = protectedIdx
                break
            }
        }
        cutPoint = safeCutPoint

        // A kept part that starts with a USER message is a clean turn boundary. Otherwise
        // findTurnStart looks back from the cut; with TOOL at 7 and USER at 4, turnStart is 4 and
        // the turn is split.
        val isUserMessage = messages.getOrNull(cutPoint)?.role == MessageRole.USER
        val turnStartIndex = if (isUserMessage) -1 else findTurnStart(messages, cutPoint, 0)
        val isSplitTurn = !isUserMessage && turnStartIndex >= 0

        Log.d("Compaction", "findSplitPoint: firstKept=$cutPoint turnStart=$turnStartIndex isSplitTurn=$isSplitTurn")
        return CutPointInfo(cutPoint, turnStartIndex, isSplitTurn)
    }

    private fun findTurnStart(messages: List<SessionMessage>, startIndex: Int, endIndex: Int): Int {
        // Scans backwards from startIndex to endIndex inclusive. Returns -1 when the range is
        // reversed, when startIndex is past the end (nothing is kept) or no turn start is found.
        if (endIndex > startIndex || startIndex >= messages.size) return -1
        // branch_summary and custom_message entries are checked before the role, and the scan
        // includes startIndex itself.
        for (i in startIndex downTo endIndex) {
            val msg = messages[i]
            if (msg.entryType == "branch_summary" || msg.entryType == "custom_message") return i
            if (msg.role == MessageRole.USER) return i
        }
        return -1
    }

    /**
     * firstKeptEntryIndex may equal the message count, meaning nothing is kept, and turnStartIndex
     * stays -1 unless the turn is split.
     */
    data class CutPointInfo(
        val firstKeptEntryIndex: Int,
        val turnStartIndex: Int = -1,
        val isSplitTurn: Boolean = false
    )
}
