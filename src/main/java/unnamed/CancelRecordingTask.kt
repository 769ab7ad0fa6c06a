/*
 * Aborts speech recognition, then resets the shared recording flag and clears the recognized text,
 * so any partial transcript is dropped.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.fensavio.api.speech.SpeechService

class CancelRecordingTask(
    private val speechService: SpeechService,
    private val isRecording: MutableState<Boolean>,
    private val recognizedText: MutableState<String>
) {

    suspend fun run() {
        speechService.cancelRecognition()
        isRecording.value = false
        recognizedText.value = ""
    }
}
