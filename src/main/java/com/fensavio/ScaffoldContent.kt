/*
 * Holds the shared UI state and wraps it in a Material 3 scaffold that paints the theme background
 * and reserves no window insets itself. Inside the scaffold body, every field except the colors is
 * forwarded to ScreenContent. ScreenContent then applies the scaffold padding plus the system-bar
 * and keyboard insets.
 */
package com.fensavio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.DrawerState
import unnamed.FallbackProvider
import unnamed.HistoryRecord
import unnamed.TokenUsage
import unnamed.ThemeColors

/**
 * Most fields are State or MutableState holders passed by reference, so a write in any screen
 * below is seen by every reader and triggers recomposition.
 */
data class ScaffoldContent(
    val colors: ThemeColors,
    val selectedRecord: MutableState<HistoryRecord?>,
    val currentScreen: MutableState<String>,
    val activity: MainActivity,
    val useStreaming: Boolean,
    val messages: State<List<UiMessage>>,
    val agentStatus: State<String>,
    val usage: State<TokenUsage?>,
    val modelInput: MutableState<String>,
    val endpointInput: MutableState<String>,
    val scope: CoroutineScope,
    val drawerState: DrawerState,
    val showDeleteDialog: MutableState<Boolean>,
    val customModelName: MutableState<String>,
    val fallbackUrl: MutableState<String>,
    val selectedProvider: MutableState<VlmProvider?>,
    val selectedFallback: MutableState<FallbackProvider?>,
    val importedImage: MutableState<String?>,
    val pendingModel: MutableState<AvailableModel?>
) {
    @Composable
    fun Content() {
        // Zero content insets keep padding free of system bars, so ScreenContent can add status,
        // navigation and IME padding once without doubling them.
        Scaffold(
            modifier = Modifier.background(colors.bg),
            containerColor = colors.bg,
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { padding ->
            val content = ScreenContent(selectedRecord, currentScreen, activity, useStreaming, messages, agentStatus, usage, modelInput, endpointInput, scope, drawerState, showDeleteDialog, customModelName, fallbackUrl, selectedProvider, selectedFallback, importedImage, pendingModel)
            // A fresh ScreenContent is built on each recomposition of the body; it holds only
            // references, so no state is lost.
            content.Content(padding)
        }
    }
}
