/*
 * Base for lazy, read-only iterators. A subclass's computeNext must call either setNext with the
 * next element or done. hasNext and next use state so that it runs once per element, and the
 * result waits in nextValue until next returns it. remove always throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractIterator implements Iterator, KMappedMarker {
    // 0 = not computed, 1 = value ready, 2 = done, 3 = failed
    public int state;

    public Object nextValue;

    public abstract void computeNext();

    public final void done() {
        this.state = 2;
    }

    public final void setNext(Object obj) {
        this.nextValue = obj;
        this.state = 1;
    }

    /**
     * State is set to 3 before computeNext runs. A computeNext that throws, or returns without
     * calling setNext or done, leaves 3 behind, and a later hasNext then throws.
     */
    public final boolean tryToComputeNext() {
        this.state = 3;
        computeNext();
        return this.state == 1;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        boolean result;
        int i = this.state;
        if (i != 0) {
            if (i == 1) {
                result = true;
            } else {
                if (i != 2) {
                    throw new IllegalArgumentException("hasNext called when the iterator is in the FAILED state.");
                }
                result = false;
            }
        } else {
            result = tryToComputeNext();
        }
        return result;
    }

    @Override // java.util.Iterator
    public Object next() {
        int i = this.state;
        if (i == 1) {
            // Going back to 0 makes the following call compute a fresh element instead of
            // returning this one again.
            this.state = 0;
            return this.nextValue;
        }
        if (i == 2 || !tryToComputeNext()) {
            throw new NoSuchElementException();
        }
        this.state = 0;
        return this.nextValue;
    }

    @Override // java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
