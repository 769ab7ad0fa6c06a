/*
 * A Compose settings screen that picks the chat background mode (default, solid colour or image)
 * and tunes the opacity of panels, bubbles and the log panel. BackgroundScreen keeps one local
 * state variable per setting, seeded from SettingsManager's settings flow. Every control changes
 * its local variable and calls the matching SettingsManager setter in the same callback, so the UI
 * and the stored settings stay in step. An image chosen through the system content picker is
 * copied into app storage on the IO dispatcher by copyImageToFile; its path is stored, and then
 * the mode becomes "image". BackgroundPreview draws a mock chat from the local state only, so it
 * follows each edit straight away.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Entry point of the screen; onBack is only called from the back button in the top bar, and
 * nothing is saved on leaving because every change is written to SettingsManager as it happens.
 */
@Composable
fun BackgroundScreen(onBack: () -> Unit) {
    // Theme colours come from a composition local, so every sub-composable in this screen reads
    // LocalRyTheme itself rather than receiving colours as parameters.
    val ry = LocalRyTheme.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // remember keeps the same manager reference across recompositions, so getInstance is called
    // only when the screen first enters composition.
    val settingsManager = remember { SettingsManager.getInstance(context) }
    // Only the first collected value is used, to seed the local variables below; the screen does
    // not read settings directly after that.
    val settings by settingsManager.settings.collectAsState()

    // These remember blocks have no key, so each variable holds the settings value from first
    // composition, and later emissions of the settings flow do not overwrite it. The mode strings
    // used throughout are "default", "solid" and "image".
    var currentMode          by remember { mutableStateOf(settings.backgroundMode) }
    var currentColor          by remember { mutableStateOf(settings.backgroundColor) }
    var currentImagePath      by remember { mutableStateOf(settings.backgroundImagePath) }
    var currentAlpha           by remember { mutableStateOf(settings.backgroundImageAlpha) }
    var currentBlur            by remember { mutableStateOf(settings.backgroundImageBlur) }
    var currentSurfaceAlpha     by remember { mutableStateOf(settings.surfaceAlpha) }
    var currentUserBubbleAlpha      by remember { mutableStateOf(settings.userBubbleAlpha) }
    var currentAssistantBubbleAlpha by remember { mutableStateOf(settings.assistantBubbleAlpha) }
    var currentLogAlpha          by remember { mutableStateOf(settings.logAlpha) }

    // GetContent opens the system picker filtered by the MIME pattern passed to launch; the
    // callback gets a null uri when the user cancels, and then nothing changes.
    val imagePicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) {
            // The copy runs on Dispatchers.IO because it streams the whole file, then resumes on
            // the composition's scope to update state and show toasts.
            scope.launch {
                val path = withContext(Dispatchers.IO) { copyImageToFile(context, uri) }
                if (path != null) {
                    // The path is persisted before the mode switches to "image", so the image mode
                    // is stored only once a copied file exists for it.
                    settingsManager.setBackgroundImagePath(path)
                    settingsManager.setBackgroundMode("image")
                    currentImagePath    = path
                    currentMode         = "image"
                } else {
                    // A null path means copyImageToFile could not open the stream or threw; the
                    // previous background settings stay untouched in that case.
                    Toast.makeText(context,
                        context.getString(R.string.bg_copy_image_failed), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // The system bar paddings come before verticalScroll in the modifier chain, so the insets stay
    // outside the scrolled content instead of scrolling away with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ry.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A 40dp rounded tile acts as the back button; the click lambda only forwards to
            // onBack.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(ry.surface)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(R.string.bg_back),
                    modifier = Modifier.size(22.dp),
                    tint = ry.textPrimary
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = stringResource(R.string.bg_chat_background),
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                color = ry.textPrimary
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // ---- 背景模式选择 ----
        SectionLabel(stringResource(R.string.bg_chat_background))
        // Selecting "default" also clears the stored image path, but selecting "solid" keeps it,
        // so switching from solid back to image shows the earlier picture again.
        ModeSelector(
            selectedMode = currentMode,
            onSelect = { mode ->
                currentMode = mode
                settingsManager.setBackgroundMode(mode)
                if (mode == "default") {
                    // Clearing the path here keeps the preview and the image controls from showing
                    // a stale picture after a return to the default mode.
                    settingsManager.setBackgroundImagePath(null)
                    currentImagePath = null
                }
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // ---- 纯色背景：调色板 ----
        if (currentMode == "solid") {
            SectionLabel(stringResource(R.string.bg_color))
            ColorPalette(
                selected = currentColor,
                onSelect = { color ->
                    currentColor = color
                    settingsManager.setBackgroundColor(color)
                }
            )
        }

        // ---- 图片背景：选择 / 透明度 / 模糊 ----
        if (currentMode == "image") {
            SectionLabel(stringResource(R.string.bg_image))
            // onChoose catches exceptions from launch, because launching a GetContent intent can
            // fail when no app on the device handles it; the user then sees a toast instead of a
            // crash.
            ImageBackgroundControls(
                imagePath   = currentImagePath,
                alpha        = currentAlpha,
                blur         = currentBlur,
                onChoose      = {
                    try { imagePicker.launch("image/*") }
                    catch (_: Exception) {
                        // The toast reads its text from resources through context.getString, since
                        // stringResource can't be called inside a non-composable click lambda.
                        Toast.makeText(context,
                            context.getString(R.string.bg_cannot_open_file_manager), Toast.LENGTH_SHORT).show()
                    }
                },
                onReset = {
                    currentImagePath = null
                    currentMode      = "default"
                    settingsManager.setBackgroundImagePath(null)
                    settingsManager.setBackgroundMode("default")
                    Toast.makeText(context,
                        context.getString(R.string.bg_reset_done), Toast.LENGTH_SHORT).show()
                },
                onAlphaChange = { v -> currentAlpha = v; settingsManager.setBackgroundImageAlpha(v) },
                onBlurChange  = { v -> currentBlur  = v; settingsManager.setBackgroundImageBlur(v) }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // ---- 面板透明度 ----
        SectionLabel(stringResource(R.string.bg_alpha))
        // Panel opacity is stored with setSurfaceAlpha on every slider move, just as the other
        // sliders store their values, rather than once on release.
        SurfaceOpacitySlider(
            value         = currentSurfaceAlpha,
            onAlphaChange = { v ->
                currentSurfaceAlpha = v
                settingsManager.setSurfaceAlpha(v)
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // ---- 气泡透明度 ----
        SectionLabel(stringResource(R.string.bg_bubble))
        // The user and assistant bubble sliders share AlphaSlider and differ only in label and in
        // which setter they call.
        AlphaSlider(
            label = stringResource(R.string.bg_you),
            value = currentUserBubbleAlpha,
            onAlphaChange = { v ->
                currentUserBubbleAlpha = v
                settingsManager.setUserBubbleAlpha(v)
            }
        )
        Spacer(modifier = Modifier.height(12.dp))
        AlphaSlider(
            label = stringResource(R.string.bg_assistant),
            value = currentAssistantBubbleAlpha,
            onAlphaChange = { v ->
                currentAssistantBubbleAlpha = v
                settingsManager.setAssistantBubbleAlpha(v)
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // ---- 日志面板透明度 ----
        SectionLabel(stringResource(R.string.bg_app_log))
        // The log panel opacity is stored here but is not passed to BackgroundPreview, so it has
        // no visible effect on this screen.
        OpacitySlider(
            value         = currentLogAlpha,
            onAlphaChange = { v ->
                currentLogAlpha = v
                settingsManager.setLogAlpha(v)
            }
        )

        Spacer(modifier = Modifier.height(24.dp))

        // ---- 预览 ----
        SectionLabel(stringResource(R.string.bg_preview))
        // The preview receives the local state, not the stored settings; surface alpha and log
        // alpha are not among its inputs.
        BackgroundPreview(
            mode     = currentMode,
            color    = currentColor,
            imagePath    = currentImagePath,
            alpha        = currentAlpha,
            blur         = currentBlur,
            userBubbleAlpha        = currentUserBubbleAlpha,
            assistantBubbleAlpha   = currentAssistantBubbleAlpha
        )

        Spacer(modifier = Modifier.height(24.dp))
    }
}

/* ========================================================================
 *  子组件
 * ====================================================================== */

// ---- 组合区块标签 ----

@Composable
private fun SectionLabel(text: String) {
    // Small secondary-colour heading placed above each settings block.
    val ry = LocalRyTheme.current
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        color = ry.textSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}

// ---- 通用透明度滑块 ----

@Composable
private fun AlphaSlider(label: String, value: Float,
                      onAlphaChange: (Float) -> Unit) {
    // A labelled slider card for one opacity value in the range 0..1. With steps = 19 the slider
    // has 21 positions, 0.05 apart.
    val ry = LocalRyTheme.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(ry.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = 8.dp),
            color = ry.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Slider(
                value         = value,
                onValueChange = onAlphaChange,
                modifier      = Modifier.weight(1f),
                valueRange    = 0f..1f,
                steps         = 19
            )
            // The percentage is value * 100 truncated by toInt, so 0.5 shows 50.
            Text(
                text = stringResource(R.string.bubble_percent_format, (value * 100).toInt()),
                modifier = Modifier.width(48.dp),
                color = ry.textSecondary, fontSize = 12.sp
            )
        }
    }
}

// ---- 图片背景控件：选择、透明度、模糊 ----

@Composable
private fun ImageBackgroundControls(
    imagePath:  String?,
    alpha:       Float,
    blur:        Float,
    onChoose:     () -> Unit,
    onReset:      () -> Unit,
    onAlphaChange: (Float) -> Unit,
    onBlurChange:  (Float) -> Unit
) {
    // The card for image mode: a thumbnail or path line, Choose and Reset buttons, and sliders for
    // image opacity and blur. All changes go out through the callbacks.
    val ry = LocalRyTheme.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(ry.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 图片预览／路径
        if (imagePath != null && File(imagePath).exists()) {
            // Keyed on imagePath, so the file is decoded again only when the path changes, not on
            // every slider recomposition. decodeFile returns null for content it cannot decode.
            val previewBitmap = remember(imagePath) { BitmapFactory.decodeFile(imagePath) }
            if (previewBitmap != null) {
                Image(
                    bitmap = previewBitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.height(12.dp))
            } else {
                // When the file exists but does not decode, the raw path is shown as text in place
                // of a thumbnail.
                Text(
                    text = imagePath,
                    fontSize = 11.sp, color = ry.textTertiary,
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
        }

        // 按钮行
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The two buttons each take weight(1f), so they split the row width equally.
            Button(
                onClick = onChoose,
                modifier = androidx.compose.ui.Modifier.weight(1f),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = ry.primary),
                content = { Text(stringResource(R.string.bg_pick_image)) }
            )
            OutlinedButton(
                onClick = onReset,
                modifier = androidx.compose.ui.Modifier.weight(1f),
                content = { Text(stringResource(R.string.bg_reset)) }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // 图片透明度滑块
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(text = stringResource(R.string.bg_image_alpha), modifier = Modifier.width(72.dp),
                color = ry.textPrimary, fontSize = 13.sp)
            // Image opacity uses the same 0..1 range with 0.05 steps as the other alpha sliders.
            Slider(
                value         = alpha,
                onValueChange = onAlphaChange,
                modifier      = Modifier.weight(1f),
                valueRange    = 0f..1f,
                steps         = 19
            )
            Text(text = stringResource(R.string.percent_format, (alpha * 100).toInt()),
                modifier = Modifier.width(40.dp),
                color = ry.textSecondary, fontSize = 12.sp)
        }

        // 模糊度滑块（Android 12+）
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(text = stringResource(R.string.bg_blur), modifier = Modifier.width(72.dp),
                color = ry.textPrimary, fontSize = 13.sp)
            // The blur range 0..25 with 24 steps gives whole-number positions 0, 1, … 25. The
            // slider is disabled below API 31 because Compose's Modifier.blur takes effect only on
            // Android 12 and later; it still shows the stored value there.
            Slider(
                value         = blur,
                onValueChange = onBlurChange,
                modifier      = Modifier.weight(1f),
                enabled       = android.os.Build.VERSION.SDK_INT >= 31,
                valueRange    = 0f..25f,
                steps         = 24
            )
            // The value is shown truncated to an integer, which matches the whole-number slider
            // positions.
            Text(text = stringResource(R.string.blur_format, blur.toInt()),
                modifier = Modifier.width(40.dp),
                color = ry.textSecondary, fontSize = 12.sp)
        }
    }
}

// ---- 日志面板透明度滑块 ----

@Composable
private fun OpacitySlider(value: Float, onAlphaChange: (Float) -> Unit) {
    // The log panel opacity card, with the same 0..1 range and 0.05 steps as AlphaSlider but a
    // fixed caption and a different percent format.
    val ry = LocalRyTheme.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(ry.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.bg_progress),
            modifier = Modifier.padding(bottom = 12.dp),
            color = ry.textSecondary,
            fontSize = 12.sp
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Slider(
                value         = value,
                onValueChange = onAlphaChange,
                modifier      = Modifier.weight(1f),
                valueRange    = 0f..1f,
                steps         = 19
            )
            // percent_total_format receives the truncated percentage, so 0.75 is passed as 75.
            Text(
                text = stringResource(R.string.percent_total_format, (value * 100).toInt()),
                modifier = Modifier.width(48.dp),
                color = ry.textSecondary, fontSize = 12.sp
            )
        }
    }
}

// ---- 纯色调色板 ----

@Composable
private fun ColorPalette(selected: Int, onSelect: (Int) -> Unit) {
    // A grid of preset colour swatches; the colour is exchanged as an ARGB Int, and the selection
    // is found by plain Int equality.
    val ry = LocalRyTheme.current
    // toInt on these Long literals wraps to negative Ints, because the alpha byte is FF. That is
    // consistent here, because selected and the stored colour are compared as the same Int form.
    val predefined = listOf(
        0xFFF5F7FA.toInt(),  // 浅灰
        0xFFFFFFFF.toInt(),  // 白
        0xFFFFE4E1.toInt(),  // 柔粉
        0xFFE0F2FE.toInt(),  // 天蓝
        0xFFDCFCE7.toInt(),  // 薄荷绿
        0xFFFEF3C7.toInt(),  // 温暖黄
        0xFFF3E8FF.toInt(),  // 淡紫
        0xFF1E1E1E.toInt()   // 深色背景
    )
    // chunked(4) splits the eight presets into two rows of four. A stored colour that is not in
    // this list matches no swatch, so no check mark appears.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(ry.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 每行 4 个圆形色
        predefined.chunked(4).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top) {
                // The selected swatch gets a 3dp primary-colour border; the others get a 1dp theme
                // border.
                row.forEach { color ->
                    val isSelected = color == selected
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(Color(color))
                            .border(
                                width = if (isSelected) 3.dp else 1.dp,
                                color = if (isSelected) ry.primary
                                        else ry.border,
                                shape = CircleShape
                            )
                            .clickable { onSelect(color) },
                        contentAlignment = Alignment.Center
                    ) {
                        if (isSelected) {
                            // The check icon is tinted primary on the two lightest presets (F5F7FA
                            // and white) and white on all the others.
                            Icon(
                                Icons.Default.CheckCircle, null,
                                modifier = Modifier.size(24.dp),
                                tint = if (color != 0xFFF5F7FA.toInt() &&
                                           color != 0xFFFFFFFF.toInt())
                                    Color.White else ry.primary
                            )
                        }
                    }
                }
            }
            // The spacer follows every row, including the last, so the card ends with 12dp of
            // extra space.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

// ---- 面板透明度滑块 ----

@Composable
private fun SurfaceOpacitySlider(value: Float, onAlphaChange: (Float) -> Unit) {
    // A panel opacity card laid out like OpacitySlider; only the caption resource differs.
    val ry = LocalRyTheme.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(ry.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.bg_core_panel_alpha),
            modifier = Modifier.padding(bottom = 12.dp),
            color = ry.textSecondary,
            fontSize = 12.sp
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Slider(
                value         = value,
                onValueChange = onAlphaChange,
                modifier      = Modifier.weight(1f),
                valueRange    = 0f..1f,
                steps         = 19
            )
            Text(
                text = stringResource(R.string.percent_total_format, (value * 100).toInt()),
                modifier = Modifier.width(48.dp),
                color = ry.textSecondary, fontSize = 12.sp
            )
        }
    }
}

// ---- 模式选择（三个图标切换）----

@Composable
private fun ModeSelector(
    selectedMode: String,
    onSelect:      (String) -> Unit
) {
    // Draws the three modes as a list of rows in one rounded card; a click reports the mode
    // string, and the caller decides what to persist.
    val ry = LocalRyTheme.current
    // Each Triple holds the mode key, its label resource and its icon. The keys must match the
    // exact strings that BackgroundScreen and BackgroundPreview compare against.
    val modes = listOf(
        Triple("default", R.string.bg_default,       Icons.Default.Refresh),
        Triple("solid",   R.string.bg_solid,       Icons.Default.Wallpaper),
        Triple("image",   R.string.bg_image,       Icons.Default.Image)
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(ry.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Triple is destructured in the lambda; index is used only to decide where dividers
        // go.
        modes.forEachIndexed { index, (mode, labelRes, icon) ->
            val selected = selectedMode == mode
            // clickable comes before padding, so the whole padded row is the touch and ripple
            // area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelect(mode) }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (selected) ry.primary else ry.textTertiary
                )
                Spacer(modifier = Modifier.width(16.dp))
                Text(
                    text = stringResource(labelRes),

                    modifier = Modifier.weight(1f),
                    color = ry.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                // Only the row whose key equals selectedMode shows the trailing check, and its
                // leading icon is tinted primary.
                if (selected) {
                    Icon(Icons.Default.CheckCircle, null,
                        modifier = Modifier.size(20.dp), tint = ry.primary)
                }
            }
            // Dividers are drawn only between rows, giving two dividers for three modes.
            if (index < modes.lastIndex) {
                androidx.compose.material3.Divider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    thickness = 0.5.dp, color = ry.border
                )
            }
        }
    }
}

// ---- 背景预览 ----

@Composable
private fun BackgroundPreview(
    mode: String,
    color: Int,
    imagePath: String?,
    alpha: Float = 1f,
    blur: Float = 0f,
    userBubbleAlpha: Float = 1f,
    assistantBubbleAlpha: Float = 1f
) {
    // Draws a 220dp mock chat over a background chosen by mode. Solid mode fills with the colour,
    // image mode draws the bitmap with opacity, blur and a dark overlay, and any other mode uses
    // the theme background with a border.
    val ry = LocalRyTheme.current
    // Decoding happens only in image mode with an existing file. The key includes mode, so
    // switching into image mode decodes the file again.
    val previewBitmap = remember(mode, imagePath) {
        if (mode == "image" && imagePath != null && File(imagePath).exists())
            BitmapFactory.decodeFile(imagePath)
        else null
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
    ) {
        // 背景
        if (mode == "solid") {
            // Solid mode fills the preview area with the selected ARGB colour.
            Box(modifier = Modifier.fillMaxWidth().height(220.dp)
                .background(Color(color)))
        } else if (mode == "image") {
            // If the image is missing or fails to decode in image mode, the preview falls back to
            // the solid colour fill.
            if (previewBitmap != null) {
                // Blur is added only on API 31+ and only when blur > 0; on older devices the
                // overlay below stands in for it.
                val imgModifier = Modifier.fillMaxWidth().height(220.dp)
                    .let { mod ->
                        if (android.os.Build.VERSION.SDK_INT >= 31 && blur > 0f)
                            mod.blur(blur.dp) else mod
                    }
                // graphicsLayer applies the image opacity to the already blurred image layer.
                Image(
                    bitmap = previewBitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = imgModifier.graphicsLayer(alpha = alpha),
                    contentScale = ContentScale.Crop
                )
                // 半透明遮罩
                val overlayAlpha = if (android.os.Build.VERSION.SDK_INT < 31 && blur > 0f) {
                    ((1f - alpha) * 0.18f + blur / 25f * 0.45f).coerceIn(0f, 0.6f)
                } else {
                    (1f - alpha) * 0.18f
                }
                // The overlay darkens the image more as opacity drops and, below API 31, as blur
                // rises; its alpha is computed above. Alpha 0.5 with no blur gives 0.5 × 0.18 =
                // 0.09. Alpha 1 and blur 25 on an old device gives 0.45. Alpha 0 and blur 25 gives
                // 0.63, which coerceIn caps at 0.6. At alpha 1 and blur 0 the value is 0, and no
                // overlay is drawn.
                if (overlayAlpha > 0f) {
                    Box(modifier = Modifier.fillMaxWidth().height(220.dp)
                        .background(Color.Black.copy(alpha = overlayAlpha)))
                }
            } else {
                // 无图片时回退到背景色
                Box(modifier = Modifier.fillMaxWidth().height(220.dp)
                    .background(Color(color)))
            }
        } else {
            // 默认模式
            Box(modifier = Modifier.fillMaxWidth().height(220.dp)
                .background(ry.background)
                .border(1.dp, ry.border, RoundedCornerShape(16.dp)))
        }

        // 模拟对话内容
        Column(
            modifier = Modifier.fillMaxWidth().height(220.dp).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 用户消息气泡（右侧）
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top) {
                // The user bubble is right-aligned, and its background is the theme primary colour
                // scaled by userBubbleAlpha.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(ry.primary.copy(alpha = userBubbleAlpha))
                        .padding(horizontal = 14.dp, vertical = 10.dp)
                ) {
                    Text(text = stringResource(R.string.bg_hello),
                        color = Color.White, fontSize = 14.sp)
                }
            }
            // 助手回复气泡（左侧）
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                // The assistant bubble's alpha is multiplied by 0.92, so even at full opacity it
                // is never fully opaque; 0.5 gives 0.46.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White.copy(alpha = assistantBubbleAlpha * 0.92f))
                        .padding(horizontal = 14.dp, vertical = 10.dp)
                ) {
                    // The text colour is fixed dark rather than taken from the theme, because the
                    // bubble is always white underneath.
                    Text(text = stringResource(R.string.bg_what_can_i_do),
                        color = Color(0xFF1E1E1E),
                        fontSize = 14.sp)
                }
            }
        }
    }
}

/* ========================================================================
 *  辅助函数
 * ====================================================================== */

/**
 * 从 URI 复制图片到应用外部文件目录，并清理旧背景图。
 */
private fun copyImageToFile(context: Context, uri: Uri): String? {
    // Returns the absolute path of the new copy, or null; any exception in the block is logged and
    // turned into null.
    return try {
        // The target is a "ui" folder inside the app's external files directory of type FensaVio.
        // The mkdirs result is ignored; if the folder can't be created, the later FileOutputStream
        // throws and the catch returns null.
        val uiDir = File(context.getExternalFilesDir("FensaVio"), "ui")
        uiDir.mkdirs()

        val mimeType = context.contentResolver.getType(uri)
        // The extension comes only from the MIME type reported by the content resolver.
        // "image/jpeg" becomes jpg, "image/gif" becomes img, and a null type also becomes img.
        val ext = when {
            mimeType == null -> "img"
            mimeType.contains("jpeg") || mimeType.contains("jpg") -> "jpg"
            mimeType.contains("png") -> "png"
            mimeType.contains("heif") || mimeType.contains("heic") -> "heic"
            mimeType.contains("webp") -> "webp"
            else -> "img"
        }

        // The millisecond timestamp gives each copy a new path, which changes the remember keys so
        // that the previews decode the new file; the "background_" prefix is what the cleanup loop
        // matches.
        val targetFile = File(uiDir, "background_${System.currentTimeMillis()}.$ext")

        // If openInputStream returns null, the use block is skipped and the function returns null
        // before any target file is created. The copy uses a 64 KiB buffer.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(targetFile).use { output ->
                input.copyTo(output, bufferSize = 65536)
            }
        } ?: return null

        // 清理旧背景图
        uiDir.listFiles()?.forEach { f ->
            if (f.isFile && f.name.startsWith("background_") && f.name != targetFile.name)
                // Cleanup runs only after a successful copy, so a failed pick leaves the previous
                // image on disk. It deletes every other "background_" file in the folder, and the
                // delete results are ignored.
                f.delete()
        }
        // The caller stores this absolute path as the background image path.
        targetFile.absolutePath
    } catch (e: Exception) {
        // The error is written to the Android log under the tag "BackgroundScreen" before null is
        // returned.
        android.util.Log.e("BackgroundScreen", "copyAndCompressImage failed", e)
        null
    }
}
