/*
 * Gathers values into one list, either one at a time through add or by spreading an array,
 * collection, iterable or iterator through b, and then returns them through toArray. The
 * constructor's size only presizes the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SpreadBuilder {
   public final ArrayList a;

   public SpreadBuilder(int size) {
      ArrayList result = new ArrayList(size);
      this.a = result;
   }

   public void add(Object value) {
      this.a.add(value);
   }

   // Appends the elements of an array, collection, iterable or iterator; null is ignored.
   public void b(Object value) {
      if (value != null) {
         if (value instanceof Object[]) {
            if (((Object[])value).length > 0) {
               // Capacity is grown once for the whole array rather than element by element.
               this.a.ensureCapacity(this.a.size() + ((Object[])value).length);
               Collections.addAll(this.a, (Object[])value);
            }
         } else if (value instanceof Collection) {
            this.a.addAll((Collection)value);
         } else if (value instanceof Iterable) {
            Iterator iterator = ((Iterable)value).iterator();

            while(iterator.hasNext()) {
               Object item = iterator.next();
               this.a.add(item);
            }
         } else {
            if (!(value instanceof Iterator)) {
               // Any other non-null type, such as a Map or a String, is rejected.
               throw new UnsupportedOperationException("Don't know how to spread " + value.getClass());
            }

            while(((Iterator)value).hasNext()) {
               this.a.add(((Iterator)value).next());
            }
         }
      }

   }

   public int size() {
      return this.a.size();
   }

   /**
    * Follows ArrayList.toArray(T[]): the given array is filled if it is large enough, otherwise a
    * new array of the same runtime type is returned.
    */
   public Object[] toArray(Object[] result) {
      Object[] array = this.a.toArray(result);
      return array;
   }
}
