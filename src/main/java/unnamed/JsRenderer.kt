package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex

/**
 * JavaScript renderer using android.webkit.WebView to execute JS and return rendered HTML.
 *
 * A single shared WebView is created on demand and used for one page load at a time.
 * After each render (success, error or timeout) the WebView is cleared via about:blank
 * and destroyed, so the next render creates a fresh one.
 */
class JsRenderer(private val appContext: Context) {

    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val TIMEOUT_MS = 8_000L
        private const val MAX_ATTEMPTS = 8

        /** Resolves once the document has finished loading. */
        private const val RENDER_SCRIPT = """(function() {
    return new Promise(function(resolve) {
        if (document.readyState === 'complete') {
            resolve();
        } else {
            window.addEventListener('load', function() { resolve(); }, { once: true });
        }
    });
})();"""

        /** Single WebView instance reused across renders. Accessed only from main thread. */
        @Volatile
        private var sharedWebView: WebView? = null

        /** Serialises renders across all instances, since they share one WebView. */
        private val renderMutex = Mutex()

        private fun destroySharedWebView() {
            sharedWebView?.let { wv ->
                try {
                    wv.stopLoading()
                    wv.clearHistory()
                    wv.removeAllViews()
                    wv.loadUrl("about:blank")
                    wv.destroy()
                } catch (e: Exception) {
                    Log.w("JsRenderer", "destroyWebView error: ${e.message}")
                }
            }
            // Cleared outside the try, so a teardown that throws still makes the next render build
            // a fresh WebView.
            sharedWebView = null
        }
    }

    /**
     * Render [url] in a shared WebView and return the fully rendered HTML.
     * Safe to call from any coroutine — dispatches WebView operations to the main thread.
     */
    suspend fun renderPage(url: String, timeoutMs: Long): Result<String> {
        // Bridges the main-thread WebView callbacks to the suspending caller. Load, error, timeout
        // and setup failure each complete it only if it is still open, so the first one wins.
        renderMutex.lock()
        val deferred = CompletableDeferred<String>()

        mainHandler.post {
            try {
                val wv = getOrCreateWebView()
                val timeoutRunnable = Runnable {
                    // The finished-page and error callbacks also check completion. A timeout that
                    // fires after a successful render changes nothing, and neither does a late
                    // callback after a timeout.
                    if (!deferred.isCompleted) {
                        Log.w("JsRenderer", "Render timeout after ${timeoutMs}ms: $url")
                        // On timeout, destroy and reset WebView to release history
                        scheduleDestroyWebView()
                        deferred.completeExceptionally(Exception("JS render timeout after ${timeoutMs}ms"))
                    }
                }
                // This uses the timeoutMs argument. A value of 8000 fails the render 8 s after
                // setup unless a callback completed it first.
                mainHandler.postDelayed(timeoutRunnable, timeoutMs)

                wv.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, finishedUrl: String) {
                        // The HTML is read inside this script's callback, so it is taken only
                        // after the script has been evaluated on the finished page.
                        view.evaluateJavascript(RENDER_SCRIPT) {
                            // Read the rendered HTML
                            view.evaluateJavascript("document.documentElement.outerHTML") { html ->
                                if (!deferred.isCompleted) {
                                    // evaluateJavascript hands back a JSON string literal, such as
                                    // "\"<html>…\"", which is unquoted and unescaped here.
                                    val content = decodeJsonString(html)
                                    Log.d("JsRenderer", "Rendered ${content.length} chars from $finishedUrl")

                                    // Destroy the WebView after each render
                                    scheduleDestroyWebView()
                                    deferred.complete(content)
                                }
                            }
                        }
                    }

                    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                        if (!deferred.isCompleted) {
                            scheduleDestroyWebView()
                            deferred.completeExceptionally(
                                Exception("WebView error $errorCode: $description")
                            )
                        }
                    }
                }

                wv.loadUrl(url)
            } catch (e: Exception) {
                Log.e("JsRenderer", "Failed to setup WebView: ${e.message}")
                if (!deferred.isCompleted) {
                    scheduleDestroyWebView()
                    deferred.completeExceptionally(e)
                }
            }
        }

        return try {
            Result.success(deferred.await())
        } catch (e: CancellationException) {
            deferred.cancel()
            throw e
        } catch (e: Exception) {
            Log.e("JsRenderer", "Render failed for $url: ${e.message}")
            Result.failure(e)
        } finally {
            renderMutex.unlock()
        }
    }

    // ---- Internal ----

    private fun getOrCreateWebView(): WebView {
        val existing = sharedWebView
        if (existing != null) return existing

        val wv = WebView(appContext)
        wv.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            this.cacheMode = WebSettings.LOAD_NO_CACHE
        }
        sharedWebView = wv
        return wv
    }

    private fun scheduleDestroyWebView() {
        // Posted rather than run directly, so teardown happens after the current WebView callback
        // returns.
        mainHandler.post { destroySharedWebView() }
    }

    /** evaluateJavascript returns a JSON-encoded string; unwrap it, or return it unchanged if it can't be parsed. */
    private fun decodeJsonString(json: String): String {
        // An empty result would make the wrapper "{\"v\":}", which is not valid JSON.
        if (json.isEmpty()) return json
        return try {
            // A bare literal is placed as the value of key v so it can be parsed as an object. For
            // example, "\"a\\nb\"" yields a, newline, b.
            org.json.JSONObject("{\"v\":$json}").getString("v")
        } catch (_: Exception) {
            json
        }
    }
}
