/*
 * Renders string resource ResourceIds2.columnText4 as Text; invoke unboxes the composer and flags
 * and forwards them to renderContent, with no receiver to check.
 */
package unnamed;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

/** Singleton text content lambda */
public final class ColumnLambda4 implements Function2 {

    public static final ColumnLambda4 INSTANCE = new ColumnLambda4();

    public final void renderContent(Composer $composer, int $changed) {
        // Skips only when the flags masked by 0xb equal 2 and the composer allows skipping: flags
        // 2 keep the earlier text, while 3 re-emits it.
        if ((($changed & 0xb) != 2 || !$composer.getSkipping())) {
            TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(ResourceIds2.columnText4, $composer, 0), null, 0L, 0L, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            return;
        }
        $composer.skipToGroupEnd();
    }

    @Override
    public Object invoke(Object $composer, Object $changed) {
        renderContent((Composer) $composer, ((Number) $changed).intValue());
        return Unit.INSTANCE;
    }
}
