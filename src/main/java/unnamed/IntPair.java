/*
 * Immutable pair of ints; of is just a factory for the constructor.
 */
package unnamed;

public final class IntPair {
   public final int first;
   public final int second;

   public IntPair(int first, int second) {
      this.first = first;
      this.second = second;
   }

   public static IntPair of(int first, int second) {
      return new IntPair(first, second);
   }
}
