/*
 * Value object pairing a ResourceSource with an optional name and a ResolveMode, with equality and
 * hashing over all three fields.
 */
package unnamed;

public final class ResolvedKey extends KeyResolution {
   public final ResourceSource first;
   public final String name;
   public final ResolveMode mode;

   public ResolvedKey(ResourceSource first, String name, ResolveMode mode) {
      super(null);
      this.first = first;
      this.name = name;
      this.mode = mode;
   }

   public final ResolveMode getMode() {
      return this.mode;
   }

   public final ResourceSource getFirst() {
      return this.first;
   }

   public boolean equals(Object other) {
      boolean result = true;
      if (this == other) {
         return true;
      } else if (!(other instanceof ResolvedKey)) {
         return false;
      } else {
         ResolvedKey that = (ResolvedKey)other;
         // mode is compared by reference, so equality needs the identical ResolveMode instance.
         if (!Checks.areEqual(this.first, that.first) || !Checks.areEqual(this.name, that.name) || this.mode != that.mode) {
            result = false;
         }

         return result;
      }
   }

   public int hashCode() {
      int hash = this.first.hashCode();
      String name = this.name;
      // Example: first hashing to 2, a null name and mode hashing to 5 give (2 * 31 + 0) * 31 + 5
      // = 1927.
      return (hash * 31 + (name != null ? name.hashCode() : 0)) * 31 + this.mode.hashCode();
   }
}
