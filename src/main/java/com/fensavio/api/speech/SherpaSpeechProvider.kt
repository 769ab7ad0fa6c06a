package com.fensavio.api.speech

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import com.fensavio.wake.RmsLevelFlow
import com.fensavio.wake.WakeSettings
import com.k2fsa.sherpa.ncnn.ModelConfig
import com.k2fsa.sherpa.ncnn.RecognizerConfig
import com.k2fsa.sherpa.ncnn.SherpaNcnn
import com.k2fsa.sherpa.ncnn.SherpaNcnnKt
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Offline recognition with the local sherpa-ncnn model ([SpeechModelManager]) over the
 * microphone ([AudioRecord], 16 kHz mono). Endpoint rules and the echo-cancelling chain come from
 * the speech settings and can change at run time ([applyRuntimeConfig]).
 */
class SherpaSpeechProvider(private val context: Context) : SpeechService {
    companion object {
        const val SAMPLE_RATE = 16000
        private const val TAG = "SherpaSpeechProvider"

        @JvmStatic
        fun isModelDownloaded(context: Context): Boolean = SpeechModelManager.isModelReady(context)
    }

    private val results = MutableSharedFlow<SpeechService.RecognitionResult>(extraBufferCapacity = 64)
    private val rms = MutableSharedFlow<Number>(extraBufferCapacity = 64)
    override val recognitionResultFlow: Flow<SpeechService.RecognitionResult> = results
    override val volumeLevelFlow: Flow<Float> = RmsLevelFlow(rms)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var recognizer: SherpaNcnn? = null
    private var job: Job? = null
    @Volatile private var muted = false
    @Volatile private var stopRequested = false
    @Volatile private var cancelRequested = false

    private val settings = WakeSettings.from(context)
    private var rule1 = settings.endpointRule1
    private var rule2 = settings.endpointRule2
    private var rule3 = settings.endpointRule3
    private var vadSpeech = settings.vadSpeechThreshold
    private var vadSilence = settings.vadSilenceThreshold
    private var aecEnabled = settings.aecEnabled
    private var aecLevel = settings.aecLevel
    private var audioSource = -1

    override suspend fun initialize(): Boolean {
        if (recognizer != null) return true
        if (!isModelDownloaded(context)) return false
        return try {
            recognizer = SherpaNcnn(recognizerConfig())
            true
        } catch (e: Throwable) {
            Log.e(TAG, "sherpa-ncnn init failed", e)
            false
        }
    }

    private fun recognizerConfig(): RecognizerConfig {
        fun f(name: String) = SpeechModelManager.modelFile(context, name).absolutePath
        val m = SpeechModelManager.MODEL_FILES
        return RecognizerConfig(
            featConfig = SherpaNcnnKt.getFeatureExtractorConfig(SAMPLE_RATE.toFloat(), 80),
            modelConfig = ModelConfig(f(m[0]), f(m[1]), f(m[2]), f(m[3]), f(m[4]), f(m[5]), f(m[6]), numThreads = 2),
            decoderConfig = SherpaNcnnKt.getDecoderConfig("greedy_search", 4),
            enableEndpoint = true,
            rule1MinTrailingSilence = rule1,
            rule2MinTrailingSilence = rule2,
            rule3MinUtteranceLength = rule3,
        )
    }

    /**
     * Pushes new endpoint rules / VAD thresholds (and, when given, the AEC chain and mic source)
     * to the recognizer; a running session picks them up at its next utterance.
     */
    fun applyRuntimeConfig(
        rule1: Float,
        rule2: Float,
        rule3: Float,
        vadSpeech: Float,
        vadSilence: Float,
        aecEnabled: Boolean = this.aecEnabled,
        aecLevel: Int = this.aecLevel,
        audioSource: Int = this.audioSource,
    ) {
        this.rule1 = rule1; this.rule2 = rule2; this.rule3 = rule3
        this.vadSpeech = vadSpeech; this.vadSilence = vadSilence
        this.aecEnabled = aecEnabled; this.aecLevel = aecLevel
        this.audioSource = audioSource
        recognizer?.config = recognizerConfig()
    }

    @SuppressLint("MissingPermission")
    override suspend fun startRecognition(language: String, continuous: Boolean, interimResults: Boolean): Boolean {
        val rec = recognizer ?: return false
        job?.cancelAndJoin()
        stopRequested = false
        cancelRequested = false
        val minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val source = when {
            audioSource >= 0 -> audioSource
            aecEnabled -> MediaRecorder.AudioSource.VOICE_COMMUNICATION
            else -> MediaRecorder.AudioSource.MIC
        }
        val record = try {
            AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuf, 3200) * 2)
        } catch (e: Exception) {
            Log.e(TAG, "AudioRecord failed", e)
            return false
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) { record.release(); return false }
        val effects = if (aecEnabled) listOfNotNull(
            runCatching { AcousticEchoCanceler.create(record.audioSessionId)?.apply { enabled = true } }.getOrNull(),
            if (aecLevel >= 2) runCatching { NoiseSuppressor.create(record.audioSessionId)?.apply { enabled = true } }.getOrNull() else null,
            if (aecLevel >= 3) runCatching { AutomaticGainControl.create(record.audioSessionId)?.apply { enabled = true } }.getOrNull() else null,
        ) else emptyList()
        record.startRecording()
        rec.reset(false)
        job = scope.launch {
            val buf = ShortArray(SAMPLE_RATE / 10)
            var last = ""
            try {
                while (isActive && !stopRequested && !cancelRequested) {
                    val n = record.read(buf, 0, buf.size)
                    if (n < 0) break
                    if (n == 0) continue
                    var sum = 0.0
                    for (i in 0 until n) sum += buf[i] * buf[i].toDouble()
                    rms.tryEmit(sqrt(sum / n))
                    // While muted (TTS playing) the microphone is read but nothing is recognised.
                    if (muted) continue
                    rec.acceptSamples(FloatArray(n) { buf[it] / 32768f })
                    while (rec.isReady()) rec.decode()
                    val text = rec.text
                    if (interimResults && text.isNotBlank() && text != last) {
                        last = text
                        results.tryEmit(SpeechService.RecognitionResult(text, false))
                    }
                    if (rec.isEndpoint()) {
                        if (text.isNotBlank()) results.tryEmit(SpeechService.RecognitionResult(text, true))
                        rec.reset(false)
                        last = ""
                        if (!continuous) break
                    }
                }
                if (stopRequested && !cancelRequested) {
                    rec.inputFinished()
                    val text = rec.text
                    if (text.isNotBlank()) results.tryEmit(SpeechService.RecognitionResult(text, true))
                }
            } finally {
                rec.reset(false)
                effects.forEach { runCatching { it.release() } }
                runCatching { record.stop() }
                record.release()
            }
        }
        return true
    }

    override fun stopRecognition() {
        stopRequested = true
    }

    override fun cancelRecognition() {
        cancelRequested = true
    }

    override fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    override fun shutdown() {
        cancelRequested = true
        job?.cancel()
        recognizer = null
    }
}
