package unnamed

import kotlin.coroutines.coroutineContext

abstract class AbstractSafeFlow<T> : Flow<T>, FlowMarker {
    // Wraps the collector and always releases it, even when collecting fails.
    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectSafely(safeCollector);
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Subclasses emit only through the given collector, which is released after this returns or
     * throws.
     */
    abstract suspend fun collectSafely(collector: FlowCollector<T>);
}
