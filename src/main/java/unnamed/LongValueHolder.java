/*
 * Mutable, serializable box for one long that callers read and write through the public field.
 */
package unnamed;

import java.io.Serializable;

/**
 * long 值持有者
 */
public final class LongValueHolder implements Serializable {
    public long element;

    @Override
    public String toString() {
        return String.valueOf(element);
    }
}
