package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The engine that stands when none is configured: it never becomes ready and speaks nothing.
 */
class DefaultSpeechEngine : SpeechEngine {
    private val speaking = MutableStateFlow(false)

    override suspend fun initialize(): Boolean = false

    override suspend fun speak(text: String, interrupt: Boolean, rate: Float, pitch: Float) {}

    override fun stop() {}

    override fun shutdown() {}

    override fun speakingFlow(): Flow<Boolean> = speaking
}
