package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.OpenInFull
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.commonmark.node.FencedCodeBlock

object MarkdownRenderer {

    val LinkColor = Color(0xFFE8E8E8)
    
    // Code block: header with language label and copy/expand controls, the scrollable
    // body text, and an expanded view in a bottom sheet.
    @Composable
    fun ColumnScope.renderCodeBlock(
        block: FencedCodeBlock,
        theme: ThemeColors,
        spare: Long,
        fontSize: Int
    ) {
        val codeBlockBg = theme.codeBlockBackground()
        // Text and label colours follow the theme's dark flag, while both backgrounds come from
        // the theme itself.
        val codeBlockText = if (theme.isDark()) Color(0xFFD4D4D4) else Color(0xFF333333)
        val labelColor = if (theme.isDark()) Color(0xFF9CDCFE) else Color(0xFF6A9955)
        // A missing or blank info string becomes null, so the header shows "code" instead of an
        // empty label.
        val language = block.info?.trim()?.takeIf { it.isNotEmpty() }
        // Trailing whitespace is trimmed, including the final line break of the fenced literal.
        // The shown text and every copy therefore end at the last visible character.
        val codeContent = block.literal.trimEnd()
        
        val clipboardManager = LocalClipboardManager.current
        // Both flags are remembered per call site. They survive recomposition but start out false
        // again when this block leaves composition.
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
                
                // Horizontal scrolling keeps long lines intact in the inline view. The expanded
                // sheet scrolls vertically instead, so its lines wrap to the sheet width.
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
        
        // The effect restarts whenever copied changes. Once it turns true, it waits 1.5 s and then
        // resets it, so the Check icon goes back to ContentCopy. Setting it true again while it is
        // already true leaves the key unchanged and does not restart the wait.
        LaunchedEffect(copied.value) {
            if (copied.value) {
                delay(1500)
                copied.value = false
            }
        }
        
        // The sheet exists only while showExpanded is true. Dismissing it goes through
        // collapseCodeBlock.
        if (showExpanded.value) {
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
                        
                        // This copy writes to the clipboard directly and never sets copied, so the
                        // icon here always stays ContentCopy.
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
}
