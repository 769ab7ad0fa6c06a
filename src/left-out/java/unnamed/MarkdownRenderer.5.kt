package unnamed

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.io.File
import org.commonmark.node.BulletList
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.Image
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph

object MarkdownRenderer {

    // Copy action of a fenced code block
    private fun copyCodeToClipboard(clipboardManager: ClipboardManager, codeContent: String, copiedState: MutableState<Boolean>) {
        clipboardManager.setText(AnnotatedString(codeContent))
        // Only this function sets the flag; clearing it is left to the caller.
        copiedState.value = true
    }

    private fun expandCodeBlock(showExpanded: MutableState<Boolean>) {
        showExpanded.value = true
    }

    private fun collapseCodeBlock(showExpanded: MutableState<Boolean>) {
        showExpanded.value = false
    }

    @Composable
    private fun renderHeading(scope: ColumnScope, heading: Heading, colors: ThemeColors, baseColor: Color, fontSize: Int, context: Context? = null, onImageClick: ((String) -> Unit)? = null) {
        val textColor = baseColor
        val headingText = HeadingTextExtractor.extract(heading)

        // With fontSize 14, level 1 gets 20 and level 6 gets 12; any other level keeps the base
        // size.
        val size = when (heading.level) {
            1 -> fontSize + 6
            2 -> fontSize + 4
            3 -> fontSize + 2
            4 -> fontSize
            5 -> fontSize - 1
            6 -> fontSize - 2
            else -> fontSize
        }

        // Color.Unspecified means no override was given, so the theme text color applies.
        val color = if (textColor != Color.Unspecified) textColor else colors.text
        MarkdownText(
            text = headingText,
            size = size,
            color = color,
            colors = colors,
            onLinkClick = { handleLinkClick(it, context) }
        )
    }

    @Composable
    private fun renderImage(scope: ColumnScope, image: Image, colors: ThemeColors, baseColor: Color, fontSize: Int, context: Context?, onImageClick: ((String) -> Unit)?) {
        val url = image.destination
        // The caption comes from the image title, not its alt text; a missing title yields an
        // empty caption.
        val alt = image.title ?: ""

        val ctx = LocalContext.current
        val resolvedContext = context ?: ctx
        // The cache lookup runs once per url across recompositions, but existence is rechecked on
        // every recomposition.
        val cachedFile: File? = remember(url) { ImageFileCache.find(url) }
        val isCached = cachedFile != null && cachedFile.exists()
        val imageData: Any = when {
            // The cached file is used only while it still exists on disk; otherwise the URL is
            // handed to Coil unchanged, whether remote or not. The non-null assertion holds
            // because isCached implies cachedFile is non-null.
            isCached -> cachedFile!!
            url.startsWith("http://") || url.startsWith("https://") -> url
            else -> url
        }

        val request = ImageRequest.Builder(resolvedContext)
            .data(imageData)
            .crossfade(true)
            .build()

        with(scope) {
            AsyncImage(
                model = request,
                contentDescription = alt.ifEmpty { "image" },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 80.dp, max = 240.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .then(
                        // Only locally cached images can be opened
                        if (isCached && onImageClick != null) {
                            Modifier.clickable { onImageClick(cachedFile!!.absolutePath) }
                        } else Modifier
                    ),
                contentScale = ContentScale.Fit
            )

            // Empty captions and the literal "image" are not drawn, so the accessibility fallback
            // never appears as visible text.
            if (alt.isNotEmpty() && alt != "image") {
                Text(
                    text = alt,
                    modifier = Modifier.padding(start = 4.dp, top = 2.dp),
                    color = if (baseColor != Color.Unspecified) baseColor.copy(alpha = 0.7f) else colors.textSecondary,
                    fontSize = (fontSize - 2).sp
                )
            }
        }
    }

    @Composable
    private fun renderListItem(scope: ColumnScope, item: ListItem, marker: String, colors: ThemeColors, baseColor: Color, fontSize: Int, context: Context?, depth: Int = 0, onImageClick: ((String) -> Unit)? = null) {
        val textColor = if (baseColor == Color.Unspecified) colors.text else baseColor
        // Each nesting level adds 16dp, so depth 2 is indented 32dp.
        val indent = (depth * 16).dp
        var child: Node? = item.firstChild
        // The marker is shown only before the first rendered child
        var isFirst = true
        while (child != null) {
            when (child) {
                is BulletList -> renderBulletList(scope, child, colors, baseColor, fontSize, context, depth + 1, onImageClick)
                is OrderedList -> renderOrderedListItems(scope, child, colors, baseColor, fontSize, context, depth + 1, onImageClick)
                is Paragraph -> {
                    // An image-only paragraph is drawn without a marker yet still clears isFirst,
                    // so text after it gets the padded prefix instead of the marker.
                    if (isImageOnlyParagraph(child)) {
                        if (isFirst) {
                            isFirst = false
                        }
                        val image = child.firstChild as? Image
                        if (image != null) {
                            renderImage(scope, image, colors, baseColor, fontSize, context, onImageClick)
                        }
                    } else {
                        val content = buildAnnotatedString(child, colors, textColor, fontSize)
                        val text = AnnotatedString.Builder().apply {
                            if (isFirst) {
                                append("$marker ")
                            } else {
                                // Continuation lines are aligned past the marker
                                append(" ".repeat(marker.length + 1))
                            }
                            append(content)
                        }.toAnnotatedString()
                        Row(modifier = Modifier.padding(start = indent)) {
                            ClickableText(
                                text = text,
                                style = TextStyle(color = textColor, fontSize = fontSize.sp),
                                onClick = { offset -> handleAnnotatedTextClick(text, context, offset) }
                            )
                        }
                        isFirst = false
                    }
                }
                else -> {
                    // Childless nodes are skipped, except fenced code blocks, whose content is not
                    // held in child nodes.
                    if (child.firstChild != null || child is FencedCodeBlock) {
                        if (isFirst) {
                            // For non-paragraph blocks the marker is a separate row above the
                            // block, not inline with it.
                            Row(modifier = Modifier.padding(start = indent)) {
                                Text(
                                    text = "$marker ",
                                    color = textColor,
                                    fontSize = fontSize.sp
                                )
                            }
                            isFirst = false
                        }
                        // Nested lists and blocks are rendered one depth deeper than this item.
                        renderBlock(scope, child, colors, baseColor, fontSize, context, depth + 1, onImageClick)
                    }
                }
            }
            child = child.next
        }
    }

}
