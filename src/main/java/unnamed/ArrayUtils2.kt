/*
 * Provides two array helpers: reflective typed array creation and an upper-bound index check.
 */
package unnamed

object ArrayUtils2 {
    fun arrayOfNulls(reference: Array<Any?>, size: Int): Array<Any?> {
        // The new array has reference's runtime component type, and every slot is null.
        val array = java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size)
        return array as Array<Any?>
    }

    fun checkFromToIndex(toIndex: Int, size: Int) {
        // Equal values pass, so toIndex 5 with size 5 is fine, while 6 throws.
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }
}
