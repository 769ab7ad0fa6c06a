/*
 * Answers a user message with formatted memory snippets and reuses earlier answers while the
 * memory files are unchanged. searchOnIo reads the files' modification times and builds a key from
 * the query plus those times. It returns the cached MemoryResult when one exists; otherwise it
 * searches MemoryIndexer, formats the hits and stores the result. The cache map is shared between
 * coroutines, and every read or write of it holds the lock. wrapForPrompt only wraps text and does
 * not touch the cache.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 主动记忆召回：在 IO 调度器上从记忆存储中检索与用户消息相关的内容，
 * 并可将结果包装为注入 systemPrompt 的隐藏前缀。
 *
 * - 按「查询 + 文件修改时间指纹」做 LRU 缓存（最多 64 条），命中时跳过搜索
 * - 记忆上下文上限 2000 字符（超出的结果不再追加）
 * - 检索失败时清空缓存
 */
class ActiveMemoryCache(private val context: Context) {

    private val memoryStore = MemoryIndexer(context)

    companion object {}

    /** 会话级搜索结果缓存（key = query+filesFingerprint, value = CacheEntry） */
    private val cache = LinkedHashMap<String, CacheEntry>(64, 0.75f, true)

    /** 同步锁，保护 [cache] 的读写。 */
    private val lock = Any()

    /**
     * 在 IO 调度器上执行主动记忆召回。
     */
    suspend fun searchOnIo(userMessage: String, topK: Int = SearchDefaults.defaultTopK()): MemoryResult = withContext(Dispatchers.IO) {
        try {
            Log.i("ActiveMemory", "Active Memory: searching for '" + userMessage + "'")

            // The modification times are read before the lookup, so editing any memory file
            // changes the key and forces a fresh search.
            val files = memoryStore.getFileMtimes()
            val cacheKey = buildCacheKey(userMessage, files)
            val cached = getCached(cacheKey)
            if (cached != null) {
                Log.i("ActiveMemory", "Active Memory: cache hit (query='" + userMessage.take(40) + "')")
                return@withContext cached.result
            }

            val results = memoryStore.search(userMessage, topK)

            val result = if (results.isEmpty()) {
                Log.i("ActiveMemory", "Active Memory: no results found")
                MemoryResult(
                    success = true,
                    memoryContext = "",
                    resultCount = 0
                )
            } else {
                val formatted = formatResults(results)
                Log.i("ActiveMemory", "Active Memory: found " + results.size + " results, " + formatted.length + " chars")
                MemoryResult(
                    success = true,
                    memoryContext = formatted,
                    resultCount = results.size
                )
            }

            // Both branches above set success to true, so every result that gets here is cached,
            // including an empty one.
            if (result.success) {
                putCached(cacheKey, CacheEntry(files, result))
            }
            result
        } catch (e: Exception) {
            Log.e("ActiveMemory", "Active Memory failed: " + e.message)
            // A failure drops every cached entry, not just the one for this query.
            clearCache()
            MemoryResult(success = false, memoryContext = "", resultCount = 0, error = e.message)
        }
    }

    /**
     * 格式化记忆搜索结果。
     * 格式：文件路径+行号+相关度+片段
     */
    private fun formatResults(results: List<SearchResult>): String {
        val sb = StringBuilder()
        var totalLen = 0

        for (r in results) {
            // Locale.ROOT keeps "0.88" whatever the device locale (the default one may give "0,88").
            val formatted = "### ${r.file}#${r.line}\n" +
                    "Relevance: ${"%.2f".format(Locale.ROOT, r.score)}\n" +
                    "\n${r.snippet}\n\n---\n\n"

            // Stops at the first block that would pass 2000 chars: with blocks of 900, 900 and
            // 300, the third would make 2100, so it and all later blocks are dropped, even shorter
            // ones.
            if (totalLen + formatted.length > 2000) break
            sb.append(formatted)
            totalLen += formatted.length
        }

        // The trim removes the blank lines after the final separator, so the text ends with the
        // last ---.
        return sb.toString().trim()
    }

    private fun getCached(key: String): CacheEntry? {
        synchronized(lock) {
            return cache[key]
        }
    }

    private fun clearCache() {
        synchronized(lock) {
            cache.clear()
        }
    }

    private fun buildCacheKey(query: String, files: Map<String, Long>): String {
        val sb = StringBuilder(query)
        // A control character divides the query from the fingerprint, and the entries are sorted
        // by path so map order cannot change the key, e.g. a.md:5|b.md:7.
        sb.append("\u001F")
        sb.append(files.entries.sortedBy { it.key }.joinToString("|") { entry -> "${entry.key}:${entry.value}" })
        return sb.toString()
    }

    private data class CacheEntry(
        val fingerprint: Map<String, Long>,
        val result: MemoryResult
    )

    private fun putCached(key: String, entry: CacheEntry) {
        synchronized(lock) {
            cache[key] = entry
            // The map uses access order (third constructor argument true), so the iterator's first
            // key is the least recently used one, and it is evicted when a 65th entry arrives.
            if (cache.size > 64) {
                val iterator = cache.keys.iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                    iterator.remove()
                }
            }
        }
    }

    /**
     * 将记忆结果封装为可注入 systemPrompt 的隐藏前缀。
     */
    fun wrapForPrompt(memoryContext: String): String {
        // Blank context gives an empty string, so no empty tag block is added to the prompt.
        if (memoryContext.isBlank()) return ""
        return """
<active_memory_plugin>
Relevant memories retrieved from long-term storage:

$memoryContext
</active_memory_plugin>
""".trimIndent()
    }
}
