package com.fensavio.wake

import android.content.Context
import android.util.Log
import com.fensavio.api.speech.SpeechService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.AgentHandle
import unnamed.TtsManager

/**
 * The voice conversation after a wake (log tag VoiceCallConversationLoop): the wake phrase goes to
 * the agent as the first user message, the reply is read aloud (speech recognition muted while it
 * plays), and with multi-turn on the loop listens for the next utterance (ended by partial-result
 * silence or a final result) until nothing is said for the idle-exit time.
 */
class WakeLoop(
    private val context: Context,
    val speechService: SpeechService,
    val agent: AgentHandle,
) {
    enum class LoopState { IDLE, LISTENING, THINKING, SPEAKING, FINISHED }

    val loopState = MutableStateFlow(LoopState.IDLE)

    /** True while the conversation is live; false ends every wait of the loop. */
    val listeningEnabled = MutableStateFlow(false)
    val partialText = MutableStateFlow("")
    @Volatile var lastSpeechMs = 0L

    /** The agent's answer to the last message, set by RunAgentInstruction. */
    @Volatile var reply: String? = null

    private val settings = WakeSettings.from(context)
    private val running = MutableStateFlow(false)
    @Volatile private var finished = false

    /**
     * The agent's busy flag: up while this loop's instruction runs or the agent reports itself
     * busy (e.g. a follow-up turn it started).
     */
    fun agentBusyFlow(): Flow<Boolean> =
        combine(running, flow { while (true) { emit(agent.isBusy); delay(BUSY_POLL_MS) } }) { a, b -> a || b }
            .distinctUntilChanged()

    suspend fun run(pendingPhrase: String?) {
        finished = false
        listeningEnabled.value = true
        coroutineScope {
            val tts = TtsManager.getInstance(context)
            // Unconfined: the mute follows the TTS state in the thread that changes it, before the
            // loop (waiting on the same state) goes back to listening.
            val mute = launch(Dispatchers.Unconfined) { tts.voicesState.collect(TtsMuteEmitter(this@WakeLoop)) }
            try {
                InjectWakePhrase(pendingPhrase, this@WakeLoop)()
                while (!finished && listeningEnabled.value && settings.multiTurnEnabled) RestartLoop(this@WakeLoop)()
            } finally {
                mute.cancel()
                listeningEnabled.value = false
                runCatching { speechService.cancelRecognition() }
                loopState.value = LoopState.FINISHED
            }
        }
    }

    /** Ends the conversation from outside (the user hangs up). */
    fun stop() {
        finished = true
        listeningEnabled.value = false
    }

    suspend fun sendUserMessage(text: String, fromWake: Boolean) {
        Log.i(TAG, "user message (wake=$fromWake): $text")
        partialText.value = ""
        reply = null
        loopState.value = LoopState.THINKING
        val runCompleted = Ref.BooleanRef()
        coroutineScope {
            running.value = true
            val watch = launch { WakeWatchLoop(this@WakeLoop)() }
            try {
                RunAgentInstruction(agent, text, this@WakeLoop, runCompleted)()
            } finally {
                running.value = false
            }
            watch.join()
        }
        val answer = reply
        if (!answer.isNullOrBlank() && listeningEnabled.value) {
            loopState.value = LoopState.SPEAKING
            val tts = TtsManager.getInstance(context)
            tts.speak(answer, true)
            // Reading may never start (no engine ready); then there is nothing to wait for.
            if (withTimeoutOrNull(SPEAK_START_MS) { tts.voicesState.first { it } } != null) {
                tts.voicesState.first { !it }
            }
        }
        loopState.value = LoopState.LISTENING
    }

    suspend fun runConversationTurn() {
        loopState.value = LoopState.LISTENING
        partialText.value = ""
        val lastFinal = Ref.ObjectRef<CharSequence?>()
        val lastPartial = Ref.ObjectRef<CharSequence?>().apply { element = "" }
        val lastChange = Ref.LongRef()
        val silenceMs = settings.partialSilenceTimeoutMs
        val handler = RecognitionResultHandler(this, lastFinal, lastPartial, lastChange, silenceMs)
        val idleMs = settings.idleExitSeconds * 1000L
        val started = coroutineScope {
            // Subscribed before recognition starts, so no early result is missed.
            val results = Channel<SpeechService.RecognitionResult>(Channel.UNLIMITED)
            val feeder = launch(start = CoroutineStart.UNDISPATCHED) { speechService.recognitionResultFlow.collect { results.send(it) } }
            try {
                if (!speechService.initialize() || !speechService.startRecognition("zh-CN", true, true)) return@coroutineScope false
                val start = System.currentTimeMillis()
                lastSpeechMs = start
                lastChange.element = start
                while (true) {
                    val r = withTimeoutOrNull(POLL_MS) { results.receive() }
                    if (r != null) {
                        if (handler.handleResult(r)) break
                        continue
                    }
                    // No new result: partial text that stopped changing ends the utterance; no
                    // speech at all ends the conversation after the idle-exit time.
                    val now = System.currentTimeMillis()
                    val heard = !lastPartial.element.isNullOrEmpty()
                    if (!listeningEnabled.value) break
                    if (heard && now - lastChange.element >= silenceMs) break
                    if (!heard && now - lastSpeechMs >= idleMs) break
                    if (now - start >= settings.maxRecordMs) break
                }
                true
            } finally {
                feeder.cancel()
            }
        }
        if (!started) {
            Log.e(TAG, "speech recognition did not start")
            resetLoop()
            return
        }
        speechService.cancelRecognition()
        val text = (lastFinal.element ?: lastPartial.element)?.toString()?.trim().orEmpty()
        if (text.isEmpty() || !listeningEnabled.value) {
            Log.i(TAG, "nothing more said, conversation ends")
            finished = true
            return
        }
        sendUserMessage(text, false)
    }

    fun resetLoop() {
        finished = true
        partialText.value = ""
        loopState.value = LoopState.IDLE
        runCatching { speechService.cancelRecognition() }
    }

    private companion object {
        const val TAG = "VoiceCallConversationLoop"
        const val BUSY_POLL_MS = 100L
        const val POLL_MS = 200L
        const val SPEAK_START_MS = 3000L
    }
}
