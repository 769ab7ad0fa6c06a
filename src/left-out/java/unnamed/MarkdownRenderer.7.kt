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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.OpenInFull
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.node.Node

object MarkdownRenderer {
    val DarkGrayColor = Color(0xFF1E1E1E)
    val MidGrayColor = Color(0xFF3A3A3A)
    val LightGrayColor = Color(0xFFE8E8E8)
    val BlueAccentColor = Color(0xFF2196F3)
    val BulletSymbols = listOf("•", "◦", "▪", "▸", "▹", "·")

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
        // Color.Unspecified means no caller colour was given, so body cells use the theme default.
        // Header cells always use headerText.
        val textColor = if (baseColor != Color.Unspecified) baseColor else theme.defaultTextColor()

        val headerBg = theme.headerBackground()
        val headerText = if (theme.isDark()) Color.White else Color(0xFF333333)
        val stripeBg = if (theme.isDark()) theme.stripeColor() else Color(0xFFF5F5F5)
        val rowBg = if (theme.isDark()) Color(0xFF1F1F1F) else Color.White
        val lineColor = if (theme.isDark()) Color(0xFF404040) else Color(0xFFD0D0D0)

        val headerRows = mutableListOf<List<List<Any>>>()
        val bodyRows = mutableListOf<List<List<Any>>>()
        var columnCount = 0
        var child = node.firstChild
        while (child != null) {
            when (child) {
                is TableHead -> {
                    var headChild = child.firstChild
                    while (headChild != null) {
                        if (headChild is TableRow) {
                            val row = mutableListOf<List<Any>>()
                            var cellNode = headChild.firstChild
                            while (cellNode != null) {
                                if (cellNode is TableCell) {
                                    // Each cell is stored as its extracted token list, and that
                                    // list is also what estimateWidth measures.
                                    row += HeadingTextExtractor.extractText(cellNode)
                                }
                                cellNode = cellNode.next
                            }
                            headerRows += row
                            // columnCount is the widest row across head and body. Rows can be
                            // ragged, and shorter rows are padded out when drawn.
                            columnCount = maxOf(columnCount, row.size)
                        }
                        headChild = headChild.next
                    }
                }

                is TableBody -> {
                    var bodyChild = child.firstChild
                    while (bodyChild != null) {
                        if (bodyChild is TableRow) {
                            val row = mutableListOf<List<Any>>()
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
        // A table with no cells draws nothing, neither the header bar nor the sheet.
        if (columnCount == 0) return

        // The remembered flag survives recomposition and decides whether the bottom sheet is
        // shown.
        var showExpanded by remember { mutableStateOf(false) }
        fun onLinkClick(url: String) = openUrl(url, context)

        BoxWithConstraints(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp)),
        ) {
            // maxWidth.value is a dp count, so one column can take at most two thirds of the
            // available width; at 360dp the cap is 240.
            val maxColPx = maxWidth.value * 2f / 3f

            // Every column starts at 1 so a column with no cells still gets a width. Each width
            // then grows to the largest clamped estimate in that column.
            val colWidths = FloatArray(columnCount) { 1f }
            (headerRows + bodyRows).forEach { row ->
                row.forEachIndexed { c, cell ->
                    if (c < columnCount) {
                        val est = estimateWidth(fontSize, cell)
                        // Clamping stops a single long cell from claiming the whole width. The
                        // lower bound of 1 needs maxColPx to be at least 1, so the box must be at
                        // least 1.5dp wide.
                        val clamped = est.coerceIn(1f, maxColPx)
                        colWidths[c] = maxOf(colWidths[c], clamped)
                    }
                }
            }

            val tableWidthPx = colWidths.sum()
            // When the summed widths exceed the box, the table gets a fixed width inside a
            // horizontal scroll. Otherwise it fills the width and the columns keep their estimated
            // widths.
            val hasHorizontalOverflow = tableWidthPx > maxWidth.value

            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(lineColor),
            ) {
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
                    headerRows.forEach { row ->
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .background(headerBg),
                        ) {
                            // colWidths[i] is always in range because no row is longer than
                            // columnCount.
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
                                // The vertical rule goes only between cells, never after the last
                                // cell of a row.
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
                            // A short row gets one 1dp spacer per missing column, not the width of
                            // that column.
                            repeat(columnCount - row.size) {
                                Box(modifier = Modifier.width(1.dp))
                            }
                        }
                    }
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
                        // The divider goes only between body rows. There is none after the last
                        // row and none between header and body.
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

            // Dismissing the sheet clears the flag, which removes the sheet from composition.
            ModalBottomSheet(onDismissRequest = { showExpanded = false }) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .verticalScroll(rememberScrollState()),
                ) {
                    // The sheet works out its widths again with a fixed cap of 320 instead of a
                    // share of the screen, so its columns can differ from the inline table.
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
    private fun estimateWidth(
        fontSize: Int,
        tokens: List<Any>,
    ): Float {
        val s = HeadingTextExtractor.joinTokens(tokens)
        var width = 0f
        // Code points above 0x2E80 count 1.2 × fontSize and all others 0.7 × fontSize. At fontSize
        // 14, "abc" gives 3 × 9.8 = 29.4.
        for (ch in s) {
            width +=
                fontSize *
                if (ch.code > 0x2E80) {
                    1.2f
                } else {
                    0.7f
                }
        }
        // The fixed 12 matches the 6dp horizontal padding on each side of a cell, so "abc" at 14
        // comes to 41.4. An empty cell still comes to 12.
        width += 12f
        return width
    }
}
