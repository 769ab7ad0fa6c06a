/*
 * Composable content that shows the fixed text "Cron"; INSTANCE is the one shared object, and
 * invoke casts its two generic arguments before calling content.
 */
package unnamed;
import kotlin.jvm.functions.Function2;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;

public final class CronTextLambda implements Function2 {
    public static final CronTextLambda INSTANCE = new CronTextLambda();

    public final void content(Composer composer, int changed) {
        // Skips the group only when no input changed and the composer is currently skipping.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            TextKt.Text__4IGK_g("Cron", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        content((Composer) o, ((Number) o1).intValue());
        return UnitValue.INSTANCE;
    }
}
