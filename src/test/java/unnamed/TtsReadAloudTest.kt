/*
 * Tests read-aloud across TtsManager, the system engine, the HTTP and provider engines, the
 * playback queue and the persisted voice settings, all under Robolectric shadows. Playback is seen
 * indirectly: the media info provider set in fresh runs when a media player is given a source,
 * records the bytes of every tts_ file in the cache dir not seen before, and so adds one entry to
 * played per new audio file. System speech is seen through ShadowTextToSpeech, and the tests call
 * its init listener by hand. until polls a condition while idling the main looper.
 */
package unnamed

import android.os.Looper
import android.speech.tts.TextToSpeech
import com.fensavio.standin.TtsHttpStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TtsReadAloudTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Bytes of each audio file handed to a media player, in the order they were found.
     */
    private val played = java.util.concurrent.CopyOnWriteArrayList<ByteArray>()
    /**
     * File names already recorded, so each file is counted only once.
     */
    private val seen = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    @Before
    fun fresh() {
        // Singletons from an earlier test hold that test's application.
        listOf(TtsManager::class.java, AppConfigHolder::class.java).forEach {
            // Nulls the static INSTANCE field by reflection so the next getInstance builds an
            // object bound to this test's ctx.
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        ShadowMediaPlayer.setMediaInfoProvider {
            // The filter also adds to seen, so a file passes only the first time its name is met;
            // the !! fails the test if the cache dir cannot be listed.
            ctx.cacheDir.listFiles { f -> f.name.startsWith("tts_") && seen.add(f.name) }!!.forEach { played.add(it.readBytes()) }
            // Every source reports a duration of 1000 ms with no preparation delay, which the
            // queue test relies on when it advances the clock by one second.
            ShadowMediaPlayer.MediaInfo(1000, 0)
        }
    }

    @After
    fun release() {
        // Stops speech after each test so nothing carries over into the next.
        TtsManager.getInstance(ctx).stopSpeaking()
    }

    private fun until(what: String, cond: () -> Boolean) {
        // Gives up after 10 seconds with the played count in the message. Each pass idles the main
        // looper so posted callbacks run, then sleeps 10 ms so other threads can progress.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: played=${played.size}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun replyIsSpokenBySystemEngineLessWhatTheSkipRulesRemove() {
        val store = AppConfigHolder.getInstance(ctx)
        // Appends two extra entries, an unclosed-bracket pattern and an empty string, to whatever
        // skip rules the config already holds.
        store.update { it.copy(skipRules = it.skipRules + "[unclosed" + "") }
        val tts = TtsManager.getInstance(ctx)
        shadowOf(Looper.getMainLooper()).idle()
        // Idling first lets the manager create its engine; the test then reports init success
        // through that shadow's listener.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        until("engine ready") { tts.readyState.value }

        tts.speak("**Note** the answer (aside) is `x = 1` 42", true)
        until("spoken") { shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText != null }
        // Bold, bracketed and code spans go; the invalid and blank rules are passed over.
        assertEquals("the answer  is  42", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)

        // With cleanMarkdown off, the bold and bracketed parts reach the engine unchanged.
        store.update { it.copy(cleanMarkdown = false) }
        tts.speak("**raw** (kept)", false)
        until("spoken raw") { shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText == "**raw** (kept)" }
    }

    @Test
    fun aSystemEngineThatFailedToStartStartsAgainOnTheNextCall() {
        val engine = SystemTtsEngine(ctx, "zh-CN", "", 1f, 1f)
        val before = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // initialize runs on another thread because it does not return until the init listener is
        // called, which the test does below.
        val first = CoroutineScope(Dispatchers.IO).async { engine.initialize() }
        // Waits until the engine has made a new TextToSpeech, judged against the instance seen
        // before the call.
        until("system engine made") { ShadowTextToSpeech.getLastTextToSpeechInstance() !== before }
        val failed = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(failed).onInitListener.onInit(TextToSpeech.ERROR)
        assertFalse(runBlocking { first.await() })

        val second = CoroutineScope(Dispatchers.IO).async { engine.initialize() }
        // Stops on either a new instance or the call finishing. A second call that returns without
        // making a new engine then fails at the assertion below instead of timing out.
        until("second start") { second.isCompleted || ShadowTextToSpeech.getLastTextToSpeechInstance() !== failed }
        assertNotSame("the next call starts a new system engine", failed, ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The failed instance is expected to have been shut down and not left beside the new one.
        assertTrue(shadowOf(failed).isShutdown)
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertTrue(runBlocking { second.await() })
        engine.shutdown()
    }

    @Test
    fun httpEngineSendsTheTextAndPlaysTheAudioItGetsBack() {
        TtsHttpStandIn().use { standIn ->
            val store = AppConfigHolder.getInstance(ctx)
            // Setting serviceType and the engine config to HTTP_TTS at the TtsHttpStandIn base URL
            // makes TtsManager read aloud through HTTP.
            store.update {
                VoiceConfig.Companion().withEngine(it.copy(serviceType = "HTTP_TTS"), "HTTP_TTS",
                    TtsHttpConfig(standIn.baseUrl, "", "tts-1", "alloy"))
            }
            val tts = TtsManager.getInstance(ctx)
            until("engine ready") { tts.readyState.value }

            // With cleaning on, the bracketed part is dropped, so only the first two characters
            // reach the server and the played bytes are its audio for them.
            tts.speak("你好 (旁白)", true)
            until("audio played") { played.isNotEmpty() }
            assertEquals(listOf("你好"), standIn.receivedTexts)
            assertArrayEquals(TtsHttpStandIn.audioFor("你好"), played.single())

            // A changed engine setting is used by the next reading.
            TtsHttpStandIn().use { moved ->
                store.update { VoiceConfig.Companion().withEngine(it, "HTTP_TTS", TtsHttpConfig(moved.baseUrl, "", "tts-1", "alloy")) }
                // The config update above points the engine at the second server while the first
                // is still open, and this reading must go to the second.
                tts.speak("再见", true)
                until("changed engine played") { played.size == 2 }
                assertEquals(listOf("再见"), moved.receivedTexts)
            }
        }
    }

    @Test
    fun providerEnginesUnwrapTheAudioFromTheirJsonReplies() {
        TtsHttpStandIn().use { standIn ->
            listOf(MiniMaxTtsEngine(ctx, standIn.baseUrl, "key", "speech-02", "female-1"),
                DoubaoTtsEngine(ctx, standIn.baseUrl, "token", "appid", "zh_female")).forEachIndexed { i, engine ->
                kotlinx.coroutines.runBlocking {
                    assertEquals(true, engine.initialize())
                    engine.speak("第${i}句", false, 1f, 1f)
                }
                // Each engine adds one played file, so engine i is done when there are i + 1.
                until("audio played") { played.size == i + 1 }
                // Both engines use one server; played[i] must be that server's audio for engine
                // i's sentence, taken out of the JSON reply.
                assertArrayEquals(TtsHttpStandIn.audioFor("第${i}句"), played[i])
                engine.shutdown()
            }
            // Without a key a provider engine is not ready.
            kotlinx.coroutines.runBlocking {
                val keyless = MiniMaxTtsEngine(ctx, standIn.baseUrl, "", "m", "v")
                assertEquals(false, keyless.initialize())
                keyless.shutdown()
            }
        }
    }

    @Test
    fun queuedChunkWaitsForThePlayingOneToFinish() {
        val queue = TtsPlaybackQueue(ctx)
        try {
            // Two non-interrupting chunks: the second must wait until the first has finished
            // playing.
            queue.enqueue(byteArrayOf(1), "one", false)
            queue.enqueue(byteArrayOf(2), "two", false)
            until("first chunk playing") { played.size == 1 }
            // The pause gives a wrongly started second chunk time to show up; played still holding
            // one file afterwards shows that it waited.
            Thread.sleep(200)
            assertEquals("one", queue.currentText.value)
            assertEquals(1, played.size)

            // Moves the looper clock by 1000 ms, the duration given to every file, so the first
            // player completes and the queue moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            until("second chunk playing") { played.size == 2 }
            assertArrayEquals(byteArrayOf(2), played[1])

            // An interrupting chunk drops what was waiting and cuts the playing one short.
            queue.enqueue(byteArrayOf(3), "three", false)
            // The true flag makes four interrupting: three is dropped unplayed, and four becomes
            // the third file played.
            queue.enqueue(byteArrayOf(4), "four", true)
            until("interrupting chunk playing") { played.size == 3 }
            assertArrayEquals(byteArrayOf(4), played[2])
        } finally {
            // The queue is released even when an assertion fails.
            queue.release()
        }
    }

    @Test
    fun voiceSettingsSurviveARestartAndResetRestoresDefaults() {
        val store = AppConfigHolder.getInstance(ctx)
        store.update {
            VoiceConfig.Companion().withEngine(it.copy(serviceType = "MINIMAX_TTS", speechRate = 1.5f, autoReadEnabled = true,
                edgeVoiceId = "zh-CN-YunxiNeural", skipRules = listOf("\\d+")), "MINIMAX_TTS",
                TtsHttpConfig("https://api.example", "key", "speech-02", "female-1"))
        }
        val saved = store.getConfig()
        // A second AppConfigHolder built with reflection acts as a restart and must read back
        // everything that was saved.
        val restarted = AppConfigHolder::class.java.getDeclaredConstructor(android.content.Context::class.java)
            .apply { isAccessible = true }.newInstance(ctx)
        assertEquals(saved, restarted.getConfig())
        // The voice id comes from the engine config passed to withEngine and survives together
        // with the flat fields.
        assertEquals("female-1", restarted.getConfig().engine.voiceId)

        // restoreDefaultRules replaces only skipRules, here dropping the \d+ rule, and serviceType
        // stays as it was.
        store.restoreDefaultRules()
        assertEquals(VoiceConfig.MARKDOWN_PATTERNS, store.getConfig().skipRules)
        assertEquals("MINIMAX_TTS", store.getConfig().serviceType)

        // reset brings everything, seen through voiceConfig, back to VoiceConfig.DEFAULT.
        store.reset()
        assertEquals(VoiceConfig.DEFAULT, store.voiceConfig.value)
    }
}
