/*
 * Mutes speech recognition while text-to-speech plays and unmutes it afterwards, driven by each
 * boolean emitted into it.
 */
package com.fensavio.wake

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class TtsMuteEmitter(private val loop: WakeLoop) : FlowCollector<Boolean> {
    private suspend fun applyMute(muted: Boolean) {
        if (muted) {
            Log.d("VoiceCallConversationLoop", "TTS started → STT muted")
            // Mute errors are swallowed so a failing toggle does not stop flow collection.
            try {
                loop.speechService.setMuted(true)
            } catch (ignored: Exception) {
            }
        } else {
            Log.d("VoiceCallConversationLoop", "TTS finished → STT unmute")
            try {
                loop.speechService.setMuted(false)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Repeated values re-apply the same mute state.
     */
    override suspend fun emit(value: Boolean) {
        applyMute(value)
    }
}
