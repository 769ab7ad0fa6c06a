/*
 * Drives VoiceGestureHandler with pointer events in an offscreen ImageComposeScene, while
 * Robolectric's shadow speech recognizer feeds it partial and final results. The handler writes
 * into the mutable states passed in and reports submitted text through the trailing lambda, which
 * the test collects in sent. Pressing starts recording, releasing in place submits the final
 * result, and moving up before release cancels, clears recognizedText and sends nothing. Idling
 * the main looper after each event lets the posted recognizer callbacks and the coroutines on
 * Dispatchers.Main run.
 */
package unnamed

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import com.fensavio.api.speech.SpeechServiceFactory
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class HoldToTalkTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Wraps one recognition candidate in a Bundle under RESULTS_RECOGNITION, the key the
     * recognizer's listener reads results from.
     */
    private fun results(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    /**
     * Without idling, work posted to the main looper by the handler and the recognizer would not
     * run before the assertions.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun releaseSubmitsWhatWasHeardAndSlidingUpCancels() {
        shadowOf(ctx).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Both resets keep a recognizer from an earlier test from being the one that
        // getLatestSpeechRecognizer returns.
        SpeechServiceFactory.INSTANCE.resetInstance()
        ShadowSpeechRecognizer.reset()
        val isRecording = mutableStateOf(false)
        val recognizedText = mutableStateOf("")
        val sent = mutableListOf<String>()
        val handler = VoiceGestureHandler(ctx, CoroutineScope(Dispatchers.Main), isRecording, mutableStateOf(false),
            recognizedText, SpeechServiceFactory.INSTANCE.getInstance(ctx)) { sent.add(it) }
        val scene = ImageComposeScene(200, 400, coroutineContext = Dispatchers.Main) {
            Box(Modifier.fillMaxSize().pointerInput(Unit) {
                // The endless loop enters the handler again for each gesture, so the second press
                // is handled after the first gesture ends.
                while (true) awaitPointerEventScope { with(handler) { handle() } }
            })
        }
        try {
            scene.sendPointerEvent(PointerEventType.Press, Offset(100f, 300f))
            idle()
            assertTrue(isRecording.value)
            val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
            recognizer.triggerOnPartialResults(results("你好"))
            idle()
            assertEquals("你好", recognizedText.value)
            scene.sendPointerEvent(PointerEventType.Release, Offset(100f, 300f))
            idle()
            recognizer.triggerOnResults(results("你好世界"))
            // The final result arrives only after the release, and the submission is checked once
            // 300 ms of looper time has passed.
            idle(300)
            assertEquals(listOf("你好世界"), sent)
            assertEquals(false, isRecording.value)

            // Slide up more than 80 px before letting go: nothing is sent.
            scene.sendPointerEvent(PointerEventType.Press, Offset(100f, 300f))
            idle()
            recognizer.triggerOnPartialResults(results("算了"))
            // Moving from y 300 to y 200 is a 100 px rise, past the 80 px cancel distance.
            scene.sendPointerEvent(PointerEventType.Move, Offset(100f, 200f))
            scene.sendPointerEvent(PointerEventType.Release, Offset(100f, 200f))
            idle(300)
            assertEquals(listOf("你好世界"), sent)
            assertEquals("", recognizedText.value)
            assertEquals(false, isRecording.value)
        } finally {
            scene.close()
        }
    }
}
