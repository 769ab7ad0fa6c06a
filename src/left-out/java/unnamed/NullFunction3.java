/*
 * A shared three-argument function that ignores its arguments and always returns null, for use
 * wherever a Function3 is required.
 */
package unnamed;
import kotlin.jvm.functions.Function3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NullFunction3 implements Function3 {
   public static final @NonNull NullFunction3 INSTANCE = new NullFunction3();

   @Override public final @Nullable Void invoke(@Nullable Object o, @Nullable Object o1, @Nullable Object o2) {
      return null;
   }
}
