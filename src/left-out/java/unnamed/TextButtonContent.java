/*
 * Fills a text button's row with one Text showing the textButtonLabel string resource, with all
 * styling at library defaults.
 */
package unnamed;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

public final class TextButtonContent implements Function3 {
   public static final @NonNull TextButtonContent INSTANCE = new TextButtonContent();

   public final void content(@NonNull RowScope $this$TextButton, @Nullable Composer $composer, int $changed) {
      // Skips recomposition when the masked change flags equal 16 and the composer reports it may
      // skip.
      if (($changed & 0x51) == 16 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(StringRes.textButtonLabel, $composer, 0), null, 0L, 0L, null, null, null, 0L, null,
                                 null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070
         );
      }
   }

   /**
    * Bridges the untyped Function3 call to content; the third argument must be a Number.
    */
   @Override public Object invoke(Object o, Object o2, Object o3) {
      this.content((RowScope) o, (Composer) o2, ((Number) o3).intValue());
      return Unit.INSTANCE;
   }
}
