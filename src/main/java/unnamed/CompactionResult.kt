/*
 * Declares the value types that compaction and the context-budget check return. The result classes
 * give defaults for the fields that a skipped or failed run leaves out, and OverflowAction names
 * the four possible responses to the budget check. None of these types holds any logic.
 */
package unnamed

data class CompactionResult(
    val success: Boolean,
    val skipReason: String? = null,
    val savedMemories: List<String> = emptyList(),
    val error: String? = null,
    val summary: String? = null,
    val originalMessages: Int = 0,
    val keptMessages: Int = 0,
)

/** What to do when a request would not fit the context budget. */
enum class OverflowAction { FITS, COMPACT_ONLY, TRUNCATE_TOOL_RESULTS_ONLY, COMPACT_THEN_TRUNCATE }

data class ContextBudgetCheck(
    val action: OverflowAction,
    val overflow: Boolean,
    val estimatedTokens: Int,
    val budget: Int,
    val overflowTokens: Int,
    val toolResultChars: Int,
    val reserveTokens: Int,
)

data class QualityResult(val passed: Boolean, val issues: List<String>)
