package unnamed

/** Settings of MemoryFlusher, the pre-compaction turn that saves durable memories with the write tool. */
data class MemoryFlushConfig(
    val enabled: Boolean = true,
    /** When set, the flush talks to this endpoint instead of the chat's client. */
    val baseUrl: String? = null,
    val systemPrompt: String = "Pre-compaction memory flush. The conversation below is about to be compacted; " +
        "details not written to memory files now will be lost.",
    val taskPrompt: String = "Review the conversation and save the durable facts, decisions, preferences, " +
        "open tasks and exact identifiers with the write tool.",
    val silentToken: String = "NO_REPLY",
)

data class FlushResult(
    val success: Boolean,
    val skipped: Boolean = false,
    val skipReason: String? = null,
    val error: String? = null,
    val savedFiles: List<String> = emptyList(),
    val silent: Boolean = false,
)
