/*
 * Defines a keyed set of context elements, where a single Element is a one-entry context that
 * answers fold, get and minusKey by comparing its own key. plus merges two contexts by folding the
 * right-hand elements into the left.
 */
package unnamed

interface CoroutineContext {
    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    operator fun <E : Element> get(key: Key<E>): E?

    fun minusKey(key: Key<*>): CoroutineContext

    interface Key<E : Element>

    interface Element : CoroutineContext {
        val key: Key<*>

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
            return operation(initial, this)
        }

        override operator fun <E : Element> get(key: Key<E>): E? {
            @Suppress("UNCHECKED_CAST")
            return if (this.key == key) this as E else null
        }

        override fun minusKey(key: Key<*>): CoroutineContext {
            return if (this.key == key) EmptyContext else this
        }
    }

    operator fun plus(context: CoroutineContext): CoroutineContext {
        if (context === EmptyContext) return this
        // Each right-hand element replaces any left entry with the same key. An entry under
        // ContinuationInterceptor is pulled out and re-added last, so left (interceptor, A) plus B
        // nests as ((A, B), interceptor).
        return context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            if (removed === EmptyContext) element
            else {
                val interceptor = removed[ContinuationInterceptor]
                if (interceptor == null) CombinedContext(removed, element)
                else {
                    val left = removed.minusKey(ContinuationInterceptor)
                    if (left === EmptyContext) CombinedContext(element, interceptor)
                    else CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
        }
    }
}
