/*
 * Defines a sentinel list head that reports itself never removed and throws on any removal
 * attempt.
 */
package unnamed

/**
 * The head of the list. It cannot be removed.
 */
internal open class ListHead : LockFreeLinkedListNode() {
    override val isRemoved: Boolean get() = false
    override fun remove(): Boolean = removeHead()
    fun removeHead(): Nothing = error("head cannot be removed")
    inline fun forEach(block: (LockFreeLinkedListNode) -> Unit) {
        var node = next as LockFreeLinkedListNode
        // The walk stops only on coming back round to the head, so the list must link back to it.
        while (node != this) {
            block(node)
            node = node.nextNode
        }
    }
}
