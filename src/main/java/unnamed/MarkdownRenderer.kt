/*
 * Shows markdown as Compose UI. RenderMarkdown parses the text off the main thread with a
 * commonmark parser that has table, task-list, strikethrough and autolink extensions. It shows the
 * raw text until a parsed tree is available, and it hands that tree to renderChildren inside a
 * spaced Column. RenderSimpleText chooses between a plain Text and RenderMarkdown based on the
 * text's length and marker characters. appendInlineNodes walks inline nodes recursively into an
 * AnnotatedString, nesting styles and tagging link ranges with a "link" annotation.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.commonmark.ext.autolink.AutolinkExtension
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.ext.task.list.items.TaskListItemsExtension
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text as TextNode
import org.commonmark.parser.Parser

/**
 * Colors are opaque ARGB values, with alpha FF in the top byte.
 */
private val DarkSurfaceColor = Color(0xFF1E1E1E)
private val LightSurfaceColor = Color(0xFFF5F5F5)
private val DarkBorderColor = Color(0xFF3A3A3A)
private val LightBorderColor = Color(0xFFE8E8E8)
private val AccentBlueColor = Color(0xFF2196F3)

// Bullet symbols for list items
private val ListBullets = listOf("\u2022", "\u25e6", "\u25aa", "\u25b8", "\u25b9", "\u00b7")

/**
 * Renders markdown text as native Compose components.
 *
 * @param text Markdown content
 * @param modifier Modifier
 * @param textColor Text color override
 * @param fontSize Base font size in sp
 * @param context Context handed to the renderers; defaults to the local context
 * @param onCheckboxClick Callback for checkbox clicks
 */
@Composable
fun RenderMarkdown(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Unspecified,
    fontSize: Int = 14,
    context: Context? = null,
    onCheckboxClick: BooleanCallback? = null
) {
    // The theme colors are read during composition and passed down to every renderer call.
    val colors = AppTheme.ThemeHolder.current

    // Create parser with extensions
    val parser = remember {
        // remember has no keys, so one parser instance lives across recompositions. Because the
        // parser is also a produceState key, a new instance on every recomposition would relaunch
        // parsing each time.
        Parser.builder()
            .extensions(
                listOf(
                    TablesExtension.create(),
                    TaskListItemsExtension.create(),
                    StrikethroughExtension.create(),
                    AutolinkExtension.create()
                )
            )
            .build()
    }

    // Parse markdown off main thread
    val document by produceState<Node?>(null, text, parser) {
        // produceState relaunches only when text or parser changes. Its state is not reset on a
        // relaunch, so the previously parsed document stays visible until the new parse completes.
        value = withContext(Dispatchers.Default) {
            // A parser exception yields null, which makes the Column show the unparsed text
            // instead.
            try {
                parser.parse(text)
            } catch (_: Exception) {
                null
            }
        }
    }

    val localContext = LocalContext.current
    // An explicit context argument takes precedence over the composition's local context.
    val effectiveContext = context ?: localContext

    // Render parsed AST as Compose
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The !! below is required because a delegated property cannot be smart-cast after the
        // null check.
        if (document != null) {
            renderChildren(
                document!!,
                colors,
                textColor,
                fontSize,
                effectiveContext,
                onImageClick = onCheckboxClick
            )
        } else {
            // Plain text while the document is not parsed (yet)
            Text(
                text = text,
                color = textColor,
                fontSize = fontSize.sp
            )
        }
    }
}

/**
 * Renders short text without markdown markers directly; everything else goes through [RenderMarkdown].
 */
@Composable
fun RenderSimpleText(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Unspecified,
    onLinkClick: BooleanCallback? = null
) {
    val colors = AppTheme.ThemeHolder.current
    // Only the plain path substitutes the theme text color. The markdown path receives the
    // original, possibly unspecified, textColor.
    val effectiveTextColor = if (textColor == Color.Unspecified) colors.text else textColor

    // Text with markdown markers is rendered as markdown
    val hasMarkdown = text.contains("**") ||
            text.contains("`") ||
            text.contains("[") ||
            text.contains('#') ||
            text.contains('$')

    // Both conditions are needed for the plain path. A 250-character text without markers still
    // goes to RenderMarkdown.
    if (text.length < 200 && !hasMarkdown) {
        Text(
            text = text,
            color = effectiveTextColor,
            fontSize = 13.sp,
            modifier = modifier
        )
    } else {
        // Size 13 keeps markdown output at the same size as the 13.sp plain branch.
        RenderMarkdown(
            text = text,
            modifier = modifier,
            textColor = textColor,
            fontSize = 13,
            onCheckboxClick = onLinkClick
        )
    }
}

/**
 * Appends the inline children of [node] with their markdown styles.
 */
fun AnnotatedString.Builder.appendInlineNodes(
    node: Node,
    colors: ThemeColors,
    textColor: Color,
    fontSize: Int
) {
    // Walks the direct children through firstChild/next links. Deeper levels are handled by the
    // recursive calls.
    var child = node.firstChild
    while (child != null) {
        // A val copy lets the when branches smart-cast, which the mutable child variable does not
        // allow.
        val current: Node = child
        when (current) {
            is TextNode -> append(current.literal)
            is Code -> withStyle(
                SpanStyle(
                    color = textColor,
                    fontFamily = FontFamily.Monospace,
                    background = colors.codeBackground
                )
            ) {
                // Padding with spaces widens the code background past the glyphs, so `x` becomes "
                // x ".
                append(" " + current.literal + " ")
            }
            is Emphasis -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                // Styles nest through recursion, so a run inside both emphasis and strong emphasis
                // ends up italic and bold.
                appendInlineNodes(current, colors, textColor, fontSize)
            }
            is StrongEmphasis -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                appendInlineNodes(current, colors, textColor, fontSize)
            }
            is Link -> {
                // The "link" annotation carries the destination for click handling
                pushStringAnnotation("link", current.destination!!)
                withStyle(
                    SpanStyle(
                        color = colors.link,
                        textDecoration = TextDecoration.Underline
                    )
                ) {
                    appendInlineNodes(current, colors, textColor, fontSize)
                }
                // Closes the link annotation. withStyle already popped its own style.
                pop()
            }
            is Strikethrough -> withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                appendInlineNodes(current, colors, textColor, fontSize)
            }
            is SoftLineBreak -> append(" ")
            is HardLineBreak -> append("\n")
            else -> appendInlineNodes(current, colors, textColor, fontSize)
        }
        child = current.next
    }
}
