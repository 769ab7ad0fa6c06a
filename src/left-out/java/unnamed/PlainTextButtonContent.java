/*
 * Renders the content of a text button as a single label taken from the plainTextButtonLabel
 * string resource, with default text styling throughout.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

/**
 * Text button content showing a single label.
 */
public final class PlainTextButtonContent implements Function3 {

    public static final PlainTextButtonContent INSTANCE = new PlainTextButtonContent();

    @Override
    public Object invoke(Object rowScope, Object composer, Object realChanged) {
        // Unboxes the change flags from the Number argument and returns Unit, since the function
        // interface needs an Object result.
        renderPlainTextButton((RowScope) rowScope, (Composer) composer, ((Number) realChanged).intValue());
        return Unit.INSTANCE;
    }

    public final void renderPlainTextButton(RowScope rowScope, Composer composer, int realChanged) {
        Intrinsics.checkNotNullParameter(rowScope, "$this$TextButton");
        // For example, flags of 16 with a skipping composer leave the previous label in place,
        // while flags of 17 fail the mask and redraw it.
        if ((realChanged & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            TextKt.Text__4IGK_g(
                StringResources_androidKt.stringResource(ResourceIds2.plainTextButtonLabel, composer, 0),
                null, 0L, 0L, null,
                null, null, 0L, null,
                null, 0L, 0, false, 0, 0,
                null, null, composer, 0, 0, 131070
            );
        }
    }
}
