package unnamed

import androidx.compose.runtime.MutableState
import com.fensavio.api.speech.SpeechService
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch

class StartRecordingTask(
    private val speechService: SpeechService,
    private val isRecording: MutableState<Boolean>,
    private val recognizedText: MutableState<String>
) {

    /**
     * The handler has already set the recording flag before this runs. If recognition fails to
     * start, that flag and the cleared text are reset here.
     */
    suspend fun run() = coroutineScope {
        speechService.initialize()

        // The recognizer's text (partials, then the final one StopRecordingTask waits for) goes
        // into recognizedText; followed from before the start, so no early result is missed. A
        // cancelled recording stops following at its next result.
        val follow = launch(start = CoroutineStart.UNDISPATCHED) {
            speechService.recognitionResultFlow
                .transformWhile { emit(it); !it.isFinal && isRecording.value }
                .collect { recognizedText.value = it.text }
        }

        val started = speechService.startRecognition(
            continuous = false,
            interimResults = true
        )

        if (!started) {
            follow.cancel()
            isRecording.value = false
            recognizedText.value = ""
        }
    }
}
