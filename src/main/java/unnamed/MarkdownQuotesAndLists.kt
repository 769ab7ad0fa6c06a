/*
 * Renders CommonMark block quotes and bullet lists as Compose UI by walking each node's sibling
 * chain through firstChild and next. renderChildren hands every child to renderBlock, while
 * renderBlockQuote dispatches its own children by node type, recursing for nested quotes and
 * falling back to renderChildren for other container nodes. renderBulletList picks a bullet symbol
 * from the nesting depth and passes each ListItem to renderListItem. A caller-supplied
 * defaultColor overrides the theme's quote color, and onImageClick is threaded down to image and
 * list renders.
 */
package unnamed

import unnamed.MarkdownRenderer.renderCodeBlock
import unnamed.MarkdownRenderer.renderHeading
import unnamed.MarkdownRenderer.renderImage
import unnamed.MarkdownRenderer.renderListItem
import unnamed.MarkdownRenderer.renderTable

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Image
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph

/** Bullet symbols for nested list levels (one per depth) */
val BULLET_SYMBOLS = listOf("•", "◦", "▪", "▸", "▹", "·")

/** Render every child block of the given node */
@Composable
fun ColumnScope.renderChildren(
    node: Node,
    colors: ThemeColors,
    defaultColor: Color,
    defaultSize: Int,
    context: Context,
    listLevel: Int = 0,
    onImageClick: ((String) -> Unit)? = null
) {
    // Visits children in document order; a node without children renders nothing, and listLevel
    // reaches every child unchanged.
    var child = node.firstChild
    while (child != null) {
        renderBlock(this, child, colors, defaultColor, defaultSize, context, listLevel, onImageClick)
        child = child.next
    }
}

/** Render block quote — left accent border + quote text */
@Composable
fun ColumnScope.renderBlockQuote(
    blockQuote: BlockQuote,
    colors: ThemeColors,
    defaultColor: Color,
    defaultSize: Int,
    context: Context,
    onImageClick: ((String) -> Unit)? = null
) {
    val borderColor = colors.quoteBorderColor()
    // Color.Unspecified means the caller gave no color, so the theme's quote text color is used
    // instead.
    val quoteColor = if (defaultColor != Color.Unspecified) defaultColor else colors.quoteTextColor()

    Row(
        // The left accent bar is drawn behind the row, so it spans the row's measured height.
        modifier = Modifier.fillMaxWidth().drawBehind {
            // A corner radius of half the 3dp width gives the bar fully rounded ends.
            drawRoundRect(borderColor, size = Size(3.dp.toPx(), size.height), cornerRadius = CornerRadius(1.5.dp.toPx()))
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Left accent bar
        Spacer(modifier = Modifier.width(3.dp))
        // The first 3dp spacer reserves the strip the bar is drawn into, and this 8dp gap
        // separates bar from text, so quote content starts 11dp from the row's left edge.
        Spacer(modifier = Modifier.width(8.dp))

        // Quote content — render paragraphs, lists, code blocks, images and nested block quotes
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            var quoteChild = blockQuote.firstChild
            while (quoteChild != null) {
                // Nested quotes and images get the original defaultColor rather than quoteColor,
                // so a nested quote resolves its own color again; ordered lists receive
                // onImageClick as their onClick.
                when (quoteChild) {
                    is BulletList -> renderBulletList(quoteChild, colors, quoteColor, defaultSize, context, onImageClick = onImageClick)
                    is OrderedList -> renderOrderedListItems(this, quoteChild, colors, quoteColor, defaultSize, context, onClick = onImageClick)
                    is BlockQuote -> renderBlockQuote(quoteChild, colors, defaultColor, defaultSize, context, onImageClick = onImageClick)
                    is FencedCodeBlock -> renderCodeBlock(quoteChild, colors, quoteColor, defaultSize)
                    is Image -> renderImage(this, quoteChild, colors, defaultColor, defaultSize, context, onImageClick = onImageClick)
                    is Paragraph -> {
                        if (isImageOnlyParagraph(quoteChild)) {
                            // An image-only paragraph is drawn as a block image; if its first
                            // child is not an Image, the paragraph renders nothing at all.
                            val image = quoteChild.firstChild as? Image
                            if (image != null) {
                                renderImage(this, image, colors, defaultColor, defaultSize, context, onImageClick = onImageClick)
                            }
                        } else {
                            // Text paragraphs become an annotated string, and a tap is resolved
                            // against the annotation at the tapped character offset by
                            // handleAnnotationClick.
                            val annotated = buildAnnotatedString(quoteChild, colors, quoteColor, defaultSize)
                            ClickableText(
                                text = annotated,
                                style = TextStyle(color = quoteColor, fontSize = defaultSize.sp),
                                onClick = { offset -> handleAnnotationClick(annotated, offset, context) }
                            )
                        }
                    }
                    else -> {
                        // Any other node type is rendered through renderChildren at list level 0
                        // only when it has children; childless unknown nodes are skipped.
                        if (quoteChild.firstChild != null) {
                            renderChildren(quoteChild, colors, quoteColor, defaultSize, context, onImageClick = onImageClick)
                        }
                    }
                }
                quoteChild = quoteChild.next
            }
        }
    }
}

/** Render the items of a bullet list with the symbol for its nesting level */
@Composable
fun ColumnScope.renderBulletList(
    list: BulletList,
    colors: ThemeColors,
    defaultColor: Color,
    defaultSize: Int,
    context: Context,
    level: Int = 0,
    onImageClick: ((String) -> Unit)? = null
) {
    // Levels beyond the table reuse its last symbol: level 0 gives "•", level 2 gives "▪", and
    // level 7 is clamped to index 5, giving "·".
    val bullet = BULLET_SYMBOLS[level.coerceAtMost(BULLET_SYMBOLS.lastIndex)]
    var item = list.firstChild
    while (item != null) {
        // Children that are not ListItem nodes are skipped, and the current level is passed on to
        // renderListItem with the chosen bullet.
        if (item is ListItem) {
            renderListItem(this, item, bullet, colors, defaultColor, defaultSize, context, level, onImageClick)
        }
        item = item.next
    }
}
