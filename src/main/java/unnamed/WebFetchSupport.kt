/*
 * Provides three ways to get and read a page. HttpFetcher does a plain GET and wraps the raw HTML.
 * HtmlConverter parses HTML with jsoup and rewrites the main content as markdown or plain text,
 * along with title, description, author, date and word count. SharedBrowserManager loads the URL
 * in one reused WebView on the main thread and returns the rendered DOM. Failures come back as
 * Result.failure rather than being thrown, except that coroutine cancellation is rethrown. The
 * browser path runs one fetch at a time because a single WebView and client serve every request.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import java.util.concurrent.TimeUnit

/** A fetched page: the final URL and the raw page (content = HTML, format = "html"). */
data class PageResponse(val url: String, val result: FetchResult)

/** Plain HTTP(S) GET of a page for web_fetch's static mode. */
class HttpFetcher {
    /**
     * Redirects are followed, so the URL reported in PageResponse is the one at the end of the
     * redirect chain. Connecting may take up to 15 s and reading up to 20 s.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Any exception, whether from a malformed URL while building the request or from the call
     * itself, is returned as Result.failure.
     */
    fun fetch(url: String): Result<PageResponse> = try {
        val request = Request.Builder().url(url)
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) FensaVio WebFetch")
            .header("Accept", "text/html,application/xhtml+xml,text/plain;q=0.9,*/*;q=0.8")
            .get().build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                Result.failure(Exception("HTTP ${response.code}: ${body.take(200)}"))
            } else {
                // response.request is the last request of the redirect chain, so this is the final
                // address.
                val finalUrl = response.request.url.toString()
                // Only the URL, the raw body as content and the html format are set here. Title,
                // excerpt, author and date are null, and the word count is 0.
                Result.success(PageResponse(finalUrl, FetchResult(finalUrl, null, body, null, null, null, 0, "html")))
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/** Turns a page's HTML into readable markdown or plain text (jsoup does the parsing). */
class HtmlConverter {

    fun toMarkdown(html: String, baseUrl: String): Result<FetchResult> = convert(html, baseUrl, "markdown")

    fun toText(html: String, baseUrl: String): Result<FetchResult> = convert(html, baseUrl, "text")

    /**
     * The format string chooses the walker: text gives plain text, and every other value gives
     * markdown. Both outputs pass through tidy, and any parse error becomes Result.failure.
     */
    private fun convert(html: String, baseUrl: String, format: String): Result<FetchResult> = try {
        val doc = Jsoup.parse(html, baseUrl)
        val title = doc.title().ifBlank { null }
        val excerpt = meta(doc, "description") ?: meta(doc, "og:description")
        val author = meta(doc, "author") ?: meta(doc, "article:author")
        val published = meta(doc, "article:published_time") ?: meta(doc, "date")
        // Scripts, styles and page chrome such as navigation, header, footer, sidebars, forms and
        // frames are removed before the content root is chosen, so neither the output nor the word
        // count includes them.
        doc.select("script, style, noscript, template, svg, nav, footer, header, aside, form, iframe").remove()
        // Prefers the first article element, then main, then body, and uses the whole document as
        // the last resort.
        val root = doc.selectFirst("article") ?: doc.selectFirst("main") ?: doc.body() ?: doc
        val content = if (format == "text") {
            val sb = StringBuilder()
            text(root, sb)
            tidy(sb.toString())
        } else {
            val sb = StringBuilder()
            markdown(root, sb, 0)
            tidy(sb.toString())
        }
        // Counts runs of non-space characters in the root's text, so "Hello, big world" counts as
        // 3 words.
        val words = Regex("\\S+").findAll(root.text()).count()
        Result.success(FetchResult(baseUrl, title, content, excerpt, author, published, words, format))
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Matches either name= or property=, so Open Graph style property tags work as well as plain
     * meta names. Blank content counts as missing, which lets the caller's ?: try the next name.
     */
    private fun meta(doc: org.jsoup.nodes.Document, name: String): String? =
        doc.selectFirst("meta[name=$name], meta[property=$name]")?.attr("content")?.ifBlank { null }

    /**
     * Trims trailing spaces on each line, collapses three or more newlines into one blank line,
     * then trims both ends. For example, "a  " followed by four newlines and "b" becomes "a", a
     * blank line, "b".
     */
    private fun tidy(text: String): String =
        text.lines().joinToString("\n") { it.trimEnd() }.replace(Regex("\n{3,}"), "\n\n").trim()

    /**
     * Block elements and br are wrapped in newlines. Nested blocks pile up extra newlines, which
     * tidy collapses afterwards.
     */
    private fun text(node: Node, sb: StringBuilder) {
        for (child in node.childNodes()) {
            when (child) {
                is TextNode -> sb.append(child.text())
                is Element -> {
                    val block = child.isBlock || child.tagName() == "br"
                    if (block) sb.append('\n')
                    text(child, sb)
                    if (block) sb.append('\n')
                }
            }
        }
    }

    /**
     * Walks the child nodes recursively and appends markdown to sb. listDepth only grows inside
     * list items, where it sets how far nested list markers are indented.
     */
    private fun markdown(node: Node, sb: StringBuilder, listDepth: Int) {
        for (child in node.childNodes()) {
            if (child is TextNode) {
                sb.append(child.text())
                continue
            }
            if (child !is Element) continue
            // Heading tags use their digit as the count of # marks, so h3 gives "### ". strong,
            // em, code, headings and links use child.text(), which flattens any markup inside
            // them. pre uses wholeText so its line breaks survive, and unknown tags are walked
            // through transparently.
            when (val tag = child.tagName()) {
                "h1", "h2", "h3", "h4", "h5", "h6" ->
                    sb.append("\n\n").append("#".repeat(tag[1] - '0')).append(' ').append(child.text().trim()).append("\n\n")
                "p", "div", "section" -> { sb.append("\n\n"); markdown(child, sb, listDepth); sb.append("\n\n") }
                "br" -> sb.append('\n')
                "hr" -> sb.append("\n\n---\n\n")
                "strong", "b" -> sb.append("**").append(child.text()).append("**")
                "em", "i" -> sb.append('*').append(child.text()).append('*')
                "code" -> sb.append('`').append(child.text()).append('`')
                "pre" -> sb.append("\n\n```\n").append(child.wholeText().trimEnd()).append("\n```\n\n")
                "a" -> {
                    // absUrl resolves against the base URL passed to Jsoup.parse, and the raw
                    // attribute is used when that comes out blank. A link missing either href or
                    // text is written as its plain label.
                    val href = child.absUrl("href").ifBlank { child.attr("href") }
                    val label = child.text().trim()
                    if (href.isBlank() || label.isBlank()) sb.append(label) else sb.append('[').append(label).append("](").append(href).append(')')
                }
                "img" -> {
                    // Images without a src are dropped entirely. The alt text may be empty.
                    val src = child.absUrl("src").ifBlank { child.attr("src") }
                    if (src.isNotBlank()) sb.append("![").append(child.attr("alt")).append("](").append(src).append(')')
                }
                "ul", "ol" -> {
                    sb.append('\n')
                    // n numbers ordered items from 1. Only direct li children are counted, and
                    // each item starts on a new line indented two spaces per nesting level.
                    var n = 1
                    for (li in child.children()) {
                        if (li.tagName() != "li") continue
                        sb.append('\n').append("  ".repeat(listDepth)).append(if (tag == "ol") "${n++}. " else "- ")
                        markdown(li, sb, listDepth + 1)
                    }
                    sb.append('\n')
                }
                "blockquote" -> {
                    // The quote is rendered into its own buffer and tidied, so each resulting line
                    // can be prefixed with "> " without stray blank edges.
                    val inner = StringBuilder()
                    markdown(child, inner, listDepth)
                    sb.append("\n\n").append(tidy(inner.toString()).lines().joinToString("\n") { "> $it" }).append("\n\n")
                }
                "table" -> {
                    sb.append("\n\n")
                    // select("tr") finds rows at any depth, nested tables included. The first row
                    // is followed by a separator with one " --- |" per cell, which makes it the
                    // header row.
                    val rows = child.select("tr")
                    rows.forEachIndexed { i, row ->
                        sb.append("| ").append(row.select("th, td").joinToString(" | ") { it.text().trim() }).append(" |\n")
                        if (i == 0) sb.append("|").append(" --- |".repeat(row.select("th, td").size)).append('\n')
                    }
                    sb.append('\n')
                }
                else -> markdown(child, sb, listDepth)
            }
        }
    }
}

/**
 * The app's one long-lived WebView (the built-in browser), so web_fetch's "shared" mode sees the
 * cookies of pages the user has logged in to. Needs the built-in browser switch in the settings.
 */
class SharedBrowserManager private constructor(private val appContext: Context) {
    /**
     * WebView must be created and used on the main thread, so all WebView work is posted through
     * this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created on the first fetch and reused for every later one.
     */
    private var webView: WebView? = null
    /**
     * Allows one fetch at a time. Each fetch replaces the shared WebViewClient, so overlapping
     * fetches could complete each other's deferred.
     */
    private val fetchMutex = Mutex()

    @SuppressLint("SetJavaScriptEnabled")
    private fun getOrCreateWebView(): WebView = webView ?: WebView(appContext).also { wv ->
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        webView = wv
    }

    suspend fun fetchPage(url: String, timeoutMs: Long): Result<String> {
        // If reading the setting throws, the browser is treated as switched off.
        val enabled = try {
            SettingsManager.Companion.getInstance(appContext).settings.value.isBuiltinBrowserEnabled
        } catch (e: Exception) {
            false
        }
        if (!enabled) return Result.failure(Exception("内置浏览器未开启 (Settings → 浏览器)"))
        return fetchMutex.withLock {
            val deferred = CompletableDeferred<String>()
            mainHandler.post {
                try {
                    val wv = getOrCreateWebView()
                    // A new client is set for every fetch. If onPageFinished fires more than once,
                    // only the first call completes the deferred, and later completions are
                    // ignored.
                    wv.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, finishedUrl: String) {
                            view.evaluateJavascript("document.documentElement.outerHTML") { html ->
                                val content = try {
                                    // evaluateJavascript returns its result as a JSON value, here
                                    // a quoted and escaped string. Wrapping it as the value of v
                                    // and reading v back unescapes it. If parsing fails, the raw
                                    // text is used.
                                    org.json.JSONObject("{\"v\":$html}").getString("v")
                                } catch (e: Exception) {
                                    html ?: ""
                                }
                                deferred.complete(content)
                            }
                        }
                    }
                    wv.loadUrl(url)
                } catch (e: Exception) {
                    Log.e("SharedBrowserManager", "fetchPage failed: ${e.message}")
                    deferred.completeExceptionally(e)
                }
            }
            // On timeout this returns a failure while the page may still be loading. The mutex is
            // then released, and the next fetch installs its own client. Cancellation is rethrown
            // so the caller's coroutine still stops.
            try {
                withTimeoutOrNull(timeoutMs) { deferred.await() }?.let { Result.success(it) }
                    ?: Result.failure(Exception("Shared browser timeout after ${timeoutMs}ms"))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: SharedBrowserManager? = null

        /**
         * Double-checked locking on a volatile field creates one instance. It holds only the
         * application context, so no Activity is kept alive.
         */
        fun getInstance(context: Context): SharedBrowserManager =
            instance ?: synchronized(this) { instance ?: SharedBrowserManager(context.applicationContext).also { instance = it } }
    }
}
