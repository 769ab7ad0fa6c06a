/*
 * Draws the content of an outlined delete button: an 18dp Delete icon, an 8dp horizontal gap and a
 * label from the deleteButtonLabel string resource. The three calls run in that order, so they
 * appear in that order along the caller's row. A singleton instance unboxes its untyped arguments
 * in invoke and delegates to the render method.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.DeleteKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.Dp;

/**
 * Outlined button content: Delete icon (18dp), spacer and a label.
 */
public final class DeleteButtonContent implements Function3 {

    public static final DeleteButtonContent INSTANCE = new DeleteButtonContent();

    @Override
    public Object invoke(Object rowScope, Object composer, Object realChanged) {
        // The third argument must be a Number. Any other type fails the cast with a
        // ClassCastException before anything is drawn.
        renderDeleteButton((RowScope) rowScope, (Composer) composer, ((Number) realChanged).intValue());
        return Unit.INSTANCE;
    }

    public final void renderDeleteButton(RowScope rowScope, Composer composer, int realChanged) {
        // Throws if the row scope is null, before any composer work begins.
        Intrinsics.checkNotNullParameter(rowScope, "$this$OutlinedButton");
        // All three children are emitted again unless the masked flags equal 16 and the composer
        // allows skipping.
        if ((realChanged & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Delete icon
            ImageVector delete = DeleteKt.getDelete(Icons.INSTANCE.getDefault());
            // Passes null as the content description and fixes the icon to 18dp through the size
            // modifier.
            IconKt.Icon_ww6aTOc(
                delete, null,
                SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(18)),
                0L, composer, 432, 8
            );
            // Spacer
            SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(8)), composer, 6);
            // Label text
            TextKt.Text__4IGK_g(
                StringResources_androidKt.stringResource(ResourceIds2.deleteButtonLabel, composer, 0),
                null, 0L, 0L, null,
                null, null, 0L, null,
                null, 0L, 0, false, 0, 0,
                null, null, composer, 0, 0, 131070
            );
        }
    }
}
