package unnamed

import androidx.compose.runtime.MutableState
import com.fensavio.api.speech.SpeechService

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
            enablePartialResults = true,
            interactive = true
        )

        if (!started) {
            updateEnabled(isRecording, false)
            setStateText(recognizedText, "")
        }
    }
}
