/*
 * Exposes a memory search as a tool: execute reads the query and optional tuning arguments,
 * rejects a missing or blank query, and passes the rest to a MemoryIndexer that is built on first
 * use. It then turns the ranked results into numbered Markdown-style sections inside an ApiResult.
 * Any exception during the search becomes an error result instead of propagating.
 */
package unnamed

import android.content.Context

/**
 * Memory Search Tool - Search memory files using BM25 algorithm
 */
class MemorySearchTool(private val context: Context) : Tool {

    private val toolName = "memory_search"
    override val name: String
        get() = toolName

    val displayName = "Search Memory"

    override val timeoutMs: Long = 10000L

    override val description = "Search memory files using BM25 algorithm. Returns relevant snippets with context."

    /**
     * The index and optional tuning values the caller omits reach execute as absent keys, so they
     * are passed to search as null.
     */
    override val params = listOf(
        ToolParam("query", "string", "Search keyword or phrase", true, null),
        ToolParam("topK", "integer", "Number of results to return (default: AppConfig.memorySearchTopK)", false, 5),
        ToolParam("minScore", "number", "Minimum relevance score 0-1 (default: AppConfig.memorySearchMinScore)", false, null),
        ToolParam("mmrLambda", "number", "MMR relevance-vs-diversity 0-1 (default: AppConfig.memorySearchMmrLambda)", false, null),
        ToolParam("temporalDecayEnabled", "boolean", "Enable age-based score decay (default: AppConfig.memorySearchTemporalDecayEnabled)", false, null),
        ToolParam("halfLifeDays", "integer", "Half-life days for decay (default: AppConfig.memorySearchHalfLifeDays)", false, null)
    )

    private var memoryIndex: MemoryIndexer? = null

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        val query = args["query"] as? String ?: return ApiResult.Error("Missing query parameter")
        // Only an Int is accepted here; a Long or Double value falls back to the configured topK
        // instead of being converted.
        val topK = (args["topK"] as? Int) ?: SearchDefaults.defaultTopK()
        // Any Number type is accepted here and converted, so 0.5 or 1 both work; a value of the
        // wrong type becomes null.
        val minScore = (args["minScore"] as? Number)?.toFloat()
        val mmrLambda = (args["mmrLambda"] as? Number)?.toFloat()
        val temporalDecayEnabled = args["temporalDecayEnabled"] as? Boolean
        val halfLifeDays = (args["halfLifeDays"] as? Number)?.toInt()

        // This runs after parsing, so a whitespace-only query such as "   " is rejected here
        // rather than by the missing-parameter check.
        if (query.isBlank()) {
            return ApiResult.Error("Query cannot be empty")
        }

        // Failures from both building the index and searching land in the catch below.
        return try {
            val index = getMemoryIndex()
            val results = index.search(
                query,
                topK,
                minScore = minScore,
                mmrLambda = mmrLambda,
                temporalEnabled = temporalDecayEnabled,
                halfLifeDays = halfLifeDays
            )

            if (results.isEmpty()) {
                ApiResult.Success(
                    "No relevant memories found",
                    "Search complete, no results"
                )
            } else {
                val builder = StringBuilder()
                builder.appendLine("Found `${results.size}` relevant memories:")
                builder.appendLine()

                // Numbering is one-based, so three results produce headings `1` to `3`.
                results.forEachIndexed { index, result ->
                    builder.appendLine("### Result `${index + 1}`")
                    builder.appendLine("Source: `${result.file}`#`${result.line}`")
                    // A score of 0.8765 prints as 0.88, using the default locale's decimal
                    // separator.
                    builder.appendLine("Relevance: `${"%.2f".format(result.score)}`")
                    builder.appendLine()
                    builder.appendLine(result.snippet)
                    builder.appendLine()
                    builder.appendLine("---")
                    builder.appendLine()
                }

                ApiResult.Success(
                    builder.toString(),
                    "Found `${results.size}` results"
                )
            }
        } catch (e: Exception) {
            ApiResult.Error("Search failed: `${e.message}`")
        }
    }

    /**
     * Created once with the stored context and reused by every later execute call on this tool.
     */
    private fun getMemoryIndex(): MemoryIndexer {
        if (memoryIndex == null) {
            memoryIndex = MemoryIndexer(context)
        }
        return memoryIndex!!
    }
}
