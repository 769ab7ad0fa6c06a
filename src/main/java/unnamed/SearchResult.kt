package unnamed

/** One memory search hit: workspace-relative file, first line of the chunk, its text, the lines around it and the score. */
data class SearchResult(
    val file: String,
    val line: Int,
    val content: String,
    val snippet: String,
    val score: Float,
)
