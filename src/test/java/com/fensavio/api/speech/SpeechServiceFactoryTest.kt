/*
 * Checks how SpeechServiceFactory picks a provider: Android's by default, and Sherpa's whenever
 * the model files are present, whatever type was saved. It also checks that the instance is
 * cached, and that after deleteModel the saved type decides. A stored name that is not a known
 * type falls back to Android's.
 */
package com.fensavio.api.speech

import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpeechServiceFactoryTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * A shared singleton whose cached instance would outlive a test, so reset is called after each
     * one.
     */
    private val factory = SpeechServiceFactory.INSTANCE

    @After
    fun reset() = factory.resetInstance()

    @Test
    fun downloadedModelWinsOverTheSavedChoiceAndDeletingItFallsBack() {
        // Clears any instance cached before this test.
        factory.resetInstance()
        assertTrue(factory.getInstance(ctx) is AndroidSpeechProvider)

        SpeechModelManager.modelDir(ctx).mkdirs()
        SpeechModelManager.MODEL_FILES.forEach { SpeechModelManager.modelFile(ctx, it).writeText("x") }
        factory.saveType(ctx, SpeechServiceFactory.SpeechServiceType.ANDROID_NATIVE)
        val local = factory.getInstance(ctx)
        assertTrue(local is SherpaSpeechProvider)
        // While the choice is unchanged, the same cached provider is returned.
        assertSame(local, factory.getInstance(ctx))

        SpeechModelManager.deleteModel(ctx)
        assertTrue(factory.getInstance(ctx) is AndroidSpeechProvider)

        // Without a model the saved choice decides; an unknown stored name falls back to Android's.
        factory.saveType(ctx, SpeechServiceFactory.SpeechServiceType.SHERPA_NCNN)
        assertTrue(factory.getInstance(ctx) is SherpaSpeechProvider)
        // Writes a name that is not a known type straight into the prefs file and key the factory
        // reads.
        ctx.getSharedPreferences("fensavio_speech_prefs", 0).edit().putString("stt_service_type", "CLOUD").commit()
        assertTrue(factory.getInstance(ctx) is AndroidSpeechProvider)
    }
}
