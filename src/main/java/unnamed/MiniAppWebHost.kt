package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File

/**
 * Holds the WebView of one mini app and loads the app's entry page from its directory.
 */
class MiniAppWebHost(context: Context, private val app: MiniAppInfo) {

    @SuppressLint("SetJavaScriptEnabled")
    val webView: WebView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        webViewClient = WebViewClient()
    }

    fun loadEntry() {
        webView.loadUrl("file://" + File(app.dir, app.entry).absolutePath)
    }

    fun destroy() {
        webView.stopLoading()
        webView.destroy()
    }
}
