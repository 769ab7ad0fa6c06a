/*
 * Renders a PushState announcement as a Material 3 alert dialog and routes each button's action
 * string to a dismissal, a browser intent or a coroutine download through UpdateManager. Most
 * paths end in dismissAnnouncement, which first records the dismissal in PushState and then calls
 * the caller's onDismiss. When force is set, tapping outside does nothing and only the first
 * button is shown. Button and title colors come from 6-digit hex strings and fall back to a
 * default. A file-level updateJob stops a second update download from starting while one is still
 * active.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavio.push.PushApi
import com.fensavio.push.PushConfig
import com.fensavio.push.PushState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * AnnouncementDialog
 *
 * 通用 Composable 公告弹框。
 *
 * 渲染 PushState.DialogState.Announcement：
 * - 标题 + 正文
 * - 按钮（颜色由 buttons[i].color 决定）
 * - force=true 时禁用 dismiss，只显示第一个按钮
 *
 * 按钮 action 路由：
 * - dismiss         → 关闭弹框并记录（按 announcement.dismissForDays）
 * - open_url        → 系统浏览器跳转 + 关闭
 * - open_update     → 下载并安装更新 + 关闭
 * - activate_remind → 关闭
 */
@Composable
fun AnnouncementDialog(
    announcement: PushState.DialogState.Announcement,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // The scope is tied to this dialog's composition, so a download launched from it is cancelled
    // if the dialog leaves composition before it finishes.
    val scope = rememberCoroutineScope()

    val primary = parseColorOrDefault(announcement.primaryColor)
    // Every close path goes through this lambda, so the dismissal is persisted before onDismiss
    // runs.
    val dismissWithPersist: () -> Unit = { dismissAnnouncement(context, announcement, onDismiss) }
    val onButtonClick: (PushApi.AnnouncementButton) -> Unit = { btn ->
        handleButtonClick(
            dismissWithPersist = dismissWithPersist,
            announcement = announcement,
            context = context,
            scope = scope,
            btn = btn
        )
    }

    // With force and three buttons, only the first is kept. With force and no buttons, a grey
    // dismiss button is used. Without force and with no buttons, a single dismiss button with the
    // other fallback color is used.
    val buttons = when {
        announcement.force -> announcement.buttons.take(1)
            .ifEmpty { listOf(PushApi.AnnouncementButton("知道了", "#6B7280", "dismiss")) }
        announcement.buttons.isEmpty() -> listOf(
            PushApi.AnnouncementButton("知道了", "#E55A47", "dismiss")
        )
        else -> announcement.buttons
    }

    // The first button in the list becomes the confirm button, and any remaining buttons are
    // placed in the dismiss slot.
    AlertDialog(
        onDismissRequest = { onAlertDismiss(announcement, dismissWithPersist) },
        confirmButton = {
            buttons.firstOrNull()?.let { btn ->
                Button(
                    onClick = { onButtonClick(btn) },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = parseColorOrDefault(btn.color),
                        contentColor = Color.White
                    )
                ) {
                    // An empty label falls back to a fixed caption, so the button is never blank.
                    Text(btn.label.ifEmpty { "确定" })
                }
            }
        },
        dismissButton = if (buttons.size > 1) {
            {
                // This row exists only when there are at least two buttons. Each button after the
                // first is a TextButton whose text, not background, takes the button's color.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    buttons.drop(1).forEach { btn ->
                        TextButton(onClick = { onButtonClick(btn) }) {
                            Text(
                                text = if (btn.label.isEmpty()) "操作" else btn.label,
                                color = parseColorOrDefault(btn.color)
                            )
                        }
                    }
                }
            }
        } else null,
        title = {
            Text(
                text = announcement.title.ifEmpty { "公告" },
                color = primary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The body is capped at 360dp and scrolls, so a long announcement cannot push the
                // buttons off screen.
                Text(
                    text = announcement.body.ifEmpty { "（无内容）" },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp
                )
                // The announcement URL is only displayed as text here. An open_url button opens
                // its own action_params, not this field.
                if (announcement.url.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .padding(10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = announcement.url,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp
                        )
                    }
                }
                if (announcement.force) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "（重要公告 · 请认真阅读）",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 11.sp
                    )
                }
            }
        }
    )
}

/**
 * The dismissal is persisted with the announcement id, its dismissForDays and the client version
 * code before onDismiss is called.
 */
private fun dismissAnnouncement(
    context: Context,
    announcement: PushState.DialogState.Announcement,
    onDismiss: () -> Unit
) {
    PushState.dismissAnnouncement(
        context,
        announcement.id,
        announcement.dismissForDays,
        PushConfig.CLIENT_VERSION_CODE
    )
    onDismiss()
}

/**
 * This is top-level state, so it is shared by every dialog instance in the process, not per
 * announcement.
 */
private var updateJob: Job? = null

private fun handleButtonClick(
    dismissWithPersist: () -> Unit,
    announcement: PushState.DialogState.Announcement,
    context: Context,
    scope: CoroutineScope,
    btn: PushApi.AnnouncementButton
) {
    Log.i("AnnouncementDialog", "button clicked: action=${btn.action}")
    when (btn.action) {
        "dismiss" -> dismissWithPersist()
        "open_url" -> {
            // For open_url, the target comes from the button's action_params. A null or blank
            // value skips the launch, but the dialog is still dismissed.
            val url = btn.action_params
            if (!url.isNullOrBlank()) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        // NEW_TASK is needed because the context from LocalContext may not be an
                        // Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Log.w("AnnouncementDialog", "open_url failed: ${e.message}")
                    Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show()
                }
            }
            dismissWithPersist()
        }
        "open_update" -> {
            val info = announcement.updateInfo
            if (info != null && info.isValid()) {
                // If a download is still running, the click returns early without dismissing, so
                // the dialog stays open.
                if (updateJob?.isActive == true) return
                updateJob = scope.launch {
                    // Progress is only logged. The coroutine suspends until the download result is
                    // known.
                    val ok = UpdateManager.downloadUpdate(context, info) { progress -> logDownloadProgress(progress) }
                    if (!ok) {
                        Toast.makeText(context, "下载或安装失败，请稍后重试", Toast.LENGTH_LONG).show()
                    }
                    // The dialog is dismissed after the download finishes, whether it succeeded or
                    // failed.
                    dismissWithPersist()
                }
            } else {
                // A null or invalid updateInfo is reported as already up to date and closes the
                // dialog.
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
                dismissWithPersist()
            }
        }
        "activate_remind" -> {
            dismissWithPersist()
        }
        else -> {
            // An unrecognized action is logged and still closes the dialog, so the user is never
            // stuck.
            Log.w("AnnouncementDialog", "unknown action: ${btn.action}")
            dismissWithPersist()
        }
    }
}

/**
 * This handles back presses and outside taps. With force set, it ignores them, so only a button
 * can close the dialog.
 */
private fun onAlertDismiss(
    announcement: PushState.DialogState.Announcement,
    dismissWithPersist: () -> Unit
) {
    // force=true 时禁用 dismiss（必须选一个 button）
    if (!announcement.force) {
        dismissWithPersist()
    }
}

// 只解析 6 位 RRGGBB（可带 #），其他格式返回 fallback
private fun parseHexColor(hex: String, fallback: Color): Color {
    // For example, "#FF8800" becomes "FF8800", giving r=255, g=136, b=0. "#FFF" has length 3 and
    // returns the fallback. "GG0000" makes toInt throw, and the catch also returns the fallback.
    return try {
        val clean = hex.removePrefix("#")
        if (clean.length == 6) {
            val r = clean.substring(0, 2).toInt(16)
            val g = clean.substring(2, 4).toInt(16)
            val b = clean.substring(4, 6).toInt(16)
            // The resulting color is always fully opaque, because the string carries no alpha.
            Color(r, g, b)
        } else {
            fallback
        }
    } catch (_: Exception) {
        fallback
    }
}

/**
 * This is the entry point used by the dialog. Omitting defaultColor gives the same fallback that
 * the empty-button case uses.
 */
internal fun parseColorOrDefault(hex: String, defaultColor: Color = Color(0xFFE55A47)): Color {
    return parseHexColor(hex, defaultColor)
}

private fun logDownloadProgress(progress: Int) {
    // Progress is an integer percentage and is written only to the debug log.
    Log.d("AnnouncementDialog", "download progress: $progress%")
}
