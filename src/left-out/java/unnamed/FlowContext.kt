package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Returns this flow as a [ChannelFlow], wrapping it in a [ChannelFlowOperatorImpl] when it is not one already.
 */
internal fun <T> Flow<T>.asChannelFlow(): ChannelFlow<T> =
    this as? ChannelFlow<T> ?: ChannelFlowOperatorImpl(this)

/**
 * Runs [block] with [newValue] in [newContext] without dispatching, restoring the thread context afterwards.
 */
internal suspend fun <T, V> withContextUndispatched(
    newContext: CoroutineContext,
    newValue: V,
    oldValue: Any? = threadContextElements(newContext),
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { uCont ->
    val oldState = updateThreadContext(newContext, oldValue)
    // The finally restores the thread context on this thread whether block returns a value,
    // suspends or throws.
    try {
        val coroutine = StackFrameContinuation(uCont, newContext)
        block.startCoroutineUninterceptedOrReturn(newValue, coroutine)
    } finally {
        restoreThreadContext(newContext, oldState)
    }
}

/**
 * SendingCollector and NopCollector are returned unwrapped. Every other collector is wrapped with
 * context.
 */
private fun <T> FlowCollector<T>.withUndispatchedContextCollector(context: CoroutineContext): FlowCollector<T> =
    when (this) {
        is SendingCollector<*>, is NopCollector -> this
        else -> UndispatchedContextCollector(this, context)
    }
