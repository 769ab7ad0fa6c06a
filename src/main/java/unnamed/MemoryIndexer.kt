/*
 * Keeps a full-text index over markdown notes, namely MEMORY.md in the workspace folder and the
 * .md files in the memory directory, and searches it. On construction a background job either
 * rebuilds the whole index, when the recorded tokenizer differs from the current one, or
 * re-indexes only files whose modification time no longer matches the stored one. Files are split
 * into overlapping chunks keyed by relative path and start line. search waits for that job,
 * refreshes changed files, filters and optionally age-decays the hits, then picks a varied subset
 * by maximal marginal relevance and attaches a snippet to each.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemoryIndexer(private val context: Context) {
    companion object {
        /**
         * Maps a score into 0..1 relative to the candidate pool, e.g. min 2, range 4, score 5
         * gives 0.75. When every candidate has the same score the range is 0, and all of them get
         * 1 instead of dividing by zero.
         */
        private fun normalizeScore(range: Float, min: Float, score: Float): Float {
            return if (range == 0f) 1f else (score - min) / range
        }
    }

    /**
     * startLine is the 1-based line where the chunk was started and is used both in the chunk id
     * and for snippets.
     */
    data class Chunk(val content: String, val startLine: Int)

    /**
     * Both directories resolve on first use, which may happen on the warmup coroutine's IO thread.
     */
    private val memoryRootDir: File by lazy { createRootDir() }
    private val memoryDir: File by lazy { createMemoryDir() }

    private val store: Fts5MemoryIndex by lazy { createStore() }

    // ==================== 初始化预热 ====================

    private lateinit var warmup: Job

    /**
     * Exceptions are caught and logged, so the job still completes on failure and the join in
     * search never hangs on it.
     */
    init {
        // 在后台线程预热索引
        warmup = GlobalScope.launch(Dispatchers.IO) {
            try {
                val indexedTokenizer = store.getIndexedTokenizer()
                // A null tokenizer takes the incremental path; with no stored mtimes every listed
                // file then counts as changed and is indexed.
                if (indexedTokenizer != null && indexedTokenizer != store.tokenizer) {
                    Log.w("MemoryManager", "Tokenizer changed: $indexedTokenizer -> ${store.tokenizer}, clearing FTS5")
                    // Rows tokenized the old way would not match queries tokenized the new way, so
                    // the index is reset before the full rebuild.
                    store.resetIndex()
                    reindexAll()
                } else {
                    reindexChanged()
                }
            } catch (e: Exception) {
                Log.e("MemoryManager", "Background preheat reindex failed: ${e.message}", e)
            }
        }
    }

    private fun createRootDir(): File = WorkspaceManager.INSTANCE.getWorkspaceFolder()

    private fun createMemoryDir(): File = WorkspaceManager.INSTANCE.getMemoryDir()

    private fun createStore(): Fts5MemoryIndex {
        return Fts5MemoryIndex(context, SearchDefaults.defaultTokenizer())
    }

    // ==================== 索引 ====================

    suspend fun reindexAll(): Int =
        withContext(Dispatchers.IO) {
            Log.i("MemoryManager", "Start full reindex into FTS5")
            // Clearing first means chunks of deleted files cannot survive a full rebuild.
            store.clear()
            val chunks = mutableListOf<Fts5MemoryIndex.ChunkInsert>()
            // MEMORY.md is collected first, then the memory directory's files, newest first, and
            // everything is inserted in one batch.
            val memoryFile = File(memoryRootDir, "MEMORY.md")
            if (memoryFile.exists()) {
                collectChunks(memoryFile, chunks)
            }
            listMemoryFiles().forEach { file ->
                collectChunks(file, chunks)
            }
            store.insertChunks(chunks)
            Log.i("MemoryManager", "FTS5 reindex complete: ${chunks.size} chunks")
        }

    /**
     * 增量索引：只重新索引变更过的文件
     * 通过比对文件修改时间与 FTS5 中记录的 mtime 来判断是否需要重建
     */
    suspend fun reindexChanged() =
        withContext(Dispatchers.IO) {
            val indexed = store.getFileMtimes()
            val files = mutableListOf<File>()
            val memoryFile = File(memoryRootDir, "MEMORY.md")
            if (memoryFile.exists()) files.add(memoryFile)
            files.addAll(listMemoryFiles())

            // Keys are relative paths so they can be compared directly with the stored keys.
            val current = files.associate { relativePath(it) to it.lastModified() }
            // The union of keys catches new, edited and deleted files, e.g. current {a:5, b:7} and
            // indexed {a:5, c:3} give [b, c].
            val changed =
                (current.keys + indexed.keys).filter { file -> current[file] != indexed[file] }
            if (changed.isEmpty()) {
                Log.d("MemoryManager", "FTS5 index up-to-date (${files.size} files)")
                return@withContext
            }

            Log.i("MemoryManager", "FTS5 incremental reindex: ${changed.size} files changed")
            changed.forEach { file ->
                val f = files.firstOrNull { relativePath(it) == file }
                if (f != null && f.exists()) {
                    // Old rows are removed before the new chunks go in, so an edited file is never
                    // indexed twice.
                    store.removeFile(file)
                    val chunks = mutableListOf<Fts5MemoryIndex.ChunkInsert>()
                    collectChunks(f, chunks)
                    store.insertChunks(chunks)
                    Log.d("MemoryManager", "Reindexed ${f.name}: ${chunks.size} chunks")
                } else {
                    store.removeFile(file)
                    Log.d("MemoryManager", "Removed deleted file: $file")
                }
            }
        }

    // ==================== 搜索 ====================

    suspend fun search(
        query: String,
        topK: Int = SearchDefaults.defaultTopK(),
        minScore: Float? = null,
        mmrLambda: Float? = null,
        temporalEnabled: Boolean? = null,
        halfLifeDays: Int? = null,
    ): List<SearchResult> {
        Log.i("MemoryManager", "Search memory (FTS5): $query")
        // Notes written since the index was built are picked up before searching.
        warmup.join()
        // Joining first means this refresh never overlaps the startup reindex.
        reindexChanged()

        val effectiveMinScore = minScore ?: SearchDefaults.defaultMinScore()
        val effectiveMmrLambda = mmrLambda ?: SearchDefaults.defaultMmrLambda()
        val effectiveTemporal = temporalEnabled ?: SearchDefaults.defaultTemporalEnabled()
        val effectiveHalfLife = halfLifeDays?.toDouble() ?: SearchDefaults.defaultHalfLifeDays()
        val effectiveMmrEnabled = SearchDefaults.defaultMmrEnabled()

        // Four times topK are fetched so that the score filter and MMR still have spare
        // candidates, e.g. topK 5 asks for 20.
        val hits = store.search(query, topK * 4)
        if (hits.isEmpty()) {
            Log.w("MemoryManager", "No FTS5 hits")
            return emptyList()
        }

        return withContext(Dispatchers.Default) {
            // minScore is applied to the raw scores, before any temporal decay.
            var candidates = hits.filter { it.score >= effectiveMinScore }

            if (effectiveTemporal) {
                // Decay can reorder hits, so they are sorted again.
                candidates = applyTemporalDecay(candidates, effectiveHalfLife).sortedByDescending { it.score }
            }

            val selected =
                if (effectiveMmrEnabled) {
                    mmrSelect(candidates, effectiveMmrLambda, topK)
                } else {
                    candidates.take(topK)
                }

            // The snippet comes from the file as it is now, falling back to the indexed text.
            selected.map { hit ->
                val snippet =
                    readSnippet(
                        path = hit.file,
                        lineNumber = hit.line,
                        fallback = hit.content,
                    )
                SearchResult(
                    file = hit.file,
                    line = hit.line,
                    content = hit.content,
                    snippet = snippet,
                    score = hit.score,
                )
            }
        }
    }

    // ==================== 内部工具 ====================

    private fun tokenize(text: String): Set<String> {
        // ASCII words of two or more characters are kept in lowercase; the resulting set only
        // feeds the Jaccard similarity in mmrSelect.
        val result = mutableSetOf<String>()
        Regex("[a-z0-9_]+")
            .findAll(text.lowercase())
            .map { it.value }
            .filterTo(result) { it.length >= 2 }

        // 平假名、片假名、CJK 汉字与韩文字符
        val cjk =
            buildString {
                // Kana, CJK ideographs and Hangul are joined into one string with everything else
                // dropped, so bigrams can span words that were separated by non-CJK text.
                text.forEach { ch ->
                    if (ch in '\u3040' until '\u30a0' ||
                        ch in '\u30a0' until '\u3100' ||
                        ch in '\u3400' until '\u4dc0' ||
                        ch in '\u4e00' until '\ua000' ||
                        ch in '\uac00' until '\ud7b0' ||
                        ch in '\u1100' until '\u1200'
                    ) append(ch)
                }
            }
        // "日本語" yields 日本 and 本語 here, plus 日, 本 and 語 as single characters below.
        if (cjk.length >= 2) {
            for (i in 0 until cjk.length - 1) {
                result += cjk.substring(i, i + 2)
            }
        }
        cjk.forEach { result += it.toString() }
        return result
    }

    private fun applyTemporalDecay(
        list: List<Fts5MemoryIndex.FtsHit>,
        halfLifeDays: Double,
    ): List<Fts5MemoryIndex.FtsHit> {
        // A non-positive half-life switches decay off and returns the hits unchanged.
        if (halfLifeDays <= 0) return list
        // Scores halve every halfLifeDays, e.g. with 30 days a 60-day-old note keeps 0.25 of its
        // score.
        val lambda = ln(2.0) / halfLifeDays
        val now = System.currentTimeMillis()
        return list.map { hit ->
            val ageDays = max(0.0, (now - hit.modifiedAt).toDouble() / 86_400_000.0)
            val decay = exp(-lambda * ageDays).toFloat()
            // Every field except score is copied as it is.
            hit.copy(hit.id, hit.file, hit.line, hit.modifiedAt, hit.content, hit.score * decay)
        }
    }

    private fun readSnippet(path: String, lineNumber: Int, fallback: String): String {
        return try {
            val file = File(memoryRootDir, path)
            if (!file.exists()) return fallback
            val lines = file.readLines()
            lines
                .subList(
                    max(0, lineNumber - 4),
                    kotlin.math.min(lines.size, lineNumber + 3),
                )
                .joinToString("\n")
        } catch (_: Exception) { fallback }
    }

    /**
     * Lines accumulate into a buffer. A blank line closes a chunk once the buffer holds at least
     * 320 characters, and any line that brings it to 480 closes one mid-paragraph.
     */
    private fun chunkLines(lines: List<String>): List<Chunk> {
        val chunks = mutableListOf<Chunk>()
        val current = StringBuilder()
        var startLine = 1

        lines.forEachIndexed { index, line ->
            val lineNumber = index + 1
            if (line.isBlank()) {
                if (current.length >= 320) {
                    val text = current.toString().trim()
                    chunks.add(Chunk(text, startLine))
                    // The last 80 characters carry into the next chunk as overlap, yet startLine
                    // becomes the line that triggered the flush, not the line the overlap came
                    // from.
                    val overlap = current.takeLast(80)
                    current.clear()
                    current.append(overlap)
                    startLine = lineNumber
                }
                // Blank lines are kept as newlines, so paragraph breaks survive in the chunk text
                // and count toward its length.
                current.append("\n")
                return@forEachIndexed
            }

            current.append(line).append("\n")
            if (current.length >= 480) {
                val text = current.toString().trim()
                chunks.add(Chunk(text, startLine))
                val overlap = current.takeLast(80)
                current.clear()
                current.append(overlap)
                startLine = lineNumber
            }
        }

        // Leftover text, including any carried overlap, becomes the last chunk.
        if (current.isNotBlank()) {
            chunks.add(Chunk(current.toString().trim(), startLine))
        }

        return chunks
    }

    /**
     * Each chunk stores its file's mtime so reindexChanged can compare it later. A read error is
     * logged and swallowed, which leaves that file without chunks but lets the other files be
     * indexed.
     */
    private fun collectChunks(file: File, out: MutableList<Fts5MemoryIndex.ChunkInsert>) {
        try {
            val rel = relativePath(file)
            val fileChunks = chunkLines(file.readLines())
            val mtime = file.lastModified()
            for (chunk in fileChunks) {
                if (chunk.content.isNotBlank()) {
                    out += Fts5MemoryIndex.ChunkInsert(
                        "$rel#${chunk.startLine}",
                        rel,
                        chunk.startLine,
                        mtime,
                        chunk.content,
                    )
                }
            }
            Log.d("MemoryManager", "Collect ${file.name} -> ${fileChunks.size} chunks")
        } catch (e: Exception) {
            Log.e("MemoryManager", "Index file failed: ${file.name}", e)
        }
    }

    fun getFileMtimes(): Map<String, Long> = store.getFileMtimes()

    private fun listMemoryFiles(): List<File> {
        // A missing directory is created and no files are reported.
        if (!memoryDir.exists()) {
            memoryDir.mkdirs()
            return emptyList()
        }
        // Only top-level .md files are listed, newest first; a null listing becomes empty.
        return memoryDir.listFiles()
            ?.filter { it.name.endsWith(".md") }
            ?.sortedByDescending { it.lastModified() }
            .orEmpty()
    }

    private fun relativePath(file: File): String {
        // Files outside the workspace folder fall back to their bare name.
        val rel = file.relativeToOrNull(memoryRootDir)?.path
        return rel ?: file.name
    }

    /**
     * Intersection over union, where either set being empty gives 0.
     */
    private fun jaccard(a: Set<String>, b: Set<String>): Float {
        if (a.isEmpty() && b.isEmpty()) return 0f
        if (a.isEmpty() || b.isEmpty()) return 0f

        // Membership is checked by iterating the smaller set against the larger one.
        val (small, large) = if (a.size <= b.size) a to b else b to a
        val inter = small.count { it in large }

        val unionSize = a.size + b.size - inter
        return if (unionSize == 0) 0f else inter.toFloat() / unionSize
    }

    private fun mmrSelect(
        candidates: List<Fts5MemoryIndex.FtsHit>,
        mmrLambda: Float,
        topK: Int,
    ): List<Fts5MemoryIndex.FtsHit> {
        // With no more candidates than topK there is nothing to choose between.
        if (candidates.size <= topK) return candidates
        val pool = candidates.sortedByDescending { it.score }.toMutableList()
        val maxScore = pool.maxOf { it.score }
        val minScore = pool.minOf { it.score }
        val range = maxScore - minScore

        val selected = mutableListOf<Fts5MemoryIndex.FtsHit>()
        val tokenCache = mutableListOf<Set<String>>()
        // The highest-scoring hit is always picked first.
        selected += pool.removeAt(0)
        tokenCache += tokenize(selected.first().content)

        while (selected.size < topK && pool.isNotEmpty()) {
            var bestIdx = 0
            var bestScore = Float.NEGATIVE_INFINITY

            pool.forEachIndexed { idx, candidate ->
                val candidateTokens = tokenize(candidate.content)
                // Diversity is the highest similarity to any hit already picked, which penalises
                // near duplicates.
                val diversity = tokenCache.maxOf { t -> jaccard(t, candidateTokens) }
                val relevance = normalizeScore(range, minScore, candidate.score)
                // Lambda 1 ranks by relevance alone and 0 by novelty alone, e.g. lambda 0.7,
                // relevance 0.8 and similarity 0.5 give 0.56 - 0.15 = 0.41.
                val mmr = mmrLambda * relevance - (1f - mmrLambda) * diversity
                // Equal MMR values are settled in favour of the higher raw score.
                if (mmr > bestScore || (mmr == bestScore && candidate.score > pool.getOrNull(bestIdx)?.score ?: Float.NEGATIVE_INFINITY)) {
                    bestScore = mmr
                    bestIdx = idx
                }
            }

            val chosen = pool.removeAt(bestIdx)
            selected += chosen
            tokenCache += tokenize(chosen.content)
        }
        return selected
    }
}
