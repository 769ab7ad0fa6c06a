/*
 * Composable content for a TextButton row that draws the string resource ResourceIds2.resourceIdo
 * in the current theme's error color. invoke unboxes its three generic arguments into content, and
 * INSTANCE is the one shared object.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

public final class ErrorTextLambda implements Function3 {
    public static final ErrorTextLambda INSTANCE = new ErrorTextLambda();

    public final void content(RowScope rowScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
        if ((changed & 81) != 16 || !composer.getSkipping()) {
            // The color is read from MaterialTheme's color scheme during composition, so it
            // follows theme changes; the other labels pass 0L and leave the color at its default.
            TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(ResourceIds2.resourceIdo, composer, 0), null, MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getError_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066);
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Override
    public Object invoke(Object o, Object o1, Object o2) {
        content((RowScope) o, (Composer) o1, ((Number) o2).intValue());
        return UnitValue.INSTANCE;
    }
}
