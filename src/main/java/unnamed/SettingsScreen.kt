/*
 * Builds the app's settings page: a top bar with a back button and title, then a scrolling list of
 * rows, each made by SettingsItem or by a row helper. Most rows only call a callback and leave it
 * to the caller to open the next screen; the heartbeat row also holds a switch. Two remembered
 * flags drive overlays: the theme picker and the Shizuku help dialog. Both overlays are drawn
 * after the page's Column so they sit on top of it. The theme picker reports a choice through
 * onThemeModeChange and then hides itself with setShowThemeDialog.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The settings screen: theme, chat background, heartbeat, memory search. Rows that open another screen hand
 * that over to their callback; the caller shows it.
 */
object SettingsScreen {

    /**
     * Draws the whole page from the given settings and sends changes back through the callbacks.
     * Rows reflect new values only when the caller recomposes this screen with updated settings,
     * because none of them keeps its own copy.
     */
    @Composable
    operator fun invoke(
        settings: AppSettings,
        onThemeModeChange: (ThemeMode) -> Unit,
        onHeartbeatEnabledChange: (Boolean) -> Unit,
        onOpenHeartbeat: () -> Unit,
        onOpenMemorySearch: () -> Unit,
        onMemoryEnabledChange: (Boolean) -> Unit,
        onAutoReplyEnabledChange: (Boolean) -> Unit,
        onDebugLoggingChange: (Boolean) -> Unit,
        isDebug: Boolean,
        accessMode: String,
        onOpenShizuku: () -> Unit,
        onOpenBackground: () -> Unit,
        onOpenSpeechRecognition: () -> Unit,
        onOpenVoiceConfig: () -> Unit,
        onBack: () -> Unit,
        onOpenAbout: () -> Unit = {},
    ) {
        val colors = AppTheme.currentTheme()
        // Both dialog flags start false and survive recomposition through remember, but a
        // configuration change resets them, so an open dialog closes.
        val showThemeDialog = remember { mutableStateOf(false) }
        val showShizukuHelp = remember { mutableStateOf(false) }
        Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
            Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(StringRes.back),
                        tint = colors.iconTint())
                }
                Text(stringResource(ResourceIds2.settingsTitle), color = colors.textPrimary, fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold)
            }
            // LazyColumn composes rows only as they scroll into view, and each item block is a
            // separate lazy entry.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item { with(ThemeModeItem(colors, settings, showThemeDialog)) { Item() } }
                item { with(WallpaperItem(settings, onOpenBackground)) { Item() } }
                // The whole row and its switch toggle the heartbeat. A row tap sends the negation
                // of the current value, while the switch sends the value it was set to. The
                // subtitle puts the interval into its text when the heartbeat is on, for example
                // 30 minutes, and shows an off label otherwise.
                item {
                    SettingsItem(
                        icon = Icons.Outlined.Favorite,
                        title = "心跳",
                        subtitle = if (settings.isHeartbeatEnabled) "每 ${settings.heartbeatIntervalMinutes} 分钟检查一次" else "已关闭",
                        onClick = { onHeartbeatEnabledChange(!settings.isHeartbeatEnabled) },
                        trailing = {
                            Switch(
                                checked = settings.isHeartbeatEnabled,
                                onCheckedChange = onHeartbeatEnabledChange,
                                colors = SwitchDefaults.colors(checkedThumbColor = colors.accent,
                                    checkedTrackColor = colors.accent.copy(alpha = 0.5f))
                            )
                        }
                    )
                }
                item {
                    SettingsItem(icon = Icons.Outlined.Search, title = "记忆检索", subtitle = "检索数量、相似度与时间衰减",
                        onClick = onOpenMemorySearch)
                }
                // The subtitle shows accessMode exactly as the caller passes it.
                item {
                    SettingsItem(icon = Icons.Outlined.Build, title = "Shizuku", subtitle = "设备访问：$accessMode",
                        onClick = onOpenShizuku)
                }
                // Receives the remembered help flag so the row can open the dialog that is drawn
                // further down.
                item { with(ShizukuHelpItem(showShizukuHelp)) { item() } }
                item {
                    SettingsItem(icon = Icons.Outlined.Mic, title = "语音识别", subtitle = "识别引擎、唤醒词",
                        onClick = onOpenSpeechRecognition)
                }
                item {
                    SettingsItem(icon = Icons.Outlined.RecordVoiceOver, title = "朗读", subtitle = "朗读引擎、音色与跳过规则",
                        onClick = onOpenVoiceConfig)
                }
                item {
                    SettingsItem(icon = Icons.Outlined.Info, title = "关于", subtitle = "版本、仓库与作者",
                        onClick = onOpenAbout)
                }
            }
        }
        // The dismiss handler clears the same state object the row helper received, so the dialog
        // goes away on the next recomposition.
        if (showShizukuHelp.value) ShizukuHelpDialog(onDismiss = { setShowShizukuHelpDialog(showShizukuHelp, false) })
        if (showThemeDialog.value) {
            AlertDialog(
                onDismissRequest = { setShowThemeDialog(showThemeDialog, false) },
                title = { Text(stringResource(Res.string.theme_mode), color = colors.textPrimary) },
                text = {
                    Column {
                        // Each pair ties a ThemeMode to its label resource, and the list order
                        // sets the order of the options on screen.
                        listOf(
                            ThemeMode.LIGHT to Res.string.theme_mode_light,
                            ThemeMode.DARK to Res.string.theme_mode_dark,
                            ThemeMode.SYSTEM to Res.string.theme_mode_system
                        ).forEach { (mode, label) ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable {
                                    // The choice is reported before the dialog closes, so the
                                    // caller gets the mode even though the dialog leaves the
                                    // composition at once.
                                    onThemeModeChange(mode)
                                    setShowThemeDialog(showThemeDialog, false)
                                },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The radio button has no click handler of its own, so a tap
                                // anywhere on the row, label included, goes to the row's
                                // clickable. Its selected state follows settings.themeMode rather
                                // than any local value.
                                RadioButton(selected = settings.themeMode == mode, onClick = null)
                                Spacer(Modifier.width(8.dp))
                                Text(stringResource(label), color = colors.textPrimary)
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { setShowThemeDialog(showThemeDialog, false) }) {
                        // Cancel only closes the dialog, so the theme mode stays as it was.
                        Text(stringResource(Res.string.cancel), color = colors.accent)
                    }
                },
                containerColor = colors.surface
            )
        }
    }

    /** One row: icon, title and subtitle, and an optional control at the end. */
    @Composable
    fun SettingsItem(
        icon: ImageVector,
        title: String,
        subtitle: String,
        onClick: () -> Unit,
        trailing: (@Composable () -> Unit)? = null,
    ) {
        val colors = AppTheme.currentTheme()
        // Modifier order gives the card its shape. The outer padding is the gap between cards,
        // clip before background and clickable keeps the fill and the ripple inside the rounded
        // corners, and the inner padding comes after clickable, so the whole card area responds to
        // taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.surface)
                .clickable { onClick() }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(colors.iconBackground()),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no content description because the title text next to it already
                // names the row.
                Icon(icon, contentDescription = null, tint = colors.accent, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) lets the text take all the width that is left, which pushes the trailing
            // control to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = colors.textPrimary, fontSize = 15.sp)
                Text(subtitle, color = colors.textSecondary, fontSize = 12.sp)
            }
            // With no trailing control, the text column fills the row up to the end padding.
            if (trailing != null) trailing()
        }
    }

    /**
     * A write to the state's value makes everything that reads it recompose, which here is the
     * check that shows or hides the theme dialog.
     */
    fun setShowThemeDialog(state: MutableState<Boolean>, show: Boolean) {
        state.value = show
    }
}
