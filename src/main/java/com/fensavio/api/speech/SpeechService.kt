package com.fensavio.api.speech

import kotlinx.coroutines.flow.Flow

/**
 * Speech recognition as the app uses it: hold-to-talk in the chat and the wake word service.
 * [SpeechServiceFactory] hands out the provider (local sherpa-ncnn model or Android's recognizer).
 */
interface SpeechService {
    data class RecognitionResult(val text: String, val isFinal: Boolean)

    /** Partial (isFinal=false) and final results of the running recognition. */
    val recognitionResultFlow: Flow<RecognitionResult>

    /** Input level 0..1 while recognising. */
    val volumeLevelFlow: Flow<Float>

    suspend fun initialize(): Boolean

    /**
     * Starts listening. [continuous] keeps recognising utterance after utterance until stopped;
     * otherwise one utterance is recognised. [interimResults] asks for partial results.
     */
    suspend fun startRecognition(language: String = "zh-CN", continuous: Boolean = false, interimResults: Boolean = true): Boolean

    /** Stops listening; what was heard so far is delivered as a final result. */
    fun stopRecognition()

    /** Stops listening and drops what was heard. */
    fun cancelRecognition()

    /** While muted (e.g. during TTS playback) input is not recognised. */
    fun setMuted(muted: Boolean)

    fun shutdown()
}
