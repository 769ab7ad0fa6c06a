/*
 * Drives press-to-talk voice input from pointer events. A press starts recording or asks for the
 * microphone permission, dragging upward past a threshold arms cancellation, and releasing either
 * cancels or stops the recording. The handler shares isRecording, isCancelHint and recognizedText
 * with the task classes and launches those tasks in scope, so the gesture loop never waits on the
 * speech service.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fensavio.api.speech.SpeechService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VoiceGestureHandler(
    private val context: Context,
    private val scope: CoroutineScope,
    private val isRecording: MutableState<Boolean>,
    private val isCancelHint: MutableState<Boolean>,
    private val recognizedText: MutableState<String>,
    private val speechService: SpeechService,
    private val onInputChange: (String) -> Unit
) {

    suspend fun AwaitPointerEventScope.handle() {
        // requireUnconsumed = false lets the press begin recording even when another handler has
        // already consumed the down event.
        val down = awaitFirstDown(requireUnconsumed = false)
        val startY = down.position.y
        var cancel = false

        isRecording.value = true
        isCancelHint.value = false
        recognizedText.value = ""

        val hasAudioPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED

        if (hasAudioPermission) {
            scope.launch {
                StartRecordingTask(
                    speechService,
                    isRecording,
                    recognizedText
                ).run()
            }
        } else {
            (context as? Activity)?.let { activity ->
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        Manifest.permission.RECORD_AUDIO
                    ),
                    100
                )
            }
            // Without the permission the press does not record. The permission request with code
            // 100 is sent only when context is an Activity.
            isRecording.value = false
        }

        // Swiping upwards far enough from the initial touch marks the recording as cancelled
        do {
            val event = awaitPointerEvent()
            event.changes.firstOrNull()?.let { change ->
                val dy = startY - change.position.y
                // dy is positive when the finger is above where it started. For example, a touch
                // that starts at y=500 and moves to y=400 gives dy=100, which is over 80 and shows
                // the cancel hint.
                isCancelHint.value = dy > 80
                if (isCancelHint.value) {
                    // cancel stays set once armed, so dragging back down before release still
                    // cancels the recording.
                    cancel = true
                }
                change.consume()
            }
        } while (event.changes.firstOrNull()?.pressed == true)

        isCancelHint.value = false

        if (cancel) {
            scope.launch {
                CancelRecordingTask(
                    speechService = speechService,
                    isRecording = isRecording,
                    recognizedText = recognizedText
                ).run()
            }
        } else {
            scope.launch {
                StopRecordingTask(
                    speechService = speechService,
                    onInputChange = onInputChange,
                    recognizedText = recognizedText,
                    isRecording = isRecording
                ).run()
            }
        }
    }
}
