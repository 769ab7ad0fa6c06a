package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that passes on the values of [upstream],
 * filtering out consecutive duplicates.
 *
 * ## Equality
 *
 * Two emitted values are considered equivalent if their [keySelector]
 * outputs are equivalent according to [areEquivalent].
 *
 * ## Contract
 *
 * - The [keySelector] receives the emitted value and returns the
 *   object whose equality determines whether to skip.
 * - [areEquivalent] compares two successive key values; the first
 *   value is the key from the last emitted element.
 */
class DistinctUntilChangedFlow<T>(
    private val upstream: Flow<T>,
    @JvmField val keySelector: (T) -> Any?,
    @JvmField val areEquivalent: (Any?, Any?) -> Boolean,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(DistinctCollector(collector))
    }

    /**
     * A new collector is made on every collect, so each collection starts with no previous key.
     */
    private inner class DistinctCollector(private val collector: FlowCollector<T>) : FlowCollector<T> {
        // Key of the last emitted value; Symbols.NULL until the first emission.
        private var previousKey: Any? = Symbols.NULL

        /**
         * Keys 1,1,2,1 emit 1,2,1. The sentinel check lets the first value through even when its
         * key is null. Only emitted values update the previous key.
         */
        override suspend fun emit(value: T) {
            val key = keySelector(value)

            // Skip emission if this key is equivalent to the last emitted key.
            if (previousKey !== Symbols.NULL && areEquivalent(previousKey, key)) return

            previousKey = key
            collector.emit(value)
        }
    }
}
