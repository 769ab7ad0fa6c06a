// Stand-in for the sherpa-ncnn Kotlin API (com.k2fsa.sherpa.ncnn) and its native recognizer
// libsherpa-ncnn-jni.so with the zipformer model, which are not on Maven Central. Only the classes
// and members SherpaNcnnKt and SherpaSpeechProvider call are here. It does not recognise speech:
// it reads text carried in the PCM itself. A 10 ms frame (160 samples at 16 kHz) whose samples all
// hold the same non-zero 16-bit value v carries the character v (as unsigned, so any BMP
// character); an all-zero frame is silence. An endpoint is reached after rule1 seconds of silence
// once text was heard (rule2 after short text is not modelled), or when the utterance passes rule3
// seconds.
package com.k2fsa.sherpa.ncnn

import android.content.res.AssetManager
import kotlin.math.roundToInt

data class FeatureExtractorConfig(var sampleRate: Float, var featureDim: Int)

data class DecoderConfig(var method: String = "modified_beam_search", var numActivePaths: Int = 4)

data class ModelConfig(
    var encoderParam: String,
    var encoderBin: String,
    var decoderParam: String,
    var decoderBin: String,
    var joinerParam: String,
    var joinerBin: String,
    var tokens: String,
    var numThreads: Int = 1,
    var useGPU: Boolean = false,
)

data class RecognizerConfig(
    var featConfig: FeatureExtractorConfig,
    var modelConfig: ModelConfig,
    var decoderConfig: DecoderConfig,
    var enableEndpoint: Boolean = true,
    var rule1MinTrailingSilence: Float = 2.4f,
    var rule2MinTrailingSilence: Float = 1.2f,
    var rule3MinUtteranceLength: Float = 20.0f,
)

class SherpaNcnn(var config: RecognizerConfig, assetManager: AssetManager? = null) {
    private val pending = ArrayList<Short>()
    private val heard = StringBuilder()
    private var trailingSilenceFrames = 0
    private var utteranceFrames = 0

    val text: String get() = heard.toString()

    fun acceptSamples(samples: FloatArray) {
        samples.forEach { pending.add((it * 32768f).roundToInt().coerceIn(-32768, 32767).toShort()) }
    }

    fun isReady(): Boolean = pending.size >= FRAME

    fun decode() {
        val frame = pending.subList(0, FRAME)
        val first = frame[0]
        if (first.toInt() != 0 && frame.all { it == first }) {
            heard.append((first.toInt() and 0xFFFF).toChar())
            trailingSilenceFrames = 0
        } else if (frame.all { it.toInt() == 0 }) {
            trailingSilenceFrames++
        }
        if (heard.isNotEmpty()) utteranceFrames++
        frame.clear()
    }

    fun isEndpoint(): Boolean {
        if (!config.enableEndpoint || heard.isEmpty()) return false
        val silence = trailingSilenceFrames * FRAME / config.featConfig.sampleRate
        val length = utteranceFrames * FRAME / config.featConfig.sampleRate
        return silence >= config.rule1MinTrailingSilence || length >= config.rule3MinUtteranceLength
    }

    fun inputFinished() {
        while (isReady()) decode()
    }

    fun reset(recreate: Boolean = false) {
        heard.clear()
        trailingSilenceFrames = 0
        utteranceFrames = 0
    }

    private companion object {
        const val FRAME = 160
    }
}
