/*
 * Read-only Collection of unsigned bytes over a wrapped byte[]. Instance methods hand the raw
 * array to static helpers such as sizeOf, containsByte and iteratorImpl. Iteration uses
 * UByteArrayIterator, which walks the array by index and boxes each byte as UnsignedByte.
 * Membership tests accept only UnsignedByte elements and unbox them before searching. Collection
 * mutators throw, but the array itself stays writable through setAt and the public field.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Unsigned byte view backed by a byte[].
 */
public final class UByteArray implements Collection, KMappedMarker {
    /**
     * Public and never copied, so any write to this array through setAt or by a holder of the
     * reference changes what the view reports.
     */
    public final byte[] storage;


    public static final UByteArray of(byte[] storage) {
        return new UByteArray(storage);
    }

    public UByteArray(byte[] storage) {
        this.storage = storage;
    }

    /**
     * Returns the same array after the null check, without copying it.
     */
    public static byte[] wrapStorage(byte[] storage) {
        Intrinsics.checkNotNullParameter(storage, "storage");
        return storage;
    }

    public boolean containsAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        return containsAllBytes(this.storage, elements);
    }

    public static boolean isEmptyImpl(byte[] storage) {
        return storage.length == 0;
    }

    public static Iterator iteratorImpl(byte[] storage) {
        return new UByteArrayIterator(storage);
    }

    /**
     * Iterator backed by a byte[].
     */
    public static final class UByteArrayIterator implements Iterator, KMappedMarker {
        /**
         * Byte array being iterated.
         */
        public final byte[] array;
        /**
         * Current iterator index.
         */
        public int index;


        public UByteArrayIterator(byte[] array) {
            Intrinsics.checkNotNullParameter(array, "array");
            this.array = array;
        }

        /**
         * Returns the byte at the current index, then advances the index. For a 2-byte array,
         * calls return index 0, then index 1, then throw NoSuchElementException with message "2".
         */
        public byte nextByte() {
            int index = this.index;
            byte[] array = this.array;
            if (index < array.length) {
                this.index = index + 1;
                return array[index];
            }
            throw new NoSuchElementException(String.valueOf(this.index));
        }

        public boolean hasNext() {
            return this.index < this.array.length;
        }

        @Override
        public Object next() {
            // Boxes the raw signed byte as UnsignedByte so that the plain Iterator yields objects.
            return UnsignedByte.box(nextByte());
        }

        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    /**
     * An empty elements collection yields true. Otherwise every element must be an UnsignedByte
     * whose unboxed byte occurs in storage, and any other element type makes the result false. For
     * example, storage {1, 2} with elements [UnsignedByte 1, "x"] returns false.
     */
    public static boolean containsAllBytes(byte[] storage, Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        Iterable iterable = (Iterable) elements;
        if (!((Collection) iterable).isEmpty()) {
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                Object element = it.next();
                boolean isUnsignedByte = element instanceof UnsignedByte;
                if (!(isUnsignedByte ? ArraysKt.contains(storage, ((UnsignedByte) element).unbox()) : false)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public boolean isEmpty() {
        return isEmptyImpl(this.storage);
    }

    public Iterator iterator() {
        return iteratorImpl(this.storage);
    }

    /**
     * Allocates an array of zeros of the given length, and a negative size throws
     * NegativeArraySizeException.
     */
    public static byte[] ofSize(int size) {
        int i = size;
        return wrapStorage(new byte[i]);
    }

    /**
     * Any argument that is not an UnsignedByte, including null, returns false instead of throwing.
     */
    public final boolean contains(Object element) {
        if (element instanceof UnsignedByte) {
            return containsElement(((UnsignedByte) element).unbox());
        }
        return false;
    }

    public static boolean containsByte(byte[] storage, byte element) {
        return ArraysKt.contains(storage, element);
    }

    public static int sizeOf(byte[] storage) {
        return storage.length;
    }

    @Override
    public int size() {
        return getSize();
    }

    /**
     * Only the array's own bounds check applies, so an index outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setAt(byte[] storage, int index, byte value) {
        storage[index] = value;
    }

    public static final byte getAt(byte[] storage, int index) {
        return storage[index];
    }

    public Object[] toArray() {
        return CollectionToArray.toArray(this);
    }

    public Object[] toArray(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return CollectionToArray.toArray(this, array);
    }

    /**
     * Arrays.toString prints the raw signed bytes, so storage {-1} prints
     * "UByteArray(storage=[-1])".
     */
    public static String toStringImpl(byte[] storage) {
        return "UByteArray(storage=" + Arrays.toString(storage) + ")";
    }

    @Override
    public String toString() {
        return toStringImpl(this.storage);
    }

    public boolean containsElement(byte element) {
        return containsByte(this.storage, element);
    }

    /**
     * Intrinsics.areEqual on two arrays falls back to Object.equals, which compares arrays by
     * identity, so the result is true only when both views wrap the same array object.
     * hashCodeImpl, by contrast, hashes the array contents.
     */
    public static boolean equalsImpl(byte[] storage, Object obj) {
        if (!(obj instanceof UByteArray)) {
            return false;
        }
        if (!Intrinsics.areEqual(storage, ((UByteArray) obj).getStorage())) {
            return false;
        }
        return true;
    }

    public final byte[] getStorage() {
        return this.storage;
    }

    public boolean equals(Object other) {
        return equalsImpl(this.storage, other);
    }

    public int hashCode() {
        return hashCodeImpl(this.storage);
    }

    public static int hashCodeImpl(byte[] storage) {
        return Arrays.hashCode(storage);
    }

    /**
     * Every Collection mutator throws UnsupportedOperationException, although single elements can
     * still be overwritten through setAt.
     */
    @Override
    public boolean add(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean remove(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public int getSize() {
        return sizeOf(this.storage);
    }
}
