/*
 * Turns commonmark nodes into Compose UI: GFM tables, fenced code blocks, headings, images and
 * list items, each drawn into a ColumnScope the caller supplies. The table and list renderers walk
 * a node's children through firstChild/next loops. They pass inline content to MarkdownText or to
 * an annotated string. List items recurse into bullet, ordered and generic block renderers with
 * the depth raised by one. Tables and code blocks each keep a remembered expanded flag that opens
 * a ModalBottomSheet with a larger view, and code blocks also keep a copied flag that a
 * LaunchedEffect clears after a delay. Table column widths come from estimateWidth's
 * character-count guess, not from text measurement.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.OpenInFull
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.io.File
import kotlinx.coroutines.delay
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.node.BulletList
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.Image
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph

/**
 * Holder of composable renderers; it keeps no state of its own, so per-view state such as expanded
 * or copied flags lives in remember blocks inside each call.
 */
object MarkdownRenderer {
    /** A table cell's tokens drawn as markdown text. */
    @Composable
    fun MarkdownText(
        nodes: List<Node>,
        textLevel: Int,
        textColor: Color,
        themeColors: ThemeColors,
        onLinkClick: (String) -> Unit,
        fontWeight: FontWeight? = null
    ) = unnamed.MarkdownText(nodes, textLevel, textColor, themeColors, onLinkClick, fontWeight)

    val DarkGrayColor = Color(0xFF1E1E1E)
    val MidGrayColor = Color(0xFF3A3A3A)
    val LightGrayColor = Color(0xFFE8E8E8)
    val BlueAccentColor = Color(0xFF2196F3)
    val BulletSymbols = listOf("•", "◦", "▪", "▸", "▹", "·")

    /**
     * Draws a GFM table as a titled card with an expand icon, header rows in bold on the header
     * background, and striped body rows. Cell tokens are gathered first so that column widths can
     * be estimated over every row before anything is drawn.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun renderTable(
        scope: ColumnScope,
        node: TableBlock,
        theme: ThemeColors,
        baseColor: Color,
        fontSize: Int,
        context: Context,
    ) {
        // An unspecified base color means the caller set no override, so the theme's default text
        // color is used for body cells.
        val textColor = if (baseColor != Color.Unspecified) baseColor else theme.defaultTextColor()

        val headerBg = theme.headerBackground()
        val headerText = if (theme.isDark()) Color.White else Color(0xFF333333)
        val stripeBg = if (theme.isDark()) theme.stripeColor() else Color(0xFFF5F5F5)
        val rowBg = if (theme.isDark()) Color(0xFF1F1F1F) else Color.White
        val lineColor = if (theme.isDark()) Color(0xFF404040) else Color(0xFFD0D0D0)

        // Each row is a list of cells and each cell is the token list taken from its TableCell.
        // columnCount ends up as the length of the longest row in the head or the body.
        val headerRows = mutableListOf<List<List<Node>>>()
        val bodyRows = mutableListOf<List<List<Node>>>()
        var columnCount = 0
        var child = node.firstChild
        while (child != null) {
            // Only TableHead and TableBody children are read; any other child of the block is
            // stepped over by the outer loop.
            when (child) {
                is TableHead -> {
                    var headChild = child.firstChild
                    while (headChild != null) {
                        // Non-row children of the head are skipped, and non-cell children of a row
                        // are skipped in the loop below, so a row's size counts TableCell nodes
                        // only.
                        if (headChild is TableRow) {
                            val row = mutableListOf<List<Node>>()
                            var cellNode = headChild.firstChild
                            while (cellNode != null) {
                                if (cellNode is TableCell) {
                                    row += HeadingTextExtractor.extractText(cellNode)
                                }
                                cellNode = cellNode.next
                            }
                            headerRows += row
                            columnCount = maxOf(columnCount, row.size)
                        }
                        headChild = headChild.next
                    }
                }

                is TableBody -> {
                    var bodyChild = child.firstChild
                    while (bodyChild != null) {
                        if (bodyChild is TableRow) {
                            val row = mutableListOf<List<Node>>()
                            var cellNode = bodyChild.firstChild
                            while (cellNode != null) {
                                if (cellNode is TableCell) {
                                    row += HeadingTextExtractor.extractText(cellNode)
                                }
                                cellNode = cellNode.next
                            }
                            bodyRows += row
                            columnCount = maxOf(columnCount, row.size)
                        }
                        bodyChild = bodyChild.next
                    }
                }
            }
            child = child.next
        }
        // A table with no cells in any row draws nothing at all, not even the header bar.
        if (columnCount == 0) return

        // Remembered flag that opens the bottom sheet; the expand icon sets it and dismissing the
        // sheet clears it.
        var showExpanded by remember { mutableStateOf(false) }
        fun onLinkClick(url: String) = openUrl(context, url)

        BoxWithConstraints(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp)),
        ) {
            // A single column may use at most two thirds of the available width, as read from
            // maxWidth in dp. With 360 available, no column goes past 240.
            val maxColPx = maxWidth.value * 2f / 3f

            // Every column starts at 1 and only grows, so each column ends at the widest estimate
            // among its cells, clamped. For example, at font size 14, cells "abc" and "abcdef"
            // estimate to 41.4 and 70.8, and that column becomes 70.8.
            val colWidths = FloatArray(columnCount) { 1f }
            (headerRows + bodyRows).forEach { row ->
                row.forEachIndexed { c, cell ->
                    if (c < columnCount) {
                        val est = estimateWidth(fontSize, cell)
                        val clamped = est.coerceIn(1f, maxColPx)
                        colWidths[c] = maxOf(colWidths[c], clamped)
                    }
                }
            }

            // The summed widths decide the layout mode: three columns of 150 make 450, which is
            // more than a 360-wide box, so the table becomes horizontally scrollable.
            val tableWidthPx = colWidths.sum()
            val hasHorizontalOverflow = tableWidthPx > maxWidth.value

            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(lineColor),
            ) {
                // Title bar of the card, shown above the table, with a "Table" label and the
                // expand icon that opens the bottom sheet.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(lineColor)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Table",
                        color = theme.textColor(),
                        fontSize = (fontSize - 2).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Icon(
                        imageVector = Icons.Outlined.OpenInFull,
                        contentDescription = "Expand",
                        modifier =
                            Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .clickable { showExpanded = true }
                                .size(18.dp)
                                .padding(4.dp),
                        tint = theme.textColor(),
                    )
                }
                // On overflow the inner column scrolls sideways and is pinned to the summed width,
                // so rows keep their estimated widths instead of being squeezed. Otherwise it
                // fills the card and the cells still use their estimated widths.
                Column(
                    modifier =
                        if (hasHorizontalOverflow) {
                            Modifier
                                .horizontalScroll(rememberScrollState())
                                .width(tableWidthPx.dp)
                        } else {
                            Modifier.fillMaxWidth()
                        },
                ) {
                    // Header cells use the same colWidths as body cells, so columns line up across
                    // the head and the body.
                    headerRows.forEach { row ->
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .background(headerBg),
                        ) {
                            row.forEachIndexed { i, cell ->
                                Box(
                                    modifier =
                                        Modifier
                                            .width(colWidths[i].dp)
                                            .padding(horizontal = 6.dp, vertical = 4.dp),
                                    contentAlignment = Alignment.CenterStart,
                                ) {
                                    MarkdownText(
                                        cell,
                                        fontSize,
                                        headerText,
                                        theme,
                                        { url -> onLinkClick(url) },
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                                // A 1dp vertical line separates neighbouring cells but is not
                                // drawn after the last cell of the row.
                                if (i < row.size - 1) {
                                    Box(
                                        modifier =
                                            Modifier
                                                .width(1.dp)
                                                .fillMaxHeight()
                                                .background(lineColor),
                                    )
                                }
                            }
                            // Rows shorter than columnCount get one 1dp empty box per missing
                            // cell; with 4 columns and a 2-cell row, two boxes are added. The
                            // count is never negative because columnCount is the maximum row size.
                            repeat(columnCount - row.size) {
                                Box(modifier = Modifier.width(1.dp))
                            }
                        }
                    }
                    // Body rows alternate backgrounds starting with the stripe color, so the
                    // first, third and later odd-numbered rows are striped.
                    bodyRows.forEachIndexed { rowIndex, row ->
                        val bg = if (rowIndex % 2 == 0) stripeBg else rowBg
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .background(bg),
                        ) {
                            row.forEachIndexed { i, cell ->
                                Box(
                                    modifier =
                                        Modifier
                                            .width(colWidths[i].dp)
                                            .padding(horizontal = 6.dp, vertical = 4.dp),
                                    contentAlignment = Alignment.CenterStart,
                                ) {
                                    MarkdownText(
                                        cell,
                                        fontSize,
                                        textColor,
                                        theme,
                                        { url -> onLinkClick(url) },
                                    )
                                }
                                if (i < row.size - 1) {
                                    Box(
                                        modifier =
                                            Modifier
                                                .width(1.dp)
                                                .fillMaxHeight()
                                                .background(lineColor),
                                    )
                                }
                            }
                            repeat(columnCount - row.size) {
                                Box(modifier = Modifier.width(1.dp))
                            }
                        }
                        // The thin horizontal divider goes only between body rows, not after the
                        // last one.
                        if (rowIndex < bodyRows.size - 1) {
                            Divider(
                                modifier = Modifier.fillMaxWidth(),
                                thickness = 0.5.dp,
                                color = lineColor,
                            )
                        }
                    }
                }
            }
        }

        if (showExpanded) {

            // Expanded view in a bottom sheet; it scrolls vertically, and the same rows and colors
            // are drawn at widths computed again inside the sheet.
            ModalBottomSheet(onDismissRequest = { showExpanded = false }) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .verticalScroll(rememberScrollState()),
                ) {
                    // Same width estimate as the inline table, but each column is capped at a
                    // fixed 320 instead of two thirds of the card width.
                    val colWidths = FloatArray(columnCount) { 1f }
                    (headerRows + bodyRows).forEach { row ->
                        row.forEachIndexed { c, cell ->
                            if (c < columnCount) {
                                val est = estimateWidth(fontSize, cell)
                                val clamped = est.coerceIn(1f, 320f)
                                colWidths[c] = maxOf(colWidths[c], clamped)
                            }
                        }
                    }

                    val w = colWidths.sum()
                    BoxWithConstraints(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(lineColor),
                    ) {
                        // The rows, the widths and their total, and the colors are handed to
                        // MarkdownTableContent, and composeTable draws them into this box's scope.
                        MarkdownTableContent(
                            w,
                            headerRows,
                            bodyRows,
                            headerBg,
                            colWidths,
                            lineColor,
                            fontSize,
                            headerText,
                            theme,
                            context,
                            stripeBg,
                            rowBg,
                            textColor,
                        ).composeTable(this)
                    }
                }
            }
        }
    }

    // Rough cell width: wide (CJK and above) characters count more than narrow ones.
    internal fun estimateWidth(
        fontSize: Int,
        tokens: List<Node>,
    ): Float {
        // The cell's tokens are joined into one string, and each character adds a share of the
        // font size: 1.2 times it for code points above 0x2E80 and 0.7 times it otherwise. At size
        // 14, "abc" gives 3 × 9.8 = 29.4, plus 12 = 41.4.
        val s = HeadingTextExtractor.joinTokens(tokens)
        var width = 0f
        for (ch in s) {
            width +=
                fontSize *
                if (ch.code > 0x2E80) {
                    1.2f
                } else {
                    0.7f
                }
        }
        // The fixed 12 leaves room for the cell's horizontal padding, so an empty cell still
        // estimates to 12.
        width += 12f
        return width
    }

    // ---- code blocks ----


    val LinkColor = Color(0xFFE8E8E8)
    
    // Code block: header with language label and copy/expand controls, the scrollable
    // body text, and an expanded view in a bottom sheet.
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    fun ColumnScope.renderCodeBlock(
        block: FencedCodeBlock,
        theme: ThemeColors,
        spare: Color,
        fontSize: Int
    ) {
        // Code text and label colors are fixed per light or dark theme; only the two backgrounds
        // come from ThemeColors.
        val codeBlockBg = theme.codeBlockBackground()
        val codeBlockText = if (theme.isDark()) Color(0xFFD4D4D4) else Color(0xFF333333)
        val labelColor = if (theme.isDark()) Color(0xFF9CDCFE) else Color(0xFF6A9955)
        // A blank or missing info string gives null, so the header label falls back to "code".
        val language = block.info?.trim()?.takeIf { it.isNotEmpty() }
        // Only trailing whitespace is removed, such as the final newline of the fence, so
        // indentation on the first line is kept.
        val codeContent = block.literal.trimEnd()
        
        val clipboardManager = LocalClipboardManager.current
        // Both flags are remembered per composition of this block. copied swaps the copy icon for
        // a check mark, and showExpanded opens the sheet.
        val copied = remember { mutableStateOf(false) }
        val showExpanded = remember { mutableStateOf(false) }
        
        Box(modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(codeBlockBg),
            contentAlignment = Alignment.TopStart) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(theme.codeHeaderBackground())
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = language ?: "code",
                        color = labelColor,
                        fontSize = (fontSize - 2).sp,
                        fontFamily = FontFamily.Monospace
                    )
                    
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Copy button
                        Icon(
                            imageVector = if (copied.value) Icons.Outlined.Check else Icons.Outlined.ContentCopy,
                            contentDescription = "Copy",
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .clickable { copyCodeToClipboard(clipboardManager, codeContent, copied) }
                                .size(18.dp)
                                .padding(4.dp),
                            tint = labelColor
                        )
                        
                        Spacer(Modifier.width(8.dp))
                        
                        // Expand button
                        Icon(
                            imageVector = Icons.Outlined.OpenInFull,
                            contentDescription = "Expand",
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .clickable { expandCodeBlock(showExpanded) }
                                .size(18.dp)
                                .padding(4.dp),
                            tint = labelColor
                        )
                    }
                }
                
                // Long lines scroll sideways instead of wrapping; the inline text is one point
                // smaller than the base size.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(12.dp)) {
                    Text(
                        text = codeContent,
                        color = codeBlockText,
                        fontSize = (fontSize - 1).sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
        
        // Keyed on copied, so setting it true starts a 1.5 second timer that turns it back to
        // false and restores the copy icon. A second tap while the check is showing keeps the key
        // at true and does not restart the timer.
        LaunchedEffect(copied.value) {
            if (copied.value) {
                delay(1500)
                copied.value = false
            }
        }
        
        if (showExpanded.value) {
            // Dismissing the sheet only clears showExpanded; the copied flag and the inline block
            // are not touched.
            ModalBottomSheet(onDismissRequest = { collapseCodeBlock(showExpanded) }) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(theme.codeHeaderBackground())
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = language ?: "code",
                            color = labelColor,
                            fontSize = (fontSize - 2).sp,
                            fontFamily = FontFamily.Monospace
                        )
                        
                        // The sheet's copy icon writes to the clipboard directly and does not set
                        // copied, so its icon stays the same after a tap.
                        Icon(
                            imageVector = Icons.Outlined.ContentCopy,
                            contentDescription = "Copy",
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .clickable { clipboardManager.setText(AnnotatedString(codeContent)) }
                                .padding(4.dp),
                            tint = labelColor
                        )
                    }
                    
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .background(codeBlockBg)
                        .padding(12.dp)) {
                        // Inside the sheet the code uses the full base font size and wraps within
                        // the sheet width, because this box has no horizontal scroll.
                        Text(
                            text = codeContent,
                            color = codeBlockText,
                            fontSize = fontSize.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
    }

    // ---- headings, images, list items ----


    // Copy action of a fenced code block
    internal fun copyCodeToClipboard(clipboardManager: ClipboardManager, codeContent: String, copiedState: MutableState<Boolean>) {
        // The clipboard is written before the flag is set, so the check mark appears only after
        // the text has been handed to the clipboard manager.
        clipboardManager.setText(AnnotatedString(codeContent))
        copiedState.value = true
    }

    /**
     * Setting this state recomposes renderCodeBlock, which then shows the bottom sheet;
     * collapseCodeBlock below reverses it.
     */
    internal fun expandCodeBlock(showExpanded: MutableState<Boolean>) {
        showExpanded.value = true
    }

    internal fun collapseCodeBlock(showExpanded: MutableState<Boolean>) {
        showExpanded.value = false
    }

    /**
     * Sizes a heading by its level around the base font size and draws its text through
     * MarkdownText with link clicks sent to handleLinkClick.
     */
    @Composable
    internal fun renderHeading(scope: ColumnScope, heading: Heading, colors: ThemeColors, baseColor: Color, fontSize: Int, context: Context? = null, onImageClick: ((String) -> Unit)? = null) {
        val textColor = baseColor
        val headingText = HeadingTextExtractor.extract(heading)

        // Levels step down from +6 to −2 around the base size; at base 16, level 1 is 22, level 4
        // is 16 and level 6 is 14. Any other level uses the base size.
        val size = when (heading.level) {
            1 -> fontSize + 6
            2 -> fontSize + 4
            3 -> fontSize + 2
            4 -> fontSize
            5 -> fontSize - 1
            6 -> fontSize - 2
            else -> fontSize
        }

        // As in the table, an unspecified base color falls back to the theme's text color.
        val color = if (textColor != Color.Unspecified) textColor else colors.text
        MarkdownText(
            text = headingText,
            size = size,
            color = color,
            colors = colors,
            onLinkClick = { handleLinkClick(it, context) }
        )
    }

    /**
     * Loads an image through Coil, preferring a locally cached file, and shows an optional caption
     * under it.
     */
    @Composable
    internal fun renderImage(scope: ColumnScope, image: Image, colors: ThemeColors, baseColor: Color, fontSize: Int, context: Context?, onImageClick: ((String) -> Unit)?) {
        val url = image.destination
        // The caption text comes from the image's title field, and an empty string is used when
        // there is none.
        val alt = image.title ?: ""

        val ctx = LocalContext.current
        val resolvedContext = context ?: ctx
        // The cache lookup is remembered per URL, and the file must also still exist on disk to
        // count as cached. The request model is then the File; otherwise it is the URL string.
        val cachedFile: File? = remember(url) { ImageFileCache.find(url) }
        val isCached = cachedFile != null && cachedFile.exists()
        val imageData: Any = when {
            isCached -> cachedFile!!
            url.startsWith("http://") || url.startsWith("https://") -> url
            else -> url
        }

        val request = ImageRequest.Builder(resolvedContext)
            .data(imageData)
            .crossfade(true)
            .build()

        with(scope) {
            // The height is held between 80 and 240 dp with Fit scaling, so tall images are shrunk
            // to fit instead of being cropped.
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
                            // The click passes the cached file's absolute path, which is why the
                            // click is added only when a cached file exists and a callback is
                            // given.
                            Modifier.clickable { onImageClick(cachedFile!!.absolutePath) }
                        } else Modifier
                    ),
                contentScale = ContentScale.Fit
            )

            // The caption is skipped when it is empty or exactly "image", the same text used as
            // the fallback content description.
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

    /**
     * Draws one list item's children in order with a left indent of 16 dp per depth (depth 2 gives
     * 32 dp). Nested lists and other blocks are drawn one level deeper.
     */
    @Composable
    internal fun renderListItem(scope: ColumnScope, item: ListItem, marker: String, colors: ThemeColors, baseColor: Color, fontSize: Int, context: Context?, depth: Int = 0, onImageClick: ((String) -> Unit)? = null) {
        // The context parameter is shadowed here, so a null argument falls back to the
        // composition's LocalContext.
        val context = context ?: LocalContext.current
        val textColor = if (baseColor == Color.Unspecified) colors.text else baseColor
        val indent = (depth * 16).dp
        var child: Node? = item.firstChild
        // The marker is shown only before the first rendered child
        var isFirst = true
        while (child != null) {
            when (child) {
                is BulletList -> scope.renderBulletList(child, colors, baseColor, fontSize, context, depth + 1, onImageClick)
                is OrderedList -> renderOrderedListItems(scope, child, colors, baseColor, fontSize, context, depth + 1, onImageClick)
                is Paragraph -> {
                    // An image-only paragraph is drawn as an image with no marker, and it clears
                    // isFirst, so no marker is drawn for this item after it.
                    if (isImageOnlyParagraph(child)) {
                        if (isFirst) {
                            isFirst = false
                        }
                        val image = child.firstChild as? Image
                        if (image != null) {
                            renderImage(scope, image, colors, baseColor, fontSize, context, onImageClick)
                        }
                    } else {
                        // For text paragraphs the marker and a space are put in front of the
                        // content in the same annotated string, so the marker flows with the first
                        // line and clicks are routed by character offset.
                        val content = buildAnnotatedString(child, colors, textColor, fontSize)
                        val text = AnnotatedString.Builder().apply {
                            if (isFirst) {
                                // With marker "1." the continuation padding is three spaces, the
                                // same width in characters as "1. ".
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
                                onClick = { offset -> handleAnnotationClick(text, offset, context) }
                            )
                        }
                        isFirst = false
                    }
                }
                else -> {
                    // Other blocks are drawn only when they have children or are fenced code
                    // blocks, whose text is in their literal rather than in child nodes. Empty
                    // blocks of other kinds are skipped.
                    if (child.firstChild != null || child is FencedCodeBlock) {
                        if (isFirst) {
                            // Here the marker cannot share a string with the block, so it gets its
                            // own indented Row above the block.
                            Row(modifier = Modifier.padding(start = indent)) {
                                Text(
                                    text = "$marker ",
                                    color = textColor,
                                    fontSize = fontSize.sp
                                )
                            }
                            isFirst = false
                        }
                        renderBlock(scope, child, colors, baseColor, fontSize, context, depth + 1, onImageClick)
                    }
                }
            }
            child = child.next
        }
    }

}


