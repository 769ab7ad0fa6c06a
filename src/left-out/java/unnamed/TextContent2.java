package unnamed;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

public final class TextContent2 implements Function2 {
   public static final @NonNull TextContent2 INSTANCE = new TextContent2();

   public final void content(@Nullable Composer $composer, int $changed) {
      if (($changed & 0xB) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(StringRes.textContentLabel, $composer, 0), null, 0L, 0L, null, null, null, 0L, null,
                                 null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070
         );
      }
   }

   @Override public Object invoke(Object o, Object o2) {
      this.content((Composer) o, ((Number) o2).intValue());
      return Unit.INSTANCE;
   }
}
