package unnamed;

/**
 * Holds a non-null block; the constructor rejects null.
 */
public final class BlockHolder {
   public final v20 block;

   public BlockHolder(v20 block) {
      Intrinsics.h(block, "block");
      this.block = block;
   }

   public final v20 getBlock() {
      return this.block;
   }
}
