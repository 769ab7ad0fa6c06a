package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * A text-to-speech engine as TtsManager drives it; TtsEngineFactory builds one per service type.
 */
interface SpeechEngine {
    /** True when the engine can speak (system TTS bound, or the HTTP endpoint configured). */
    suspend fun initialize(): Boolean

    suspend fun speak(text: String, interrupt: Boolean, rate: Float, pitch: Float)

    fun stop()

    fun shutdown()

    /** True while the engine is speaking. */
    fun speakingFlow(): Flow<Boolean>
}
