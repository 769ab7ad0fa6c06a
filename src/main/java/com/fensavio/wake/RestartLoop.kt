package com.fensavio.wake

/**
 * Runs the next conversation turn.
 */
internal class RestartLoop(private val loop: WakeLoop) {
    suspend operator fun invoke() {
        // Nothing is caught here, so exceptions reach the caller.
        loop.runConversationTurn()
    }
}
