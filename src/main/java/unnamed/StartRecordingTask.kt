package unnamed

import androidx.compose.runtime.MutableState
import com.fensavio.api.speech.SpeechService
import kotlinx.coroutines.flow.transformWhile

class StartRecordingTask(
    private val speechService: SpeechService,
    private val isRecording: MutableState<Boolean>,
    private val recognizedText: MutableState<String>
) {

    /**
     * The handler has already set the recording flag before this runs. If recognition fails to
     * start, that flag and the cleared text are reset here.
     */
    suspend fun run() {
        speechService.initialize()

        val started = speechService.startRecognition(
            continuous = false,
            interimResults = true
        )

        if (!started) {
            isRecording.value = false
            recognizedText.value = ""
        } else {
            // The recognizer's text (partials, then the final one StopRecordingTask waits for)
            // goes into recognizedText; a cancelled recording stops following at its next result.
            speechService.recognitionResultFlow
                .transformWhile { emit(it); !it.isFinal && isRecording.value }
                .collect { recognizedText.value = it.text }
        }
    }
}
