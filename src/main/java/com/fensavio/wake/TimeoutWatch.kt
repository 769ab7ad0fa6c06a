package com.fensavio.wake

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

/**
 * Waits until the flow emits `true`, then clears [stable].
 */
internal class TimeoutWatch(
    private val loop: WakeLoop,
    private val stable: Ref.BooleanRef
) {
    suspend operator fun invoke() {
        loop.agentBusyFlow().first { ForwardFlag()(it) }
        // Reached only if the flow emitted true before the caller's timeout cancelled the wait.
        stable.element = false
    }
}
