/*
 * Base StatusProvider defaults: always available, never closed, and disabled unless a subclass
 * overrides them.
 */
package unnamed;

public abstract class AbstractBooleanPolicy implements StatusProvider {
   @Override
   public boolean isAvailable() {
      return true;
   }

   @Override
   public boolean isClosed() {
      return false;
   }

   @Override
   public boolean isEnabled() {
      return false;
   }
}
