package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.Text

// Resolves fallback URLs for known app schemes, opens links and annotation clicks,
// and checks whether a paragraph holds only images.

fun buildAnnotatedString(
    document: Node,
    colors: ThemeColors,
    highlightColor: Color,
    depth: Int
): AnnotatedString {
    // Each inline node is rendered by appendInlineNodes on the builder, which receives the colors
    // and depth unchanged; this function only wraps that call and freezes the result.
    val builder = AnnotatedString.Builder()
    builder.appendInlineNodes(document, colors, highlightColor, depth)
    return builder.toAnnotatedString()
}

/**
 * Unlike handleLinkClick, this has no mailto/tel branch and no web fallback for unhandled schemes,
 * so those go straight to a view intent, and a failure ends in a toast.
 */
fun handleAnnotationClick(
    annotatedString: AnnotatedString,
    offset: Int,
    context: android.content.Context?
) {
    android.util.Log.i("MarkdownText", "handleAnnotationClick called offset=$offset context=${context != null}")
    // A zero-length range at the offset returns the annotations covering that character. When
    // there are several, only the first is used, and a tap on text without an annotation does
    // nothing.
    val annotations = annotatedString.getStringAnnotations("link", offset, offset)
    val annotation = annotations.firstOrNull()
    if (annotation != null) {
        val url = annotation.item
        android.util.Log.i("MarkdownText", "found link url=$url")
        // A null context or an empty URL ends the call silently, since both intents and toasts
        // need a context.
        if (context != null && url.isNotEmpty()) {
            try {
                val isHttpUrl = url.startsWith("http://") || url.startsWith("https://")
                // If settings can't be loaded, the built-in browser counts as off, so http(s)
                // links then leave the app through a system intent.
                val isBuiltinEnabled = try {
                    val sm = SettingsManager.Companion.getInstance(context)
                    sm.settings.value.isBuiltinBrowserEnabled
                } catch (e: Exception) {
                    android.util.Log.w("MarkdownText", "SettingsManager unavailable: ${e.message}")
                    false
                }
                // Setting the shared state is the whole action here: no activity is started.
                if (isBuiltinEnabled && isHttpUrl) {
                    SharedBrowserState.url.value = url
                    android.util.Log.i("MarkdownText", "Builtin browser (annotation): open $url in SharedBrowserScreen")
                    return
                }

                // A failed parse or launch is only logged, and the same string then falls through
                // to the generic view intent below.
                if (url.startsWith("intent://")) {
                    try {
                        val intent = parseBrowsableIntentUri(url)
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        android.util.Log.i("MarkdownText", "intent:// (annotation) parsed and started: $url")
                        return
                    } catch (e: Throwable) {
                        android.util.Log.w("MarkdownText", "intent:// (annotation) parse/start failed: ${e.message}, fall through")
                    }
                }
                val isLocalFile = ImageFileCache.isLocalFile(url) && !url.startsWith("intent://")
                // An existing cached file is exposed as a content URI with its MIME type and a
                // read grant. getUriForFile needs the "<package>.fileprovider" authority and
                // throws for files outside its configured paths, which lands in the catch below. A
                // missing file falls back to viewing the raw URL.
                val intent = if (isLocalFile) {
                    val file = ImageFileCache.getLocalFile(url)
                    if (file != null && file.exists()) {
                        val fileUri = androidx.core.content.FileProvider.getUriForFile(
                            context,
                            "${context.packageName}.fileprovider",
                            file
                        )
                        val mimeType = ImageFileCache.getMimeType(url)
                        android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                            setDataAndType(fileUri, mimeType)
                            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                    } else {
                        android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                    }
                } else {
                    android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                }
                // Needed because the context may not be an Activity, and starting an activity from
                // another context without a new task throws.
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                android.util.Log.i("MarkdownText", "About to startActivity: action=${intent.action} type=${intent.type} data=${intent.data} flags=0x${Integer.toHexString(intent.flags)}")

                // Every local-file case goes through the chooser, even the missing-file fallback,
                // because that intent's data comes from Uri.parse and is not null. Clip data is
                // set on both the target and the chooser so the read grant travels to the app the
                // user picks.
                if (isLocalFile && intent.data != null) {
                    intent.clipData = android.content.ClipData.newRawUri("", intent.data)
                    val chooser = android.content.Intent.createChooser(intent, "选择应用打开")
                    chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    chooser.clipData = android.content.ClipData.newRawUri("", intent.data)
                    context.startActivity(chooser)
                } else {
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                // Any Exception from FileProvider or startActivity, such as no app for the URL, is
                // logged and shown as a short toast with the exception message.
                android.util.Log.e("MarkdownText", "Failed to open link: url=$url", e)
                android.widget.Toast.makeText(
                    context,
                    "无法打开链接: ${e.message}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}

fun handleLinkClick(url: String, context: android.content.Context?) {
    android.util.Log.i("MarkdownText", "handleLinkClick url=$url context=${context != null}")
    if (context == null || url.isEmpty()) return

    try {
        // A settings failure yields null, which the next line reads as the built-in browser being
        // disabled.
        val settingsManager = try {
            SettingsManager.Companion.getInstance(context).settings.value
        } catch (e: Exception) {
            android.util.Log.w("MarkdownText", "SettingsManager unavailable: ${e.message}")
            null
        }
        val isBuiltinEnabled = settingsManager?.isBuiltinBrowserEnabled ?: false
        val isHttpUrl = url.startsWith("http://") || url.startsWith("https://")

        if (isBuiltinEnabled && isHttpUrl) {
            SharedBrowserState.url.value = url
            android.util.Log.i("MarkdownText", "Builtin browser: open $url in SharedBrowserScreen")
            return
        }

        // Catches Throwable, so even errors raised while parsing the string only fall through to
        // the handling below.
        if (url.startsWith("intent://")) {
            try {
                val intent = parseBrowsableIntentUri(url)
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                android.util.Log.i("MarkdownText", "intent:// parsed and started: $url")
                return
            } catch (e: Throwable) {
                android.util.Log.w("MarkdownText", "intent:// parse/start failed: ${e.message}, fall through")
            }
        }
        if (!isHttpUrl) {
            val hasScheme = url.contains("://")
            val isLocalFile = ImageFileCache.isLocalFile(url) && !hasScheme
            val file = if (isLocalFile) ImageFileCache.getLocalFile(url) else null
            // A failure to build or launch the chooser ends here with a toast; it does not fall
            // through to the later branches.
            if (isLocalFile && file != null && file.exists()) {
                try {
                    val fileUri = androidx.core.content.FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        file
                    )
                    val mimeType = ImageFileCache.getMimeType(url)
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                        setDataAndType(fileUri, mimeType)
                        addFlags(
                            android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                        clipData = android.content.ClipData.newRawUri("", fileUri)
                    }
                    val chooser = android.content.Intent.createChooser(intent, "选择应用打开")
                    chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    chooser.clipData = android.content.ClipData.newRawUri("", fileUri)
                    context.startActivity(chooser)
                    android.util.Log.i("MarkdownText", "Local file: $url → FileProvider chooser")
                    return
                } catch (e: Exception) {
                    android.util.Log.w("MarkdownText", "Local file open failed: ${e.message}")
                    android.widget.Toast.makeText(context, "无法打开文件: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // A path the cache calls local but whose file is gone is reported rather than handed
            // to the system.
            if (isLocalFile) {
                android.util.Log.w("MarkdownText", "Local file not found: $url")
                android.widget.Toast.makeText(context, "文件不存在: $url", android.widget.Toast.LENGTH_SHORT).show()
                return
            }

            // These schemes get no fallback; if no app handles them, the error is only logged.
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                try {
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    android.util.Log.w("MarkdownText", "System scheme error: ${e.message}")
                }
                return
            }

            // Any other non-http string, with or without a scheme, is offered to the system as a
            // deep link.
            try {
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                android.util.Log.i("MarkdownText", "Deep link $url → system Intent")
            } catch (e: android.content.ActivityNotFoundException) {
                // The mapped web page follows the same built-in browser setting as plain http
                // links. An exception while starting the web intent escapes this try and reaches
                // the outer Throwable handler.
                android.util.Log.i("MarkdownText", "No app for $url, fallback to https")
                val fallbackUrl = resolveFallbackUrl(url)
                if (fallbackUrl != null && isBuiltinEnabled) {
                    SharedBrowserState.url.value = fallbackUrl
                } else if (fallbackUrl != null) {
                    val webIntent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(fallbackUrl))
                    webIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(webIntent)
                } else {
                    android.widget.Toast.makeText(context, "无法打开链接: $url", android.widget.Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                android.util.Log.w("MarkdownText", "Custom scheme error: ${e.message}")
            }
            return
        }

        // Reached only by http or https URLs. Whether such a URL counts as a local file is left to
        // ImageFileCache, and the intent built here mirrors the one in handleAnnotationClick.
        val isLocalFile = ImageFileCache.isLocalFile(url) && !url.startsWith("intent://")
        val intent = if (isLocalFile) {
            val file = ImageFileCache.getLocalFile(url)
            if (file != null && file.exists()) {
                val fileUri = androidx.core.content.FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
                val mimeType = ImageFileCache.getMimeType(url)
                android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                    setDataAndType(fileUri, mimeType)
                    addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            } else {
                android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            }
        } else {
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
        }
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        if (isLocalFile && intent.data != null) {
            intent.clipData = android.content.ClipData.newRawUri("", intent.data)
            val chooser = android.content.Intent.createChooser(intent, "选择应用打开")
            chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            chooser.clipData = android.content.ClipData.newRawUri("", intent.data)
            context.startActivity(chooser)
        } else {
            context.startActivity(intent)
        }
    } catch (e: Throwable) {
        // No error from this handler reaches the click caller. The toast is guarded too, because
        // showing it can itself throw.
        android.util.Log.e("MarkdownText", "Failed to open link: url=$url", e)
        try {
            android.widget.Toast.makeText(
                context,
                "无法打开链接: ${e.message}",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        } catch (_: Exception) {}
    }
}

private fun parseBrowsableIntentUri(url: String): android.content.Intent {
    val intent = android.content.Intent.parseUri(url, android.content.Intent.URI_INTENT_SCHEME)
    intent.addCategory(android.content.Intent.CATEGORY_BROWSABLE)
    // Clearing the component and selector drops any explicit target named in the string, so
    // resolution goes through normal intent matching with the browsable category.
    intent.component = null
    intent.selector = null
    val grantFlags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
        android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
        android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
        android.content.Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
    // Masks out the four URI grant flags, so the string cannot pass this app's read, write,
    // persistable or prefix URI permissions to the launched app. All other flags from the string
    // are kept.
    intent.flags = intent.flags and grantFlags.inv()
    return intent
}

/**
 * Maps four app schemes to https pages for use when no app handles the deep link. Any other
 * scheme, a URI without a scheme or host, or a parse error gives null, which handleLinkClick
 * reports with a toast.
 */
fun resolveFallbackUrl(url: String): String? {
    return try {
        val uri = android.net.Uri.parse(url)
        // The scheme is lower-cased before matching, while the host and path keep their case.
        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host ?: return null
        val path = uri.path ?: ""
        // Path and query are copied onto the web address as the Uri returns them. For example, the
        // first scheme with host pin, path /123 and no query yields the site root plus /pin/123.
        val query = if (uri.query != null) "?${uri.query}" else ""

        when (scheme) {
            "zhihu" -> {
                // zhihu://search?q=xxx → https://www.zhihu.com/search?q=xxx
                if (host == "search") {
                    "https://www.zhihu.com/search$path$query"
                }
                // zhihu://pin/{id} → https://www.zhihu.com/pin/{id}
                else if (host.isNotEmpty()) {
                    "https://www.zhihu.com/$host$path$query"
                }
                else {
                    "https://www.zhihu.com"
                }
            }
            "weixin" -> {
                // Article links need all three of __biz, mid and idx; if any is missing, or the
                // host is something else, only the site root is returned.
                if (host == "article") {
                    val biz = uri.getQueryParameter("__biz")
                    val mid = uri.getQueryParameter("mid")
                    val idx = uri.getQueryParameter("idx")
                    if (biz != null && mid != null && idx != null) {
                        "https://mp.weixin.qq.com/s?__biz=$biz&mid=$mid&idx=$idx"
                    } else {
                        "https://mp.weixin.qq.com"
                    }
                } else {
                    "https://mp.weixin.qq.com"
                }
            }
            "weibo" -> {
                "https://m.weibo.cn"
            }
            "taobao" -> {
                // With host item and no id parameter, the host itself fills in, giving id=item;
                // with id=42 the result ends in id=42.
                if (host == "item.htm" || host == "item") {
                    val id = uri.getQueryParameter("id")
                    "https://item.taobao.com/item.htm?id=${id ?: host}"
                } else {
                    "https://www.taobao.com"
                }
            }
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Looks only at direct children. A paragraph with no image, such as an empty one, returns false,
 * and an image wrapped in a link counts as non-image content because the link node hits the else
 * branch.
 */
fun isImageOnlyParagraph(paragraph: Paragraph): Boolean {
    var hasImage = false
    var hasNonImage = false
    var child = paragraph.firstChild
    while (child != null) {
        when (child) {
            is Image -> {
                hasImage = true
            }
            is Text -> {
                // Whitespace-only text between images, as in "![a](x) ![b](y)", does not
                // disqualify the paragraph.
                if (child.literal.isNotBlank()) hasNonImage = true
            }
            is SoftLineBreak, is HardLineBreak -> {
                // 忽略换行
            }
            else -> {
                // Any other inline node, such as emphasis, code or a link, makes the paragraph
                // mixed.
                hasNonImage = true
            }
        }
        child = child.next
    }
    // For [Image, Text(" "), SoftLineBreak, Image] this gives true; for [Image, Text("see")] it
    // gives false.
    return hasImage && !hasNonImage
}
