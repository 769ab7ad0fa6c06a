/*
 * Composable content with no receiver that draws one Text holding the string resource
 * ResourceIds2.resourceIdZ. invoke casts the composer and unboxes the change flags before
 * delegating to content, and INSTANCE is shared.
 */
package unnamed;
import kotlin.jvm.functions.Function2;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

public final class LabelLambdaF implements Function2 {
    public static final LabelLambdaF INSTANCE = new LabelLambdaF();

    public final void content(Composer composer, int changed) {
        // Emits the text unless nothing changed and the composer allows skipping, in which case
        // the group is skipped.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            TextKt.Text__4IGK_g(StringResources_androidKt.stringResource(ResourceIds2.resourceIdZ, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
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
