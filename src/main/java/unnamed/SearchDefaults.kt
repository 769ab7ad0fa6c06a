package unnamed

/**
 * Memory search settings: the values stored under agents.defaults.memorySearch.* in the config
 * (written by the memory search settings screen), with the defaults that screen resets to.
 */
object SearchDefaults {
    private const val KEY = "agents.defaults.memorySearch."

    /** FTS5 tokenizer; "trigram" is the one whose short-CJK gap the index covers with LIKE terms. */
    fun defaultTokenizer(): String = "trigram"

    fun defaultTopK(): Int = ConfigManager.INSTANCE.getOrDefault(KEY + "topK", 5) as Int

    fun defaultMinScore(): Float = ConfigManager.INSTANCE.getOrDefault(KEY + "minScore", 0.35f) as Float

    fun defaultMmrLambda(): Float = ConfigManager.INSTANCE.getOrDefault(KEY + "mmrLambda", 0.7f) as Float

    fun defaultTemporalEnabled(): Boolean =
        ConfigManager.INSTANCE.getOrDefault(KEY + "temporalDecayEnabled", true) as? Boolean ?: true

    fun defaultHalfLifeDays(): Double = ConfigManager.INSTANCE.getOrDefault(KEY + "halfLifeDays", 30.0) as Double

    fun defaultMmrEnabled(): Boolean = true
}
