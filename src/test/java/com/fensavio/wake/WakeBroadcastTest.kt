/*
 * Drives WakeForegroundService through Robolectric's speech recognizer: a heard result containing
 * the configured wake phrase starts VoiceFloatingService with the heard text, and other speech
 * starts nothing. listenFor resets the recognizer, factory and preference singletons, saves the
 * settings, starts the service and waits until both the recognizer has been started and the wake
 * loop is collecting recognitionResultFlow; a result fired before then would find no subscriber.
 * until pumps the main looper while polling, since the services post work there.
 */
package com.fensavio.wake

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import com.fensavio.App
import com.fensavio.api.speech.SpeechServiceFactory
import com.fensavio.wake.floating.VoiceFloatingService
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import llmstub.LlmStubServer
import unnamed.MobileAgent
import unnamed.VlmClient

@RunWith(RobolectricTestRunner::class)
class WakeBroadcastTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Gives up after 10 s through check, naming what was awaited.
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Delivers a single recognition result to the most recently created recognizer.
     */
    private fun hear(text: String) = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })

    /** The wake service started with phrase set, its recognizer listening. */
    private fun listenFor(phrase: String) {
        SpeechServiceFactory.INSTANCE.resetInstance()
        ShadowSpeechRecognizer.reset()
        // Dropping the cached instance makes WakePreferences.obtain build one for this test's
        // application.
        WakePreferences.instance = null
        shadowOf(ctx).clearStartedServices()   // those the app's start asked for
        WakeSettings.from(ctx).apply {
            wakeEnabled = true
            wakePhrase = phrase
        }
        Robolectric.buildService(WakeForegroundService::class.java, Intent(WakeForegroundService.ACTION_START))
            .create().startCommand(0, 1)
        until("recognizer listening") {
            ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.let { shadowOf(it).lastRecognizerIntent } != null
        }
        until("wake loop reading results") {
            (SpeechServiceFactory.INSTANCE.getInstance(ctx).recognitionResultFlow as MutableSharedFlow<*>).subscriptionCount.value > 0
        }
    }

    @Test
    fun aWakePhraseWithSpacesAndPunctuationMatchesToo() {
        // The saved phrase differs from the heard words by case and a comma, yet the conversation
        // still starts.
        listenFor("Hey, Fen")
        hear("hey fen what's on today")
        until("voice conversation started") { shadowOf(ctx).peekNextStartedService() != null }
        assertEquals(VoiceFloatingService::class.java.name, shadowOf(ctx).nextStartedService.component?.className)
    }

    @Test
    fun heardWakePhraseStartsTheVoiceConversationWithIt() {
        listenFor("小芬小芬")

        hear("今天天气不错")
        // Gives the wake loop time to act on the non-matching result before checking that nothing
        // started.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(ctx).peekNextStartedService())

        // Spaces and punctuation don't stop the match.
        hear("嗨，小芬 小芬！帮我看看日程")
        until("voice conversation started") { shadowOf(ctx).peekNextStartedService() != null }
        val started = shadowOf(ctx).nextStartedService
        assertEquals(VoiceFloatingService::class.java.name, started.component?.className)
        // The full heard sentence, not just the phrase, is passed on as pending_phrase.
        assertEquals("嗨，小芬 小芬！帮我看看日程", started.getStringExtra("pending_phrase"))
        // Wake listening stays suppressed while the conversation runs, and is released again once
        // the conversation service is destroyed.
        assertEquals(true, WakePreferences.obtain(ctx).isWakeSuppressed())

        // The conversation service hands the phrase to the app's agent as a turn.
        LlmStubServer("sk-test", "stub-model").use { server ->
            // The app's agent, as App.createAgent leaves it (without registering the device tools).
            val agent = MobileAgent(ctx, VlmClient("sk-test", server.baseUrl(), "stub-model"))
            // Sets the application's mobileAgent field so the conversation service uses this
            // agent, which talks to the local server.
            App::class.java.getDeclaredField("mobileAgent").apply { isAccessible = true }.set(ctx, agent)
            val conversation = Robolectric.buildService(VoiceFloatingService::class.java, started).create().startCommand(0, 1)
            // Waits for a request to reach the server and for the agent to finish its turn.
            until("agent turn") { server.requestCount() > 0 && !agent.isBusy }
            val messages = server.lastRequest().getJSONArray("messages")
            // The last message sent to the server is the heard sentence.
            assertEquals("嗨，小芬 小芬！帮我看看日程", messages.getJSONObject(messages.length() - 1).getString("content"))
            conversation.destroy()
            assertEquals(false, WakePreferences.obtain(ctx).isWakeSuppressed())
        }
    }
}
