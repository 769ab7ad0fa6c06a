/*
 * Renders one tool call as a tappable card. The header shows the call's description, a spinner
 * while it runs, and an arrow that reflects the local expanded state. Tapping the card expands a
 * section with the arguments, the result and a relative timestamp. A long press opens a dropdown
 * that copies the description, or the result when one exists. The private helpers below do the
 * text formatting and the clipboard work.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun showMessage(message: ToolCallMessage, modifier: Modifier = Modifier, expanded1: Boolean = false) {
  val themeColorsX = ThemeHolder.currentTheme()
  val contextX = LocalContext.current
  // Only the first value of expanded1 is used, because remember has no key; later changes to the
  // parameter do not reset a card the user has already toggled.
  var expandedFlag by remember { mutableStateOf(expanded1) }
  var menuOpen by remember { mutableStateOf(false) }
  // These strings are resolved here because stringResource can only be called during composition.
  // The click lambdas and the clipboard helper are not composable, so they receive the ready
  // strings.
  val hideLabel = stringResource(R.string.collapse)
  val showLabel = stringResource(R.string.expand)
  val copiedText = stringResource(R.string.copied)
  val settingsManager = remember { SettingsManager.Companion.getInstance(contextX) }
  // Collecting the settings flow recomposes the card whenever settings change, so a new bubble
  // alpha takes effect at once.
  val settingsState by settingsManager.settings.collectAsState()
  // The theme container colour keeps its hue, and only its alpha is replaced by the user's
  // assistantBubbleAlpha setting.
  val cardBg = themeColorsX.containerColor.copy(alpha = settingsState.assistantBubbleAlpha)
  // Tap toggles the details, long press opens the copy menu.
  Box(modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(cardBg).combinedClickable(onLongClick = { menuOpen = true }, onClick = { expandedFlag = !expandedFlag }).padding(12.dp)) {
  Column {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      // A weight of 1f gives the label all width left over, which keeps the spinner and arrow at
      // the right edge.
      renderLabelText(message.describe(), Modifier.weight(1f), themeColorsX.textSecondary, 13)
      Spacer(modifier = Modifier.width(8.dp))
      // The spinner and its text appear only while isExecuting() is true, and disappear on the
      // next recomposition after it turns false.
      if (message.isExecuting()) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = themeColorsX.progressColor, strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(4.dp)); Text(text = stringResource(R.string.executing), color = themeColorsX.textPrimary, fontSize = 11.sp)
      }
      Icon(imageVector = if (expandedFlag) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, contentDescription = if (expandedFlag) hideLabel else showLabel, modifier = Modifier.size(20.dp), tint = themeColorsX.textPrimary)
    }
    AnimatedVisibility(visible = expandedFlag, enter = expandVertically(), exit = shrinkVertically()) {
      Column {
        // The formatted argument text is cached and recomputed only when getArgs() returns a value
        // that is not equal to the previous one.
        Spacer(modifier = Modifier.height(12.dp)); Divider(color = themeColorsX.dividerColor); Spacer(modifier = Modifier.height(12.dp)); Text(text = stringResource(R.string.arguments), color = themeColorsX.textPrimary, fontSize = 12.sp); Spacer(modifier = Modifier.height(4.dp)); val detailText = remember(message.getArgs()) { @Suppress("UNCHECKED_CAST") formatDetails(message.getArgs() as Map<String, Any?>) }; Text(text = detailText, modifier = Modifier.fillMaxWidth().padding(8.dp), color = themeColorsX.textSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
        // The result heading and body appear only when a result exists. The same check guards the
        // non-null assertion.
        if (message.getResult() != null) { Spacer(modifier = Modifier.height(12.dp)); Text(text = stringResource(R.string.result), color = themeColorsX.textPrimary, fontSize = 12.sp); Spacer(modifier = Modifier.height(4.dp)); RenderSimpleText(message.getResult()!!, textColor = themeColorsX.textSecondary) }
        Spacer(modifier = Modifier.height(8.dp)); Text(text = formatTimestamp(message.getTimestamp(), contextX), color = themeColorsX.timestampColor, fontSize = 10.sp)
      }
    }
  }
  }
  // The menu is a sibling of the card inside the same parent, so it anchors there. Each item
  // closes the menu before copying, and the result item is offered only when a result exists.
  DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }, modifier = Modifier.width(88.dp).background(themeColorsX.menuBackground, RoundedCornerShape(10.dp))) { DropdownMenuItem(text = { Text(text = stringResource(R.string.copy_tool), modifier = Modifier.fillMaxWidth(), color = themeColorsX.textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center) }, onClick = { menuOpen = false; copyToClipboard(contextX, "tool", message.describe(), copiedText) }, modifier = Modifier.height(32.dp)); if (message.getResult() != null) DropdownMenuItem(text = { Text(text = stringResource(R.string.copy_result), modifier = Modifier.fillMaxWidth(), color = themeColorsX.textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center) }, onClick = { menuOpen = false; copyToClipboard(contextX, "result", message.getResult()!!, copiedText) }, modifier = Modifier.height(32.dp)) }
}
/**
 * The label is the ClipData description, not the copied text. The toast shows the caller's
 * already-localised confirmation.
 */
private fun copyToClipboard(context: Context, label: String, text: String, copiedText: String) { val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager; val clip = ClipData.newPlainText(label, text); clipboard.setPrimaryClip(clip); Toast.makeText(context, copiedText, Toast.LENGTH_SHORT).show() }
private fun formatDetails(map: Map<String, Any?>): String = formatMap(map)
private fun formatTimestamp(timestamp: Long, context: Context): String = formatRelativeTime(timestamp, context)
/**
 * The JSONObject is pretty-printed with a two-space indent. If building or printing it throws,
 * each entry becomes an indented line of the form "key: value" using toString of the value.
 */
private fun formatMap(map: Map<String, Any?>): String { return try { val json = org.json.JSONObject(map); json.toString(2) } catch (_: Exception) { map.entries.joinToString("\n") { "  ${it.key}: ${it.value}" } } }
/**
 * Elapsed time is bucketed with integer division. For example, a diff of 150_000 ms gives 2
 * minutes, and 7_200_000 ms gives 2 hours. A day or more falls back to month-day and hour:minute
 * in the default locale. A timestamp in the future gives a negative diff and shows as just now.
 */
private fun formatRelativeTime(timestamp: Long, context: Context): String { val diff = System.currentTimeMillis() - timestamp; return when { diff < 60_000 -> context.getString(R.string.just_now); diff < 3_600_000 -> context.getString(R.string.minutes_ago, (diff / 60_000).toInt()); diff < 86_400_000 -> context.getString(R.string.hours_ago, (diff / 3_600_000).toInt()); else -> java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date(timestamp)) } }
