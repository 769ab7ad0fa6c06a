/*
 * Declares a Flow that can also be rebuilt through fuse with a context, buffer capacity and
 * overflow policy.
 */
package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

interface FuseFlow<out T> : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>)

    fun fuse(
        context: CoroutineContext = EmptyContext,
        capacity: Int = -3,
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    ): Flow<@UnsafeVariance T>
}
