package unnamed;

import androidx.annotation.NonNull;

import java.util.Enumeration;
import java.util.Iterator;

public abstract class EnumerationUtils extends CollectionSizes {
   /**
    * Returns an iterator view of this [Enumeration].
    *
    * The iterator does not support the remove operation.
    * [Iterator.next] and [Iterator.hasNext] calls are delegated to the original Enumeration.
    */
   public static @NonNull <T> Iterator<T> asIterator(final @NonNull Enumeration<? extends T> enumeration) {
      final class EnumerationIterator implements Iterator<T>, KMappedMarker {
         @Override public boolean hasNext() {
            return enumeration.hasMoreElements();
         }

         @Override public T next() {
            return enumeration.nextElement();
         }

         @Override public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      }
      return new EnumerationIterator();
   }
}
