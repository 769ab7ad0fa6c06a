/*
 * Live collection view of a BackingMap's values. Reads, iteration and removal go straight to the
 * map, so changes show on both sides, while add and addAll throw UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapValues extends BaseMutableCollection implements Collection, MutableCollectionMarker {
   public final BackingMap map;

   public MapValues(BackingMap backing) {
      super();
      this.map = backing;
   }

   public boolean add(Object element) {
      throw new UnsupportedOperationException();
   }

   public boolean addAll(Collection elements) {
      throw new UnsupportedOperationException();
   }

   public void clear() {
      this.map.clear();
   }

   public boolean contains(Object element) {
      return this.map.containsValue(element);
   }

   public int getSize() {
      return this.map.size();
   }

   public boolean isEmpty() {
      return this.map.isEmpty();
   }

   public Iterator iterator() {
      return this.map.valuesIterator();
   }

   public boolean remove(Object element) {
      return this.map.removeValue(element);
   }

   public boolean removeAll(Collection elements) {
      // The map is checked before any element is touched, so if the check throws, nothing is
      // removed.
      this.map.checkIsMutable();
      return super.removeAll(elements);
   }

   public boolean retainAll(Collection elements) {
      // Same order as removeAll: a throwing check stops retainAll before any value is dropped.
      this.map.checkIsMutable();
      return super.retainAll(elements);
   }
}
