/*
 * Abstract set whose size comes from getSize; subclasses implement getSize along with add.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class SizedSet extends AbstractSet<Object> implements Set<Object>, Countable {
    @Override
    public abstract boolean add(Object element);

    @Override
    public final int size() {
        return this.getSize();
    }

    public abstract int getSize();
}
