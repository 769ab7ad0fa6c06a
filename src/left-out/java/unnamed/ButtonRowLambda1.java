/*
 * Renders string resource ResourceIds2.buttonLabel1 as Text inside a Button's row; invoke unboxes
 * the runtime's arguments and forwards them to renderContent.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

/** Singleton $this$Button lambda */
public final class ButtonRowLambda1 implements Function3 {

    public static final ButtonRowLambda1 INSTANCE = new ButtonRowLambda1();

    public final void renderContent(RowScope renderContent, Composer $composer, int $changed) {
        // A null row scope throws here, naming $this$Button, before anything is composed.
        Intrinsics.checkNotNullParameter(renderContent, "$this$Button");
        // Skips only when the flags masked by 0x51 equal 16 and the composer allows skipping:
        // flags 16 keep the earlier text, while 17 re-emits it.
        if ((($changed & 0x51) != 16 || !$composer.getSkipping())) {
            TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(ResourceIds2.buttonLabel1, $composer, 0), null, 0L, 0L, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            return;
        }
        $composer.skipToGroupEnd();
    }

    @Override
    public Object invoke(Object renderContent, Object $composer, Object $changed) {
        renderContent((RowScope) renderContent, (Composer) $composer, ((Number) $changed).intValue());
        return Unit.INSTANCE;
    }
}
