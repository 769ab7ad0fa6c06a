/*
 * Wraps a numeric level flow so each collector receives clamped, squared 0..1 floats through
 * RmsLevelEmitter.
 */
package com.fensavio.wake

internal class RmsLevelFlow(private val source: kotlinx.coroutines.flow.Flow<Number>) : kotlinx.coroutines.flow.Flow<Float> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Float>) {
        source.collect(RmsLevelEmitter(collector))
    }
}
