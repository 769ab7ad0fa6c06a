/*
 * Scales each level into 0..1, squares it, and forwards it downstream.
 */
package com.fensavio.wake

internal class RmsLevelEmitter(private val downstream: kotlinx.coroutines.flow.FlowCollector<Float>) : kotlinx.coroutines.flow.FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        // Example: 4000 becomes 0.5, squared to 0.25.
        val raw = (value.toFloat() / 8000f).coerceIn(0f, 1f)
        downstream.emit(raw * raw) // squašuje — ticho ≈ 0
    }
}
