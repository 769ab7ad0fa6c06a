/*
 * Runs one WakeLoop through two spoken turns and a hang-up, with the agent on a local LLM server
 * and speech played through Robolectric's recognizer and text-to-speech shadows. The test answers
 * each step the loop waits for: it reports the TTS engine ready, marks each reply's reading as
 * started and done, feeds the second turn as a recognition result, then calls stop while the loop
 * listens for a third. until pumps the main looper and, on timeout, reports the spoken text, loop
 * state and partial text.
 */
package com.fensavio.wake

import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import com.fensavio.api.speech.SpeechServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import llmstub.LlmStubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import unnamed.AppConfigHolder
import unnamed.MobileAgent
import unnamed.TtsManager
import unnamed.VlmClient
import unnamed.WorkspaceManager

@RunWith(RobolectricTestRunner::class)
class WakeLoopTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Kept only so a timeout message can show the loop's state.
     */
    private var lastLoop: WakeLoop? = null

    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: spoken=${runCatching { tts().spokenTextList }.getOrNull()} state=${lastLoop?.loopState?.value} partial=${lastLoop?.partialText?.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun tts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /** The system engine reports the reading as started and finished. */
    private fun readOut() {
        // Waits for voicesState to turn true after onStart and false after onDone, so the loop
        // sees the reading end before the test moves on.
        tts().utteranceProgressListener.onStart("u")
        until("reading") { TtsManager.getInstance(ctx).voicesState.value }
        tts().utteranceProgressListener.onDone("u")
        until("reading over") { !TtsManager.getInstance(ctx).voicesState.value }
    }

    @Test
    fun wakePhraseReachesTheAgentAndTheConversationGoesOnUntilHangUp() {
        // Singletons from an earlier test hold that test's application and settings.
        listOf(TtsManager::class.java, AppConfigHolder::class.java).forEach {
            // Clearing each static INSTANCE makes getInstance build a new one for this test's
            // application.
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        SpeechServiceFactory.INSTANCE.resetInstance()
        ShadowSpeechRecognizer.reset()
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(ctx)
        // Multi-turn makes the loop listen again after each reply instead of finishing.
        WakeSettings.from(ctx).apply {
            multiTurnEnabled = true
            idleExitSeconds = 60
            partialSilenceTimeoutMs = 500
        }
        LlmStubServer("sk-test", "stub-model").use { server ->
            val agent = MobileAgent(ctx, VlmClient("sk-test", server.baseUrl(), "stub-model"))
            // Creating TtsManager and idling the looper brings the TTS engine into being, and
            // onInit with SUCCESS then reports it ready.
            TtsManager.getInstance(ctx)
            shadowOf(Looper.getMainLooper()).idle()
            tts().onInitListener.onInit(TextToSpeech.SUCCESS)

            val loop = WakeLoop(ctx, SpeechServiceFactory.INSTANCE.getInstance(ctx), agent)
            lastLoop = loop
            // The loop runs on a background dispatcher so this thread can keep pumping the main
            // looper it depends on.
            val job = CoroutineScope(Dispatchers.Default).launch { loop.run("小芬小芬 今天几号") }

            // The server echoes the whole first utterance, wake phrase included, after "You said:
            // ".
            until("reply read aloud") { tts().lastSpokenText == "You said: 小芬小芬 今天几号" }
            readOut()
            until("listening for the next turn") {
                ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.let { shadowOf(it).lastRecognizerIntent } != null
            }
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
                putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("明天呢"))
            })
            until("second reply read aloud") { tts().lastSpokenText == "You said: 明天呢" }
            readOut()

            // The user hangs up while the loop listens for a third turn.
            until("listening again") { loop.loopState.value == WakeLoop.LoopState.LISTENING && server.requestCount() == 2 }
            loop.stop()
            until("conversation over") { job.isCompleted }
            assertEquals(WakeLoop.LoopState.FINISHED, loop.loopState.value)
            // Stopping during the third listen sends no further request, so the count stays at
            // two.
            assertEquals(2, server.requestCount())
        }
    }
}
