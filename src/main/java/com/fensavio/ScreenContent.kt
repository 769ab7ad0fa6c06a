/*
 * Lays out the area under the scaffold and chooses what fills it: a history record's detail view
 * while one is selected, otherwise the current screen, with a fade between screens. A selected
 * record takes precedence, and the system back action clears it. Once the record is null, back
 * handling passes to other handlers. Insets are applied here because the scaffold passes zero
 * content insets.
 */
package com.fensavio

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.DrawerState
import unnamed.FallbackProvider
import unnamed.HistoryRecord
import unnamed.TokenUsage
import unnamed.RecordDetail

/**
 * Carries the same holders as ScaffoldContent minus the colors, so clearing selectedRecord here
 * also changes what every other reader sees.
 */
data class ScreenContent(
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
    fun Content(padding: PaddingValues) {
        // The scaffold padding is applied and then consumed, so the status-bar, navigation-bar and
        // IME paddings that follow add only what it did not already cover.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding)
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // Enabled only while a record is shown; back presses on an ordinary screen are left to
            // other handlers.
            BackHandler(enabled = selectedRecord.value != null) { onBackFromRecord() }
            // Read into a local so the smart cast to non-null holds for the call below.
            val selected = selectedRecord.value
            if (selected != null) {
                RecordDetail(record = selected, onBack = { onBackFromRecord() })
            } else {
                // Keyed on the screen name string; when it changes, the old screen fades out while
                // the new one fades in.
                AnimatedContent(
                    targetState = currentScreen.value,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "screen"
                ) {
                    // Receives the holders themselves, so the body's writes reach the same state
                    // this class reads.
                    ScreenContentBody(activity, useStreaming, currentScreen, messages, agentStatus, usage, modelInput, endpointInput, scope, drawerState, showDeleteDialog, selectedRecord, customModelName, fallbackUrl, selectedProvider, selectedFallback, importedImage, pendingModel)
                }
            }
        }
    }

    /**
     * Shared by the back handler and the detail view's back callback, so both leave the detail
     * view the same way and the next recomposition shows the current screen.
     */
    fun onBackFromRecord() {
        selectedRecord.value = null
    }
}
