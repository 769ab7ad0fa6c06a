package com.fensavio.wake

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits for the flow to turn `true` and back to `false`, and returns once it
 * stays `false` for 800 ms or listening is disabled.
 */
internal class WakeWatchLoop(private val loop: WakeLoop) {
    suspend operator fun invoke() {
        // One full true-then-false cycle must pass before quiet time is measured.
        loop.agentBusyFlow().first { PassThroughFlag()(it) }
        loop.agentBusyFlow().first { NegateFlag()(it) }
        if (!loop.listeningEnabled.value) {
            return
        }
        while (true) {
            val stable = Ref.BooleanRef()
            stable.element = true
            try {
                // If no true arrives within 800 ms, the block returns null and stable stays true,
                // so the loop ends.
                withTimeoutOrNull(800L) {
                    TimeoutWatch(loop, stable).invoke()
                }
            } catch (ignored: Exception) {
            }
            if (stable.element) {
                return
            }
            // The flag went true again, so wait for it to drop before restarting the 800 ms
            // window.
            loop.agentBusyFlow().first { NegateFlag()(it) }
            if (!loop.listeningEnabled.value) {
                return
            }
        }
    }
}
