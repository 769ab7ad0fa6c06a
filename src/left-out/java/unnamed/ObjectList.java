/*
 * Growable list of non-null Element values whose backing array can be handed out without copying.
 * internalArray gives away the backing array when it is exactly full and sets elementsShared.
 * After that, the next add reallocates instead of writing into the array the caller now holds.
 * toArray copies, except that it returns the shared empty array for an empty list.
 */
package unnamed;

public class ObjectList {
    public static final Element[] EMPTY_ELEMENTS = new Element[0];
    public Element[] elements;
    public int size;
    public boolean elementsShared;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("'initialCapacity' must not be negative");
        } else {
            this.elements = initialCapacity == 0 ? EMPTY_ELEMENTS : new Element[initialCapacity];
            this.size = 0;
            this.elementsShared = false;
        }
    }

    public static Element[] cloneNonEmpty(Element[] array) {
        return array.length < 1 ? ObjectList.EMPTY_ELEMENTS : (Element[]) array.clone();
    }

    public void add(Element element) {
        if (element == null) {
            throw new NullPointerException("'element' cannot be null");
        } else {
            int capacity = this.elements.length;
            int newSize = this.size + 1;
            // While shared, the add first grows into a private copy, so the array returned by
            // internalArray is never written to afterwards.
            if (this.elementsShared | newSize > capacity) {
                this.grow(newSize);
            }

            this.elements[this.size] = element;
            this.size = newSize;
        }
    }

    public Element[] toArray() {
        Element[] result;
        if (this.size == 0) {
            result = EMPTY_ELEMENTS;
        } else {
            result = new Element[this.size];
            System.arraycopy(this.elements, 0, result, 0, this.size);
        }

        return result;
    }

    public Element get(int index) {
        // Only the upper bound is checked here; a negative index reaches the array access and
        // fails there.
        if (index >= this.size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size);
        } else {
            return this.elements[index];
        }
    }

    public final void grow(int minCapacity) {
        // New capacity is 1.5 times minCapacity but never smaller than the current one: a full
        // list of 10 asks for 11, which gives 11 + 5 = 16.
        Element[] grown = new Element[Math.max(this.elements.length, minCapacity + (minCapacity >> 1))];
        System.arraycopy(this.elements, 0, grown, 0, this.size);
        this.elements = grown;
        this.elementsShared = false;
    }

    public int size() {
        return this.size;
    }

    public Element[] internalArray() {
        Element[] result;
        if (this.size == 0) {
            result = EMPTY_ELEMENTS;
        } else if (this.elements.length == this.size) {
            this.elementsShared = true;
            result = this.elements;
        } else {
            result = new Element[this.size];
            System.arraycopy(this.elements, 0, result, 0, this.size);
        }

        return result;
    }
}
