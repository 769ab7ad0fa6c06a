/*
 * Renders commonmark block nodes as Compose content inside a ColumnScope. renderBlock picks a
 * renderer by node type and passes down the theme colors, an optional override color, the font
 * size given as style, the Context, the list nesting depth and an optional click callback.
 * Paragraphs holding only an image are drawn as images. Other paragraphs and HTML blocks become
 * linkified text, and their link taps go to handleLinkClick. Ordered lists number their items
 * starting from the list's start marker.
 */
package unnamed

import unnamed.MarkdownRenderer.renderCodeBlock
import unnamed.MarkdownRenderer.renderHeading
import unnamed.MarkdownRenderer.renderImage
import unnamed.MarkdownRenderer.renderListItem
import unnamed.MarkdownRenderer.renderTable

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.Image
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.ThematicBreak

private fun handleAnnotatedClick(
    annotated: AnnotatedString,
    context: Context,
    index: Int
) {
    handleAnnotationClick(annotated, index, context)
}

@Composable
internal fun renderBlock(
    scope: ColumnScope,
    node: Node,
    colors: ThemeColors,
    color: Color,
    style: Int,
    context: Context,
    depth: Int = 0,
    onClick: ((String) -> Unit)? = null
) {
    // Any node type not matched here goes to the else branch, which recurses into its children if
    // it has any.
    when (node) {
        is Heading -> renderHeading(scope, node, colors, color, style, context, onClick)
        is Paragraph -> renderParagraph(scope, node, colors, color, style, context, onClick)
        is BulletList -> scope.renderBulletList(node, colors, color, style, context, depth, onClick)
        is OrderedList -> renderOrderedListItems(scope, node, colors, color, style, context, depth, onClick)
        is FencedCodeBlock -> with(MarkdownRenderer) { scope.renderCodeBlock(node, colors, color, style) }
        is BlockQuote -> scope.renderBlockQuote(node, colors, color, style, context, onImageClick = onClick)
        is ThematicBreak -> scope.renderThematicBreak(colors)
        is TableBlock -> renderTable(scope, node, colors, color, style, context)
        is Image -> renderImage(scope, node, colors, color, style, context, onClick)
        is HtmlBlock -> {
            // The raw HTML literal is shown as text, not interpreted. A block that is blank after
            // trimming renders nothing.
            val text = node.literal.trim()
            if (text.isNotEmpty()) {
                // Color.Unspecified means the caller gave no override, so the theme's primary text
                // color is used instead.
                val textColor = if (color != Color.Unspecified) {
                    color
                } else {
                    colors.textPrimary
                }
                MarkdownText.LinkifiedText(
                    text = HeadingTextExtractor.annotateText(text),
                    fontSize = style,
                    color = textColor,
                    colors = colors,
                    onLinkClick = { url -> openLink2(context, url) }
                )
            }
        }
        else -> {
            // Childless nodes of unmatched types produce no output.
            if (node.firstChild != null)
                scope.renderChildren(node, colors, color, style, context, depth, onClick)
        }
    }
}

private fun openLink2(
    context: Context,
    url: String
) {
    handleLinkClick(url, context)
}

@Composable
internal fun renderOrderedListItems(
    scope: ColumnScope,
    list: OrderedList,
    colors: ThemeColors,
    color: Color,
    style: Int,
    context: Context,
    depth: Int = 0,
    onClick: ((String) -> Unit)? = null
) {
    // A null start marker falls back to 1. For example, a list written from "3." with three items
    // renders the labels 3., 4. and 5.
    var number = list.markerStartNumber ?: 1
    var child = list.firstChild

    while (child != null) {
        // Children that are not ListItem are skipped and do not advance the number.
        if (child is ListItem) {
            renderListItem(scope, child, "$number.", colors, color, style, context, depth, onClick)
            number++
        }
        child = child.next
    }
}

@Composable
private fun renderParagraph(
    scope: ColumnScope,
    paragraph: Paragraph,
    colors: ThemeColors,
    color: Color,
    style: Int,
    context: Context,
    onClick: ((String) -> Unit)? = null
) {
    if (isImageOnlyParagraph(paragraph)) {
        // If the first child is not an Image, the paragraph renders nothing rather than falling
        // through to text.
        val image = paragraph.firstChild as? Image ?: return
        renderImage(scope, image, colors, color, style, context, onClick)
        return
    }

    val textColor = if (color != Color.Unspecified) {
        color
    } else {
        colors.textPrimary
    }

    // Link taps here go to openUrl. onClick is only used for image-only paragraphs.
    MarkdownText.LinkifiedText(
        text = HeadingTextExtractor.annotateNode(paragraph),
        fontSize = style,
        color = textColor,
        colors = colors,
        onLinkClick = { url -> openUrl(context, url) }
    )
}

internal fun openUrl(
    context: Context,
    url: String
) {
    handleLinkClick(url, context)
}
