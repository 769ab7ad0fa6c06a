package unnamed;

import androidx.compose.runtime.Composer;

public final class ThemeAccessor {
   public static final ThemeAccessor INSTANCE = new ThemeAccessor();

   public final ThemeColors getCurrentTheme(Composer composer, int changed) {
      // Start and end must pair up around consume. The fixed group key keeps this call's slot
      // stable across recompositions.
      composer.startReplaceableGroup(440708102);
      ThemeColors colors = (ThemeColors)composer.consume(GradientColors.localColors());
      composer.endReplaceableGroup();
      return colors;
   }
}
