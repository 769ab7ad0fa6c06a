/*
 * Wraps a downstream collector so that a subscription action runs against it before any values are
 * forwarded. onSubscription runs the action through a SafeCollector, then recurses into a wrapped
 * ActionCollector, so the outer actions fire first.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector

/**
 * 包装下游收集器：开始订阅（调用 [onSubscription]）时，先对下游收集器执行 [action]，
 * 之后发送的值直接转交给 [collector]。
 */
class ActionCollector(private val collector: FlowCollector<Any?>, private val action: suspend FlowCollector<Any?>.() -> Unit) : FlowCollector<Any?> {

    /**
     * 将值发送到下一级
     */
    override suspend fun emit(value: Any?) {
        collector.emit(value)
    }

    /**
     * 执行订阅动作；若下游同样是 [ActionCollector]，继续触发它的订阅动作。
     */
    suspend fun onSubscription(): Unit = SafeCollector(collector, coroutineContext).run {
        try {
            action()
        } finally {
            // Releases the SafeCollector's intercepted continuation even when the action throws.
            releaseIntercepted()
        }

        if (this@ActionCollector.collector is ActionCollector) {
            this@ActionCollector.collector.onSubscription()
        }
    }
}
