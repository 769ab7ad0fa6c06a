/*
 * Turns a URL into readable page content through one of three fetch paths, chosen by renderMode: a
 * plain HTTP fetch, a throwaway JS render, or a shared browser that keeps its cookies. execute
 * checks the arguments and then looks in pageCache, which lasts across calls and is keyed by URL,
 * extractMode and renderMode. On a miss it fetches the HTML, converts it with HtmlConverter on the
 * IO dispatcher and caches the full result. Only a successful conversion is cached, and every
 * successful path ends in formatPage, which adds the header and cuts the text to maxChars for that
 * call.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Web Fetch 工具 - 获取网页内容
 * 支持静态 HTML 和 JavaScript 渲染的 SPA 页面
 * 静态路径用 HttpFetcher (后台线程), JS路径用 JsRenderer (Android WebView)
 */
class WebFetchTool(private val context: Context) : Tool {
    /**
     * Tool-level timeout; the hidden and shared paths also pass their own 8000 ms limit to the
     * renderer.
     */
    override val timeoutMs = 30000L
    override val name = "web_fetch"
    private val displayName = "Web Fetch"
    override val description =
        "Fetch and extract readable content from a URL. Set useRenderer=true to execute JavaScript (for SPA pages like React/Vue docs)."
    /**
     * The maxChars default of 50000 here matches both the cap and the fallback in execute, so
     * these values should change together.
     */
    override val params = listOf(
            ToolParam(
                "url",
                "string",
                "URL to fetch (http/https only)",
                true,
                null
            ),
            ToolParam(
                "extractMode",
                "string",
                "Output format: markdown or text",
                false,
                "markdown"
            ),
            ToolParam(
                "maxChars",
                "integer",
                "Maximum characters to return (max 50000)",
                false,
                50000
            ),
            ToolParam(
                "useRenderer",
                "boolean",
                "Use Android WebView to execute JS (for SPA pages). Slower but handles React/Vue/Angular pages.",
                false,
                false
            ),
            ToolParam(
                "renderMode",
                "string",
                "Render mode: static/fast(no JS) | hidden/JS render then destroy | shared/use global WebView (share user login Cookie)",
                false,
                "static"
            )
    )

    /**
     * Created once per tool instance and reused by every execute call.
     */
    private val fetcher = HttpFetcher()
    private val converter = HtmlConverter()
    private val pageCache = FetchCache(context)
    /**
     * Given the application context rather than the context passed in.
     */
    private val jsRenderer = JsRenderer(context.applicationContext)
    private val sharedBrowser = SharedBrowserManager.getInstance(context)

    /**
     * Help text that repeats params and the defaults in execute; keep it in step with both.
     */
    val usageGuide: String
        get() = """
工具: web_fetch
说明: 获取网页内容并提取可读文本。
参数:
  - url: string (必填) - 要获取的 URL（仅支持 http/https）
  - extractMode: string (可选) - 输出格式：markdown 或 text，默认 markdown
  - maxChars: integer (可选) - 最大字符数，默认 50000，最大 50000
  - useRenderer: boolean (可选，已废弃请用 renderMode) - 是否用 WebView 后台渲染 JS
  - renderMode: string (可选) - "static"(默认，纯HTTP) / "hidden"(临时WebView，SPA) / "shared"(复用内置浏览器，能用登录Cookie)

需要登录的页面：使用 renderMode="shared"。拿到登录页 HTML 后，告诉用户"这个页面需要登录"，把 URL 用 markdown 链接形式发 [**点此登录**](url)，等用户回复"登录好了"后重新调用 web_fetch。前提：Settings → 浏览器里打开了"内置浏览器"开关。

示例:
  {"tool": "web_fetch", "args": {"url": "https://example.com/article"}}
  {"tool": "web_fetch", "args": {"url": "https://vite.dev/guide/", "renderMode": "hidden"}}
  {"tool": "web_fetch", "args": {"url": "https://github.com/xxx/private", "renderMode": "shared"}}

注意:
  - renderMode="shared" 复用全局 WebView（需先开"内置浏览器"开关）
  - 用户登录后 Cookie 自动存进 WebView，下次 fetch 同一 URL 自动带上
  - 结果缓存 15 分钟（不同 renderMode 分别缓存）
""".trimIndent()

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        val url = args["url"] as? String ?: return ApiResult.Error("Missing required parameter: url")
        val extractMode = args["extractMode"] as? String ?: "markdown"
        // Only an Int is accepted and only the upper bound is capped: 80000 becomes 50000, and a
        // value of another type falls back to 50000.
        val maxChars = (args["maxChars"] as? Int)?.coerceAtMost(50000) ?: 50000
        val useRenderer = args["useRenderer"] as? Boolean ?: false
        // An explicit renderMode wins over the older useRenderer flag; useRenderer=true with no
        // renderMode gives "hidden". renderMode is lowercased but extractMode is not, so
        // "Markdown" is rejected below.
        val renderModeStr = (args["renderMode"] as? String)?.lowercase() ?: if (useRenderer) "hidden" else "static"

        // 验证 extractMode 和 renderMode
        if (extractMode !in listOf("markdown", "text"))
            return ApiResult.Error("Invalid extractMode: $extractMode. Must be 'markdown' or 'text'")
        if (renderModeStr !in listOf("static", "hidden", "shared"))
            return ApiResult.Error("Invalid renderMode: $renderModeStr. Must be 'static' | 'hidden' | 'shared'")
        if (!isHttpUrl(url))
            return ApiResult.Error("Invalid url: $url. Only http/https URLs are supported")

        Log.i("WebFetchTool", "Fetching: $url (format=$extractMode, maxChars=$maxChars, renderMode=$renderModeStr)")

        // Cache check — cache key 包含 renderMode
        val cached = pageCache.get(url, extractMode, renderModeStr)
        if (cached != null) {
            Log.i("WebFetchTool", "Cache hit: $url (renderMode=$renderModeStr)")
            // The cache holds untruncated content, so each hit is cut to this call's maxChars.
            return ApiResult.Success(formatPage(cached, maxChars), "Fetched from cache (${cached.wordCount} words)")
        }

        // 统一为 PageResponse（url + 页面结果）
        val fetchResult: PageResponse
        if (renderModeStr == "shared") {
            Log.i("WebFetchTool", "Using SharedBrowserManager for: $url")
            val result = sharedBrowser.fetchPage(url, timeoutMs = 8000)
            if (result.isFailure) {
                val err = result.exceptionOrNull()?.message ?: "Unknown error"
                Log.e("WebFetchTool", "SharedBrowser fetch failed: $err")
                return ApiResult.Error("SharedBrowser fetch failed: $err")
            }
            // Cannot be null here, because the failure case already returned.
            val html = result.getOrNull()!!
            // The raw HTML is wrapped so all three paths hand the converter the same shape, with
            // the requested URL used as the page URL.
            fetchResult = PageResponse(url, FetchResult(url, null, html, null, null, null, 0, "html"))
        } else if (renderModeStr == "hidden") {
            Log.i("WebFetchTool", "Using JS renderer for: $url")
            val result = jsRenderer.renderPage(url, timeoutMs = 8000)
            if (result.isFailure) {
                val err = result.exceptionOrNull()?.message ?: "Unknown error"
                Log.e("WebFetchTool", "JS render failed: $err")
                return ApiResult.Error("JS render failed: $err")
            }
            val html = result.getOrNull()!!
            fetchResult = PageResponse(url, FetchResult(url, null, html, null, null, null, 0, "html"))
        } else {
            // Only the static path is moved to Dispatchers.IO here; the two render calls are used
            // as they are.
            val result = withContext(Dispatchers.IO) {
                fetcher.fetch(url)
            }
            if (result.isFailure) {
                val err = result.exceptionOrNull()?.message ?: "Unknown error"
                Log.e("WebFetchTool", "Fetch failed: $err")
                return ApiResult.Error("Fetch failed: $err")
            }
            fetchResult = result.getOrNull()!!
        }

        // Convert HTML to readable format
        val convertResult = withContext(Dispatchers.IO) {
            if (extractMode == "text")
                converter.toText(fetchResult.result.content, fetchResult.url)
            else
                converter.toMarkdown(fetchResult.result.content, fetchResult.url)
        }
        if (convertResult.isFailure) {
            val err = convertResult.exceptionOrNull()?.message ?: "Unknown error"
            Log.e("WebFetchTool", "Extraction failed: $err")
            return ApiResult.Error("Content extraction failed: $err")
        }
        val page = convertResult.getOrNull()!!

        // Cache with renderMode
        pageCache.put(url, extractMode, renderModeStr, page)
        Log.i("WebFetchTool", "Fetch success: ${page.wordCount} words, ${page.content.length} chars")
        return ApiResult.Success(formatPage(page, maxChars), "Fetched successfully (${page.wordCount} words)")
    }

    private fun isHttpUrl(url: String): Boolean {
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.lowercase()
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()
    }

    /**
     * A 60000-char page with maxChars 50000 keeps the first 50000 chars and adds "[... truncated
     * (10000 more chars) ...]". The title, author and date lines appear only when those values are
     * non-null.
     */
    private fun formatPage(page: FetchResult, maxChars: Int): String {
        val truncated = if (page.content.length > maxChars)
            page.content.take(maxChars) + "\n\n[... truncated (${page.content.length - maxChars} more chars) ...]"
        else page.content
        return buildString {
            page.title?.let { appendLine("# $it"); appendLine() }
            appendLine("**URL:** ${page.url}")
            page.author?.let { appendLine("**Author:** $it") }
            page.publishedDate?.let { appendLine("**Published:** $it") }
            appendLine("**Word Count:** ${page.wordCount}"); appendLine()
            appendLine("---"); appendLine()
            append(truncated)
        }
    }

    companion object
}
