/*
 * Composable content for a TextButton row that draws one Text holding the string resource
 * ResourceIds2.resourceIdl, the same string TextButtonLabelLambda shows. invoke unboxes the three
 * generic arguments into content, and INSTANCE is shared.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

public final class TextButtonLambda implements Function3 {
    public static final TextButtonLambda INSTANCE = new TextButtonLambda();

    public final void content(RowScope rowScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
        // Redraws unless the change bits report nothing new and the composer permits skipping, in
        // which case the group is skipped.
        if ((changed & 81) != 16 || !composer.getSkipping()) {
            TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(ResourceIds2.resourceIdl, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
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
