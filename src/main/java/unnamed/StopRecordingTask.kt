/*
 * Stops recognition and passes any non-blank recognized text to onInputChange, then clears the
 * recording state.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.fensavio.api.speech.SpeechService
import kotlinx.coroutines.delay

class StopRecordingTask(
    private val speechService: SpeechService,
    private val onInputChange: (String) -> Unit,
    private val recognizedText: MutableState<String>,
    private val isRecording: MutableState<Boolean>
) {

    suspend fun run() {
        speechService.stopRecognition()
        // The pause lets a last result reach recognizedText before it is read and forwarded.
        delay(timeMillis = 300)

        if (!recognizedText.value.isBlank()) {
            onInputChange(recognizedText.value)
        }

        isRecording.value = false
        recognizedText.value = ""
    }
}
