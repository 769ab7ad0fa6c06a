package unnamed

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.MutableStateFlow
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text as TextNode
import java.io.File

/** A link or image callback of the markdown renderer: gets the URL. */
typealias BooleanCallback = (String) -> Unit

/**
 * Text of markdown nodes without theme colours: styles, and each link's destination as a "link" annotation.
 * MarkdownText colours it with the theme when it draws it.
 */
object HeadingTextExtractor {
    private val urlRegex = Regex("""https?://[^\s<>"')\]]+""")

    fun extract(node: Node): AnnotatedString = buildAnnotatedString { appendChildren(node) }

    fun annotateNode(node: Node): AnnotatedString = extract(node)

    /** Plain text with each http(s) URL in it made a link. */
    fun annotateText(text: String): AnnotatedString = buildAnnotatedString {
        var last = 0
        for (match in urlRegex.findAll(text)) {
            append(text.substring(last, match.range.first))
            pushStringAnnotation("link", match.value)
            withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) { append(match.value) }
            pop()
            last = match.range.last + 1
        }
        append(text.substring(last))
    }

    /** A table cell's inline nodes, the tokens a cell is drawn and measured from. */
    fun extractText(cell: Node): List<Node> {
        val tokens = mutableListOf<Node>()
        var child = cell.firstChild
        while (child != null) {
            tokens += child
            child = child.next
        }
        return tokens
    }

    /** The plain text of a cell's tokens. */
    fun joinTokens(tokens: List<Node>): String = tokens.joinToString("") { plainText(it) }

    private fun plainText(node: Node): String = when (node) {
        is TextNode -> node.literal
        is Code -> node.literal
        is SoftLineBreak -> " "
        is HardLineBreak -> "\n"
        else -> buildString {
            var child = node.firstChild
            while (child != null) {
                append(plainText(child))
                child = child.next
            }
        }
    }

    private fun AnnotatedString.Builder.appendChildren(node: Node) {
        var child = node.firstChild
        while (child != null) {
            appendNode(child)
            child = child.next
        }
    }

    private fun AnnotatedString.Builder.appendNode(node: Node) {
        when (node) {
            is TextNode -> append(node.literal)
            is Code -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { append(node.literal) }
            is Emphasis -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { appendChildren(node) }
            is StrongEmphasis -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { appendChildren(node) }
            is Strikethrough -> withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) { appendChildren(node) }
            is Link -> {
                pushStringAnnotation("link", node.destination ?: "")
                withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) { appendChildren(node) }
                pop()
            }
            is SoftLineBreak -> append(" ")
            is HardLineBreak -> append("\n")
            else -> appendChildren(node)
        }
    }
}

/** Markdown text drawn in the theme: links in the link colour, a tap on a link hands its URL on. */
object MarkdownText {

    @Composable
    operator fun invoke(
        text: AnnotatedString,
        size: Int,
        color: Color,
        colors: ThemeColors,
        onLinkClick: (String) -> Unit,
        fontWeight: FontWeight? = null
    ) {
        LinkifiedText(text, size, color, colors, onLinkClick, fontWeight)
    }

    /** A table cell's tokens. */
    @Composable
    operator fun invoke(
        tokens: List<Node>,
        fontSize: Int,
        color: Color,
        colors: ThemeColors,
        onLinkClick: (String) -> Unit,
        fontWeight: FontWeight? = null
    ) {
        val text = buildAnnotatedString { tokens.forEach { append(extractToken(it)) } }
        LinkifiedText(text, fontSize, color, colors, onLinkClick, fontWeight)
    }

    @Composable
    fun LinkifiedText(
        text: AnnotatedString,
        fontSize: Int,
        color: Color,
        colors: ThemeColors,
        onLinkClick: (String) -> Unit,
        fontWeight: FontWeight? = null
    ) {
        val styled = buildAnnotatedString {
            append(text)
            for (link in text.getStringAnnotations("link", 0, text.length)) {
                addStyle(SpanStyle(color = colors.link), link.start, link.end)
            }
        }
        val textColor = if (color != Color.Unspecified) color else colors.text
        @Suppress("DEPRECATION")
        ClickableText(
            text = styled,
            style = TextStyle(color = textColor, fontSize = fontSize.sp, fontWeight = fontWeight)
        ) { offset ->
            styled.getStringAnnotations("link", offset, offset).firstOrNull()?.let { onLinkClick(it.item) }
        }
    }

    /** A node as the only child of a parent, so extract() (which reads children) reads the node itself. */
    private fun wrap(node: Node): Node = object : org.commonmark.node.CustomNode() {
        override fun getFirstChild(): Node = node
    }

    /** The text of one token alone, without the siblings that follow it. */
    private fun extractToken(node: Node): AnnotatedString {
        val full = HeadingTextExtractor.extract(wrap(node))
        val rest = node.next?.let { HeadingTextExtractor.extract(wrap(it)).length } ?: 0
        return full.subSequence(0, full.length - rest)
    }
}

/** Images and files of the chat kept on this device (the workspace's chat media folder). */
object ImageFileCache {

    /** A local path: no URL scheme, or file://. */
    fun isLocalFile(url: String): Boolean = url.startsWith("file://") || !url.contains("://")

    fun getLocalFile(url: String): File? = find(url)

    /** The file the URL names: the path itself, or a file of that name in the chat media folder. */
    fun find(url: String): File? {
        if (!isLocalFile(url)) return null
        val path = url.removePrefix("file://")
        val direct = File(path)
        if (direct.isAbsolute && direct.exists()) return direct
        val mediaDir = WorkspaceManager.chatMediaDir ?: return null
        val inMedia = File(mediaDir, direct.name)
        return if (inMedia.exists()) inMedia else null
    }

    fun getMimeType(url: String): String {
        val extension = url.substringAfterLast('.', "").lowercase()
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
    }
}

/** The page the built-in browser shows; links set it when the built-in browser is on. */
object SharedBrowserState {
    val url = MutableStateFlow<String?>(null)
}
