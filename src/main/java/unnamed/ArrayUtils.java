/*
 * Returns an array able to receive len elements, reusing the given array when it is big enough.
 */
package unnamed;

import java.lang.reflect.Array;

public abstract class ArrayUtils {
    public static Object[] resizeArray(Object[] array, int len) {
        if (array.length < len) {
            // A fresh empty array of the same component type; the old contents are not copied.
            return (Object[]) Array.newInstance(array.getClass().getComponentType(), len);
        }
        if (array.length > len) {
            // Nulls the slot just past len so readers can see where the elements end.
            array[len] = null;
        }
        return array;
    }
}
