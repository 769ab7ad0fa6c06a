package com.fensavio

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ChatScreen
import unnamed.ChatUiState
import unnamed.JobsScreen
import unnamed.SkillsScreen
import unnamed.StatsScreen
import unnamed.showMainScreen
import unnamed.ThemeColors
import unnamed.TokenUsageRepository

/** The screen area: the current route's screen in a Scaffold; back returns to the chat. */
@Composable
internal fun ShellContent(activity: MainActivity, colors: ThemeColors, drawerState: DrawerState, scope: CoroutineScope) {
    Scaffold(containerColor = colors.bg, contentWindowInsets = WindowInsets(0, 0, 0, 0)) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            val home = NavTab.Home.INSTANCE.route
            BackHandler(enabled = activity.currentRoute.value != home) { activity.currentRoute.value = home }
            AnimatedContent(
                targetState = activity.currentRoute.value,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "screen"
            ) { route ->
                ScreenContentBody(activity, route, drawerState, scope)
            }
        }
    }
}

/** The screen of one route. */
@Composable
internal fun ScreenContentBody(activity: MainActivity, route: String, drawerState: DrawerState, scope: CoroutineScope) {
    val backToChat = { activity.currentRoute.value = NavTab.Home.INSTANCE.route }
    val settings = activity.settingsManager.settings.collectAsState()
    when (route) {
        NavTab.Home.INSTANCE.route -> {
            LaunchedEffect(Unit) { activity.runRefresh() }
            LaunchedEffect(activity.agentController) { activity.runSessionRestore() }
            ChatScreen(
            ChatUiState(),
            emptyList(),
            activity.messages.collectAsState().value,
            activity.isLoading.collectAsState().value,
            activity.streamingMessageId.collectAsState().value,
            { instruction ->
                activity.sendInstruction(
                    instruction,
                    settings.value.currentProviderApiKey,
                    settings.value.effectiveProviderUrl,
                    settings.value.effectiveModel,
                    settings.value.selectedProvider.id,
                    ""
                )
            },
            { activity.agentController?.stop() },
            {
                activity.agentController?.cancel()
                activity.agentController?.reset()
                activity.messages.value = emptyList()
                activity.pendingImages.value = emptyList()
                Toast.makeText(activity, "New session started", Toast.LENGTH_SHORT).show()
            },
            { activity.imagePickerLauncher.launch(arrayOf("image/*")) },
            activity.pendingImages.collectAsState().value,
            { index ->
                val images = activity.pendingImages.value.toMutableList()
                if (index >= 0 && index < images.size) {
                    images.removeAt(index)
                    activity.pendingImages.value = images
                }
            },
            activity.pendingFileNames.collectAsState().value,
            activity.pendingFiles.collectAsState().value,
            { activity.filePickerLauncher.launch(arrayOf("*/*")) },
            { index ->
                val files = activity.pendingFiles.value.toMutableList()
                val fileNames = activity.pendingFileNames.value.toMutableList()
                if (index >= 0 && index < files.size) {
                    files.removeAt(index)
                    fileNames.removeAt(index)
                    activity.pendingFiles.value = files
                    activity.pendingFileNames.value = fileNames
                }
            },
            false,
            settings.value.effectiveModel,
            { activity.currentRoute.value = NavTab.Model.INSTANCE.route },
            { },
            false,
            { scope.launch { drawerState.apply { if (isClosed) open() else close() } } },
            isUploading = activity.isUploading.collectAsState().value,
            modelNameLabel = activity.statusText.collectAsState().value,
            onLogoClick = { activity.statusText.value = "" })
        }
        NavTab.TokenUsage.INSTANCE.route -> StatsScreen(TokenUsageRepository(activity), backToChat)
        NavTab.Skills.INSTANCE.route -> SkillsScreen(backToChat)
        NavTab.Cron.INSTANCE.route -> JobsScreen(backToChat)
        NavTab.Capabilities.INSTANCE.route -> showMainScreen(backToChat)
        else -> {
            val tab = MainActivity.navTabs.first { it.route == route }
            PendingScreen(tab, backToChat)
        }
    }
}

/** A tab whose screen is not in the build yet: its title and the way back. */
@Composable
private fun PendingScreen(tab: NavTab, onBack: () -> Unit) {
    val colors = unnamed.AppTheme.currentTheme()
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(4.dp)) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = colors.iconTint())
            }
            Text(tab.label, color = colors.textPrimary, fontSize = 20.sp)
        }
    }
}
