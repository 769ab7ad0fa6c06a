/*
 * Lays out a table of commonmark nodes in Compose: header rows are drawn in bold on
 * headerBackground, then body rows in alternating even and odd colors. Every cell is a fixed-width
 * padded box whose width comes from columnWidths by cell position, and its nodes are drawn by
 * MarkdownRenderer.MarkdownText. Cells are separated by 1dp vertical dividers and body rows by
 * 0.5dp horizontal dividers. Link taps in any cell go through handleLinkClick with the stored
 * Context.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.commonmark.node.Node

/**
 * Each row is a list of cells and each cell is a list of nodes. Widths are dp values held as plain
 * floats. Because columnWidths is read by cell index, no row may have more cells than columnWidths
 * has entries.
 */
class MarkdownTableContent(
    private val tableWidth: Float,
    private val headerRows: List<List<List<Node>>>,
    private val bodyRows: List<List<List<Node>>>,
    private val headerBackground: Color,
    private val columnWidths: FloatArray,
    private val dividerColor: Color,
    private val textLevel: Int,
    private val headerTextColor: Color,
    private val themeColors: ThemeColors,
    private val context: Context,
    private val evenRowColor: Color,
    private val oddRowColor: Color,
    private val bodyTextColor: Color
) {
    /**
     * The caller must pass the scope of an enclosing BoxWithConstraints, so that maxWidth is the
     * width the parent actually offers.
     */
    @Composable
    fun composeTable(boxScope: BoxWithConstraintsScope) {
        // Scroll horizontally only when the table is wider than the available space
        val tableModifier = if (tableWidth.dp > boxScope.maxWidth) {
            // This is remembered only in the too-wide branch, so the scroll offset survives
            // recomposition while the table overflows. For example, a tableWidth of 480 in a 360dp
            // box scrolls, while in a 600dp box it fills the width instead.
            val scrollState = rememberScrollState()
            // The explicit width fixes how wide the scrolled content is, so the scroll range
            // becomes tableWidth minus the viewport width.
            Modifier
                .horizontalScroll(scrollState)
                .width(tableWidth.dp)
        } else {
            // When the table fits, rows stretch to the full width and cells stay left-aligned, so
            // any slack falls after the last column.
            Modifier.fillMaxWidth()
        }

        Column(
            modifier = tableModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header rows
            headerRows.forEach { headerRow ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(headerBackground),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Header cells read the same columnWidths entries as body cells, which keeps
                    // the columns aligned across both sections.
                    headerRow.forEachIndexed { cellIdx, cell ->
                        Box(
                            modifier = Modifier
                                .width(columnWidths[cellIdx].dp)
                                .padding(horizontal = 6.dp, vertical = 4.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            MarkdownRenderer.MarkdownText(
                                nodes = cell,
                                textLevel = textLevel,
                                textColor = headerTextColor,
                                themeColors = themeColors,
                                onLinkClick = { url -> openLinkWithContext(context, url) },
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // A divider follows every cell except the last, so a row of three cells
                        // gets two dividers.
                        if (cellIdx < headerRow.size - 1) {
                            Box(
                                modifier = Modifier
                                    .width(1.dp)
                                    .fillMaxHeight()
                                    .background(dividerColor)
                            )
                        }
                    }
                }
            }

            // Body rows
            bodyRows.forEachIndexed { rowIdx, bodyRow ->
                val rowBg = if (rowIdx % 2 == 0) evenRowColor else oddRowColor

                // rowIdx counts body rows only, so the first body row always gets evenRowColor no
                // matter how many header rows come before it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(rowBg),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    bodyRow.forEachIndexed { cellIdx, cell ->
                        Box(
                            modifier = Modifier
                                .width(columnWidths[cellIdx].dp)
                                .padding(horizontal = 6.dp, vertical = 4.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // Body cells keep the default font weight, unlike the bold header
                            // cells.
                            MarkdownRenderer.MarkdownText(
                                nodes = cell,
                                textLevel = textLevel,
                                textColor = bodyTextColor,
                                themeColors = themeColors,
                                onLinkClick = { url -> openLinkWithContextAlt(context, url) }
                            )
                        }
                        if (cellIdx < bodyRow.size - 1) {
                            Box(
                                modifier = Modifier
                                    .width(1.dp)
                                    .fillMaxHeight()
                                    .background(dividerColor)
                            )
                        }
                    }
                }

                // Horizontal divider
                if (rowIdx < bodyRows.size - 1) {
                    // Dividers are drawn only between body rows, with none after the last row and
                    // none between the header and the body.
                    Divider(
                        modifier = Modifier.fillMaxWidth(),
                        color = dividerColor,
                        thickness = 0.5.dp
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Header links use this helper and body links use the next one. Both forward to
         * handleLinkClick with the url first and the context second.
         */
        private fun openLinkWithContext(context: Context, url: String) {
            handleLinkClick(url, context)
        }

        private fun openLinkWithContextAlt(context: Context, url: String) {
            handleLinkClick(url, context)
        }
    }
}
