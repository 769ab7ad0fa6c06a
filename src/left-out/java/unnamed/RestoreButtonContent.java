/*
 * Draws a text button's row content: the default restore icon, an 8 dp spacer and the restoreLabel
 * string, with both the icon and the text tinted Color.Red.
 */
package unnamed;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.RestoreKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.Dp;

public final class RestoreButtonContent implements Function3 {
   public static final @NonNull RestoreButtonContent INSTANCE = new RestoreButtonContent();

   public final void content(@NonNull RowScope $this$TextButton, @Nullable Composer $composer, int $changed) {
      // When the masked change flags equal 16 and the composer reports it may skip, nothing is
      // redrawn.
      if (($changed & 0x51) == 16 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         ImageVector restoreIcon = RestoreKt.getRestore(Icons.INSTANCE.getDefault());
         // The same Color companion supplies red to both the icon and the text, so the two always
         // match.
         Color.Companion colors = Color.Companion;
         IconKt.Icon_ww6aTOc(restoreIcon, null, null, colors.getRed_0d7_KjU(), $composer, 3120, 4);
         SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(8)), $composer, 6);
         // Uses the same spacer-separated layout as FlashOnButtonContent but overrides the text
         // colour, while other styling stays at library defaults.
         TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(StringRes.restoreLabel, $composer, 0), null, colors.getRed_0d7_KjU(), 0L, null,
                                 null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 384, 0,
                                 131066
         );
      }
   }

   /**
    * Casts the generic arguments to a row scope, a composer and numeric flags, then returns Unit.
    */
   @Override public Object invoke(Object o, Object o2, Object o3) {
      this.content((RowScope) o, (Composer) o2, ((Number) o3).intValue());
      return Unit.INSTANCE;
   }
}
