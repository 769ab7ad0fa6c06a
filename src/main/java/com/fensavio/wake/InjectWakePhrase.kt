package com.fensavio.wake

import android.util.Log

/**
 * Runs the first conversation turn. If a wake phrase is pending, it is sent as
 * the first user message; otherwise a normal conversation turn runs. On any
 * exception the loop is reset.
 */
internal class InjectWakePhrase(
    private val pendingPhrase: String?,
    private val loop: WakeLoop
) {
    suspend operator fun invoke() {
        try {
            val phrase = pendingPhrase
            // A null or blank phrase counts as none and runs a normal turn.
            if (phrase != null && !phrase.isBlank()) {
                Log.i("VoiceCallConversationLoop", "Inject wake phrase as first user message: $pendingPhrase")
                loop.sendUserMessage(phrase, true)
            } else {
                loop.runConversationTurn()
            }
        } catch (e: Exception) {
            Log.e("VoiceCallConversationLoop", "Conversation loop error", e)
            loop.resetLoop()
        }
    }
}
