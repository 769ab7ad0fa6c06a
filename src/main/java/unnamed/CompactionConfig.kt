package unnamed

/** How SessionCompactor summarises: one prompt, or chunk by chunk then merged (SAFEGUARD). */
enum class CompactionStrategy { DEFAULT, SAFEGUARD }

/** How the summary prompt treats identifiers: keep them verbatim, use [CompactionConfig.customPolicy], or say nothing. */
enum class IdentifierPolicy { STRICT, CUSTOM, OFF }

/**
 * Settings of SessionCompactor. The defaults follow agents.defaults.compaction in the config
 * (enabled, mode "safeguard", reserveTokens 16384, keepRecentTokens 50000).
 */
data class CompactionConfig(
    val enabled: Boolean = true,
    val strategy: CompactionStrategy = CompactionStrategy.SAFEGUARD,
    val reserveTokens: Int = 16384,
    val maxKeptTokens: Int = 50000,
    /** 0 means no transcript size limit. */
    val maxTranscriptBytes: Long = 0L,
    val writeTranscript: Boolean = true,
    val summaryModel: String? = null,
    val identifierPolicy: IdentifierPolicy = IdentifierPolicy.STRICT,
    val customPolicy: String? = null,
    val qualityCheck: QualityCheck = QualityCheck(),
) {
    data class QualityCheck(val enabled: Boolean = true, val maxRetries: Int = 1)

    /** Tokens kept free for the reply: the configured reserve, at most a quarter of a small window. */
    fun reserveTokens(contextWindow: Int): Int = minOf(reserveTokens, contextWindow / 4)
}
