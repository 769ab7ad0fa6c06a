/*
 * Orders map entries with Int keys by ascending key.
 */
package unnamed

object EntryKeyComparator : Comparator<Map.Entry<Int, *>> {
    override fun compare(o1: Map.Entry<Int, *>, o2: Map.Entry<Int, *>): Int {
        return compareValues(o1.key, o2.key)
    }
}
