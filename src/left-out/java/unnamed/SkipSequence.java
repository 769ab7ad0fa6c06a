/*
 * Lazy view of an IndexedList that skips its first count elements; nothing is copied. drop and
 * subSequence fold further skips or limits into one wrapper over the original sequence when the
 * arithmetic allows. The iterator performs the skip on first use. For example, a count of 2 over
 * a, b, c yields only c.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class SkipSequence implements IndexedList, SizedIterable {
   public final IndexedList sequence;
   public final int count;

   public SkipSequence(IndexedList sequence, int count) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      this.sequence = sequence;
      this.count = count;
      // Rejects a negative count with IllegalArgumentException, after the fields have been stored.
      if (count < 0) {
         String message = "count must be non-negative, but was " + count + '.';
         throw new IllegalArgumentException(message.toString());
      }
   }

   public static final int getCount(SkipSequence skipSequence) {
      return skipSequence.count;
   }

   public static final IndexedList getSequence(SkipSequence skipSequence) {
      return skipSequence.sequence;
   }

   @Override
   public IndexedList subSequence(int n) {
      // Passes start count and end count + n to SliceSequence. A negative sum, as after int
      // overflow, wraps this view in NegativeSkipSequence instead.
      int end = this.count + n;
      return (IndexedList)(end < 0 ? new NegativeSkipSequence(this, n) : new SliceSequence(this.sequence, this.count, end));
   }

   @Override
   public IndexedList drop(int n) {
      // Combines skips: a count of 2 followed by drop(3) gives one SkipSequence of 5 over the
      // original. A negative sum, as after int overflow, nests a new wrapper around this one.
      int total = this.count + n;
      return (IndexedList)(total < 0 ? new SkipSequence(this, n) : new SkipSequence(this.sequence, total));
   }

   @Override
   public Iterator iterator() {
      final class SkipIterator implements Iterator, KMappedMarker {
         public final Iterator iterator;
         public int remaining;

         public SkipIterator(SkipSequence skipSequence) {
            this.iterator = SkipSequence.getSequence(skipSequence).iterator();
            this.remaining = SkipSequence.getCount(skipSequence);
         }

         /**
          * Stops early when the source runs out, so a count larger than the size yields an empty
          * iteration.
          */
         public final void skipRemaining() {
            while(this.remaining > 0 && this.iterator.hasNext()) {
               this.iterator.next();
               --this.remaining;
            }
         }

         @Override
         public boolean hasNext() {
            // Skipping here as well as in next means whichever is called first consumes the
            // prefix.
            this.skipRemaining();
            return this.iterator.hasNext();
         }

         @Override
         public Object next() {
            this.skipRemaining();
            return this.iterator.next();
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      }

      return new SkipIterator(this);
   }
}
