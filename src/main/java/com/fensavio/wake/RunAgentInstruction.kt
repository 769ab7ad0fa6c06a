/*
 * Runs one agent turn for the user text, stores the reply on success, and signals completion
 * through a shared flag.
 */
package com.fensavio.wake

import android.util.Log
import kotlin.jvm.internal.Ref
import unnamed.AgentHandle

internal class RunAgentInstruction(
    private val agent: AgentHandle,
    private val userText: String,
    private val loop: WakeLoop,
    private val runCompleted: Ref.BooleanRef
) {
    suspend operator fun invoke() {
        try {
            val result = agent.runSimpleTurnDefaults(userText)
            Log.i("VoiceCallConversationLoop", "agent.runInstruction finished: success=" + result.success)
            if (result.success) loop.reply = result.content
        } catch (e: Exception) {
            Log.e("VoiceCallConversationLoop", "agent run error", e)
            // A failed run returns the loop to listening rather than rethrowing.
            loop.loopState.value = WakeLoop.LoopState.LISTENING
        } finally {
            // Set in finally so waiters see completion after success, failure or exception.
            runCompleted.element = true
        }
    }
}
