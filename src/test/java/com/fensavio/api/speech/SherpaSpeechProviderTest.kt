/*
 * Checks that SherpaSpeechProvider initializes only once its model files are present, reads the
 * microphone through ShadowAudioRecord, and ends an utterance with a final result after the
 * configured silence.
 */
package com.fensavio.api.speech

import com.fensavio.wake.WakeSettings
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class SherpaSpeechProviderTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /** The microphone: 10 ms frames carrying the characters (as the recognizer stand-in reads them), then silence. */
    private fun speak(text: String) {
        // For example, "你好世界" gives 4 frames, each filled with one character's code, plus 400
        // silent frames: 64,640 samples, about 4 s of silence by the 10 ms frame.
        val frames = text.map { c -> ShortArray(160) { c.code.toShort() } } + List(400) { ShortArray(160) }
        val pcm = frames.flatMap { it.asList() }.toShortArray()
        var pos = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Copies up to sizeInShorts samples from where the last read stopped; once all have
            // been read it returns 0.
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                if (pos >= pcm.size) return 0
                val n = minOf(sizeInShorts, pcm.size - pos)
                System.arraycopy(pcm, pos, audioData, offsetInShorts, n)
                pos += n
                return n
            }
        })
    }

    @Test
    fun utteranceEndsAtTheConfiguredSilenceAsAFinalResult() = runBlocking {
        // No model files exist yet, so initialize returns false.
        assertFalse(SherpaSpeechProvider(ctx).initialize())
        SpeechModelManager.modelDir(ctx).mkdirs()
        // Each required model file is created with the text x, which is enough here for initialize
        // to proceed.
        SpeechModelManager.MODEL_FILES.forEach { SpeechModelManager.modelFile(ctx, it).writeText("x") }
        // Set to 0.5 before the provider is built and initialized.
        WakeSettings.from(ctx).endpointRule1 = 0.5f
        val provider = SherpaSpeechProvider(ctx)
        provider.initialize()
        speak("你好世界")

        // Bounds the wait at 10 s, so a result that never comes fails the test instead of hanging
        // it.
        val result = withTimeout(10_000) {
            // UNDISPATCHED starts collecting at once, before startRecognition runs, so an early
            // final result is not missed.
            val final = async(start = CoroutineStart.UNDISPATCHED) { provider.recognitionResultFlow.first { it.isFinal } }
            provider.startRecognition("zh-CN", false, true)
            final.await()
        }
        // The final text is the characters carried by the frames.
        assertEquals("你好世界", result.text)
        provider.shutdown()
    }
}
