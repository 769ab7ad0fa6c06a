/*
 * Static in-place helper for short arrays; a null array makes Arrays.fill throw
 * NullPointerException.
 */
package unnamed;

import java.util.Arrays;

public abstract class ShortArrays {
    /**
     * 使用 1024 填充整个 short 数组
     */
    public static final void fillWithDefault(short[] array) {
        Arrays.fill(array, (short) 1024);
    }
}
