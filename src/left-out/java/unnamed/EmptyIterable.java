/*
 * EmptyIterable is an indexed, sized iterable with no elements of its own. Every index lookup
 * returns the shared EMPTY instance, and iteration is handed to EmptyIterator.INSTANCE.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.Iterator;

public final class EmptyIterable implements IndexedList, SizedIterable {
    public static final EmptyIterable EMPTY = new EmptyIterable();

    public EmptyIterable() {
    }

    @Override
    public EmptyIterable atOrEmpty(int i) {
        return EMPTY;
    }

    @Override
    public EmptyIterable at(int i) {
        return EMPTY;
    }

    @Override
    @NotNull
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
