package unnamed

/** Outcome of an active memory recall: the formatted context for the system prompt and how many hits it holds. */
data class MemoryResult(
    val success: Boolean,
    val memoryContext: String,
    val resultCount: Int,
    val error: String? = null,
)
