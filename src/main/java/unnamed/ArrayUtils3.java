/*
 * Grows a plain array only when an append would not fit. The caller keeps the element count and
 * must use the returned array, which may be a new one.
 */
package unnamed;

import java.lang.reflect.Array;

public abstract class ArrayUtils3 {
    public static int[] appendInt(int[] cur, int curSize, int val) {
        if (curSize + 1 > cur.length) {
            // growCapacity(3) is 8 and growCapacity(10) is 20.
            int[] ret = new int[growCapacity(curSize)];
            System.arraycopy(cur, 0, ret, 0, curSize);
            cur = ret;
        }
        cur[curSize] = val;
        return cur;
    }

    public static Object[] appendElement(Object[] cur, int curSize, Object val) {
        if (curSize+1 > cur.length) {
            // Creating the new array by reflection keeps the runtime component type, so a String[]
            // stays a String[].
            Object[] ret = (Object[])Array.newInstance(cur.getClass().getComponentType(),
                    growCapacity(curSize));
            System.arraycopy(cur, 0, ret, 0, curSize);
            cur = ret;
        }
        cur[curSize] = val;
        return cur;
    }

    public static int growCapacity(int size) {
        return size <= 4 ? 8 : size * 2;
    }
}
