/*
 * Keeps tools by name in one mutable map and runs them on request. execute looks a tool up,
 * validates its parameters and runs it under a capped timeout, then shortens long successful
 * output. The character limit comes from maxChars or defaultMaxChars. Text that matches
 * looksLikeError keeps both head and tail, and other text keeps only its head.
 */
package unnamed

import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.cancellation.CancellationException

object ToolRegistry2 {
    val tools = mutableMapOf<String, Tool>()
    var defaultMaxChars = 32000

    fun register(tool: Tool) {
        // Registering a name again replaces the earlier tool.
        tools[tool.name] = tool
        println("[ToolRegistry] 注册工具: ${tool.name} (timeout=${tool.timeoutMs}ms)")
    }

    fun unregister(name: String) {
        tools.remove(name)?.let { println("[ToolRegistry] 取消注册工具: $name") }
    }

    fun toolNames(): List<String> = tools.keys.toList()

    fun listTools(): List<Tool> = tools.values.toList()

    fun listDescriptions(): List<String> = tools.values.map { tool -> tool.description }

    fun describeAll(): String = tools.values.joinToString("\n\n") { tool -> tool.describe() }

    fun findTool(name: String): Tool? = tools[name]

    /**
     * Only the last 2000 characters are checked. A closing brace at the very end, or words such as
     * summary or done, also count as a match.
     */
    fun looksLikeError(text: String): Boolean {
        val tail = text.takeLast(2000)
        return Regex("""(error|exception|failed|fatal|traceback|panic|stack trace|errno|exit code)""", RegexOption.IGNORE_CASE).containsMatchIn(tail) ||
            Regex("""\}\s*${"$"}""").containsMatchIn(tail.trim()) ||
            Regex("""(total|summary|result|complete|finished|done)""", RegexOption.IGNORE_CASE).containsMatchIn(tail)
    }

    /**
     * With maxChars null and the default 32000, the cap is 16000 and the token budget is
     * 32000*4*0.3 = 38400, so the limit is 16000. For maxChars 10000, the budget of 12000 is
     * smaller and wins.
     */
    fun resolveLimit(maxChars: Int?): Int {
        val effectiveMax = maxChars ?: defaultMaxChars
        val cappedMax = when {
            effectiveMax >= 200000 -> 64000
            effectiveMax >= 100000 -> 32000
            else -> 16000
        }
        val maxTokens = effectiveMax * 4
        val tokenBudgetLimit = (maxTokens * 0.3).toInt()
        return minOf(cappedMax, tokenBudgetLimit)
    }

    fun truncateText(text: String, limit: Int): String {
        if (text.length <= limit) return text
        val note = { removed: Int -> "\n\n[... $removed more characters truncated; rerun with narrower args if needed]" }
        // Room for the note is reserved by sizing it with the full text length, which has at least
        // as many digits as any removed count.
        val budget = limit - note(text.length).length
        // With a budget of 10000, head is 7000 and tail is min(4000, 3000) = 3000.
        return if (looksLikeError(text) && budget > 4000) {
            val head = (budget * 0.7).toInt()
            val tail = minOf(4000, budget - head)
            buildString {
                append(text.take(head))
                append("\n\n\u26a0\ufe0f [... middle content omitted \u2014 showing head and tail ...]\n\n")
                append(text.takeLast(tail))
                append(note(text.length - head - tail))
            }
        } else {
            buildString {
                append(text.take(budget))
                append(note(text.length - budget))
            }
        }
    }

    fun truncateResult(result: ApiResult, maxChars: Int?): ApiResult {
        if (result !is ApiResult.Success) return result
        val rawData = result.data ?: return result
        val text = rawData.toString()
        val limit = resolveLimit(maxChars)
        // Only successful results with non-null data are converted through toString and measured,
        // and a shortened result gets a truncation mark on its message.
        if (text.length <= limit) return result
        return ApiResult.Success(
            truncateText(text, limit),
            "${result.message} [已截断]"
        )
    }

    suspend fun execute(
        name: String,
        params: Map<String, Any?>,
        maxChars: Int? = null
    ): ApiResult {
        val tool = tools[name] ?: return ApiResult.Error("未找到工具: $name")
        val validationErrors = tool.validate(params)
        if (validationErrors.isNotEmpty()) {
            return ApiResult.Error("参数错误: ${validationErrors.joinToString(", ")}")
        }

        // Timeouts are capped at 600000 ms. Reaching the timeout yields null, and the elvis return
        // then gives a 408 error without truncation.
        val timeout = tool.timeoutMs.coerceAtMost(600000L)
        return try {
            val result = withTimeoutOrNull(timeout) {
                tool.execute(params)
            } ?: return ApiResult.Error("工具执行超时 (${timeout}ms): $name", 408)
            truncateResult(result, maxChars)
        } catch (e: CancellationException) {
            // A stopped turn is no tool error: it ends the turn.
            throw e
        } catch (e: Exception) {
            // Any other exception becomes an error result carrying the exception's message.
            ApiResult.Error("执行失败: ${e.message}")
        }
    }
}
