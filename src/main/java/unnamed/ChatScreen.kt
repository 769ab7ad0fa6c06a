/*
 * Builds the chat screen with Compose: a top bar, the message list, rows for pending attachments
 * and an input bar, stacked over an optional solid colour or image taken from the shared settings
 * flow. ChatScreen itself owns only the typed text, the list's scroll position and the
 * voice-gesture state. Messages, the loading flag, attachments and every action come in as
 * parameters and callbacks, so the caller keeps the real state. List rows are produced by
 * ProfileFilesItems. MessageBubble draws one message with its long-press menu and renders replies
 * as Markdown.
 */
package unnamed

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddComment
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Mic
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.runtime.rememberCoroutineScope
import com.fensavio.api.speech.SpeechServiceFactory
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.StateFlow
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.DropdownMenu
import androidx.compose.ui.res.stringResource

/** What the chat screen shows about the agent besides the messages. */
data class ChatUiState(val agentStatus: String = "")

/**
 * The first screen: the message list and the input bar. Send hands the typed instruction to onSend and clears
 * the field; while a turn runs (isLoading) the send button stops it instead. Pending images and files show above
 * the field, each with its remove button.
 */
@Composable
fun ChatScreen(
    chatState: ChatUiState,
    chatItems: List<Any>,
    messages: List<ChatMessage>,
    isLoading: Boolean,
    streamingMessageId: String?,
    onSend: (String) -> Unit,
    onStop: () -> Unit,
    onNewSession: () -> Unit,
    onPickImage: () -> Unit,
    pendingImages: List<Uri>,
    onRemoveImage: (Int) -> Unit,
    pendingFileNames: List<String>,
    pendingFiles: List<Uri>,
    onPickFile: () -> Unit,
    onRemoveFile: (Int) -> Unit,
    debugMode: Boolean,
    modelName: String,
    onModelClick: () -> Unit,
    onShizukuHelp: () -> Unit,
    isServiceActive: Boolean,
    onMenuClick: () -> Unit,
    uploadState: StateFlow<String>? = null,
    isUploading: Boolean = false,
    isDebug: Boolean = false,
    modelNameLabel: String = "",
    onLogoClick: () -> Unit = {},
) {
    val colors = AppTheme.currentTheme()
    val context = LocalContext.current
    // The chat background and panel opacity the background screen sets
    val appSettings by remember { SettingsManager.Companion.getInstance(context) }.settings.collectAsState()
    // rememberSaveable keeps a half-typed instruction across rotation and process recreation,
    // which plain remember would not.
    var input by rememberSaveable { mutableStateOf("") }
    // The LaunchedEffect below and the LazyColumn share this state, which is how the effect can
    // move the list.
    val listState = rememberLazyListState()
    // Follows the newest message, also while one is streaming in.
    LaunchedEffect(messages.size, messages.lastOrNull()?.content?.length) {
        // The keys are the message count and the last message's length, so the effect runs again
        // when a message arrives or the streaming one grows. scrollToItem jumps without animation
        // to index size - 1; with five messages that is index 4.
        if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1)
    }

    // The image is decoded only when the mode or the path changes, not on every recomposition. A
    // null, empty or undecodable path gives no image, because decodeFile returns null when it
    // fails.
    val backgroundImage = remember(appSettings.backgroundMode, appSettings.backgroundImagePath) {
        if (appSettings.backgroundMode == "image") {
            appSettings.backgroundImagePath?.takeIf { it.isNotEmpty() }?.let { BitmapFactory.decodeFile(it) }?.asImageBitmap()
        } else null
    }
    // The solid colour is used only in "solid" mode. Every other mode paints the theme background,
    // which shows through wherever the image's alpha lets it.
    Box(
        modifier = Modifier.fillMaxSize().background(
            if (appSettings.backgroundMode == "solid") Color(appSettings.backgroundColor) else colors.background
        )
    ) {
    if (backgroundImage != null) {
        // Crop fills the whole screen while keeping the aspect ratio. The graphicsLayer alpha
        // fades the image toward the box's background.
        Image(
            bitmap = backgroundImage,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize().graphicsLayer(alpha = appSettings.backgroundImageAlpha)
        )
    }
    // Declared after the image inside the same Box, so the bars and the list draw on top of it.
    Column(modifier = Modifier.fillMaxSize()) {
        // Top bar: drawer menu, name and status, model chip, new session
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onMenuClick) {
                Icon(Icons.Default.Menu, contentDescription = "菜单", tint = colors.iconTint())
            }
            // The whole name-and-status column is the tap target for onLogoClick.
            Column(modifier = Modifier.weight(1f).clickable(onClick = onLogoClick)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("FensaVio", color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(6.dp))
                    // A 7 dp dot, in the success colour while isServiceActive and in the muted
                    // colour otherwise.
                    Box(Modifier.size(7.dp).clip(CircleShape)
                        .background(if (isServiceActive) colors.success() else colors.muted()))
                }
                // A non-empty model label takes the place of the agent status. While uploading,
                // the line reads "上传中…" instead. With both empty and no upload, the line is left
                // out.
                val status = modelNameLabel.ifEmpty { chatState.agentStatus }
                if (status.isNotEmpty() || isUploading) {
                    Text(
                        text = if (isUploading) "上传中…" else status,
                        color = colors.secondaryText, fontSize = 11.sp, maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The chip is at most 140 dp wide and ellipsises longer names. An empty modelName
            // shows a placeholder, and a tap calls onModelClick.
            Text(
                text = modelName.ifEmpty { "未选择模型" },
                color = colors.accent, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 140.dp).clip(RoundedCornerShape(12.dp))
                    .background(colors.accentMuted()).clickable(onClick = onModelClick)
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            )
            IconButton(onClick = onNewSession) {
                Icon(Icons.Default.AddComment, contentDescription = "新会话", tint = colors.iconTint())
            }
        }

        // Messages
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // With no messages, a centred prompt replaces the LazyColumn.
            if (messages.isEmpty()) {
                Text(
                    text = "有什么需要帮你做的？",
                    color = colors.hintText, fontSize = 16.sp,
                    modifier = Modifier.align(Alignment.Center)
                )
            } else {
                // Built again on each recomposition of this branch, from the same messages list
                // that sets the row count below.
                val items = ProfileFilesItems(messages)
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keying rows by message id lets Compose keep each row's state, such as an
                    // open menu, when messages are added. Ids must be unique, or LazyColumn throws
                    // on the duplicate key.
                    items(messages.size, key = { messages[it].id }) { index ->
                        items.content(this, index)
                    }
                }
            }
        }

        // Pending attachments
        pendingImages.forEachIndexed { index, uri ->
            PendingRow(Icons.Default.Image, uri.lastPathSegment ?: uri.toString(), colors) { onRemoveImage(index) }
        }
        // A file row is labelled from pendingFileNames at the same index, falling back to the URI
        // text when that list is shorter. Image rows use the URI's last path segment instead. The
        // index handed back is the position in the list being drawn.
        pendingFiles.forEachIndexed { index, uri ->
            PendingRow(Icons.Default.AttachFile, pendingFileNames.getOrNull(index) ?: uri.toString(), colors) {
                onRemoveFile(index)
            }
        }

        // Input bar
        Row(
            modifier = Modifier.fillMaxWidth().background(colors.surface.copy(alpha = appSettings.surfaceAlpha))
                .padding(horizontal = 6.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onPickImage) {
                Icon(Icons.Default.Image, contentDescription = "图片", tint = colors.iconTint())
            }
            IconButton(onClick = onPickFile) {
                Icon(Icons.Default.AttachFile, contentDescription = "文件", tint = colors.iconTint())
            }
            // Hold to talk: release sends what was heard, a swipe up cancels.
            val voiceScope = rememberCoroutineScope()
            // Only the gesture handler receives these three states. This screen reads isRecording
            // for nothing but the mic tint.
            val isRecording = remember { mutableStateOf(false) }
            val isCancelHint = remember { mutableStateOf(false) }
            val recognizedText = remember { mutableStateOf("") }
            Box(
                modifier = Modifier.size(40.dp).pointerInput(Unit) {
                    // pointerInput(Unit) never restarts, so the handler is built once and keeps
                    // the context and onSend it captured at first composition. The callback sends
                    // only non-blank text, trimmed.
                    val handler = VoiceGestureHandler(context, voiceScope, isRecording, isCancelHint, recognizedText,
                        SpeechServiceFactory.INSTANCE.getInstance(context)) { text -> if (text.isNotBlank()) onSend(text.trim()) }
                    // Handles one gesture per pass through the loop. The loop ends when the
                    // pointerInput coroutine is cancelled as the Box leaves composition.
                    while (true) awaitPointerEventScope { with(handler) { handle() } }
                },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.Mic, contentDescription = "按住说话",
                    tint = if (isRecording.value) colors.accent else colors.iconTint())
            }
            // Grows to at most four lines, then scrolls inside the field.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("输入指令…", color = colors.hintText) },
                maxLines = 4,
                shape = RoundedCornerShape(20.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = colors.accent, unfocusedBorderColor = colors.border,
                    focusedContainerColor = colors.inputBackground, unfocusedContainerColor = colors.inputBackground,
                    focusedTextColor = colors.textPrimary, unfocusedTextColor = colors.textPrimary
                )
            )
            Spacer(Modifier.width(4.dp))
            // Whitespace-only input counts as empty, so the button greys out and a tap does
            // nothing unless a turn is running.
            val canSend = input.isNotBlank()
            // isLoading takes priority: during a turn a tap calls onStop even with text typed, and
            // that text stays in the field. Sent text is trimmed, so "  open wifi " goes out as
            // "open wifi", and then the field clears.
            IconButton(
                onClick = {
                    if (isLoading) {
                        onStop()
                    } else if (canSend) {
                        onSend(input.trim())
                        input = ""
                    }
                },
                modifier = Modifier.size(44.dp).clip(CircleShape)
                    .background(if (isLoading || canSend) colors.accent else colors.surfaceVariant)
            ) {
                if (isLoading) {
                    Icon(Icons.Default.Stop, contentDescription = "停止", tint = colors.buttonText)
                } else {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送",
                        tint = if (canSend) colors.buttonText else colors.mutedIcon())
                }
            }
        }
    }
    }
}

/**
 * Draws one attachment row: an icon, the name cut to one line with an ellipsis, and a close button
 * that calls onRemove.
 */
@Composable
private fun PendingRow(icon: androidx.compose.ui.graphics.vector.ImageVector, name: String, colors: ThemeColors,
                       onRemove: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(colors.surfaceVariant).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = colors.iconColor(), modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(name, color = colors.textColor(), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f))
        IconButton(onClick = onRemove) {
            Icon(Icons.Default.Close, contentDescription = "移除", tint = colors.iconColor(), modifier = Modifier.size(16.dp))
        }
    }
}

/** One chat bubble: the user's on the right in the accent tint, the assistant's on the left on the surface. */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(message: ChatMessage) {
    val colors = AppTheme.currentTheme()
    val context = LocalContext.current
    // Each bubble collects the settings flow itself, so bubble opacity follows setting changes
    // without the caller passing them in.
    val appSettings by remember { SettingsManager.Companion.getInstance(context) }.settings.collectAsState()
    // Long press opens the bubble's menu: copy, then select text (own messages) or the auto-read toggle (replies).
    val showMenu = remember { mutableStateOf(false) }
    // Switched on from the dropdown menu. While true, the content is drawn as selectable plain
    // text, which bypasses Markdown rendering for replies as well.
    val isSelecting = remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (message.isUser) Alignment.CenterEnd else Alignment.CenterStart) {
        // Bubbles are at most 300 dp wide. The user tint is 16% accent scaled by userBubbleAlpha,
        // so a setting of 0.5 gives alpha 0.08. combinedClickable requires an onClick, so an empty
        // one is passed and only the long press acts.
        Column(
            modifier = Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(16.dp))
                .background(if (message.isUser) colors.accent.copy(alpha = 0.16f * appSettings.userBubbleAlpha)
                    else colors.surface.copy(alpha = appSettings.assistantBubbleAlpha))
                .combinedClickable(onClick = {}, onLongClick = { showMenu.value = true })
                .padding(horizontal = 12.dp, vertical = 9.dp)
        ) {
            // Placed inside the bubble's column so the menu anchors to the bubble.
            // MessageDropdownMenu is given both state holders together with the message.
            DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                with(MessageDropdownMenu(message.isUser, colors, context, message, stringResource(R.string.copied),
                    showMenu, isSelecting)) { DropdownContent() }
            }
            val thinking = message.thinking
            // The thinking text shows above the content in smaller secondary text, and is skipped
            // when null or blank.
            if (!thinking.isNullOrBlank()) {
                Text(thinking, color = colors.secondaryText, fontSize = 12.sp)
                Spacer(Modifier.padding(top = 4.dp))
            }
            // Blank content draws nothing, so a message with only thinking shows just that, and
            // one with neither is an empty bubble.
            if (message.content.isNotBlank()) {
                // The order matters: selection mode first, then plain text for the user's own
                // messages, then Markdown for replies.
                if (isSelecting.value) {
                    SelectionContainer { Text(message.content, color = colors.textPrimary, fontSize = 15.sp) }
                } else if (message.isUser) {
                    Text(message.content, color = colors.textPrimary, fontSize = 15.sp)
                } else {
                    RenderMarkdown(message.content, textColor = colors.textPrimary, fontSize = 15)
                }
            }
        }
    }
}

/** A one-line label: the tool card's header. */
@Composable
fun renderLabelText(text: String, modifier: Modifier, color: androidx.compose.ui.graphics.Color, fontSize: Int) {
    // fontSize arrives as a plain Int and is converted to sp here. Text longer than one line is
    // cut with an ellipsis.
    Text(text, modifier = modifier, color = color, fontSize = fontSize.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
