/*
 * Draws the content of a filled download button: a 20dp CloudDownload icon, an 8dp gap and a label
 * from the downloadButtonLabel string resource in bold at 16sp. Like the other button contents, it
 * is a singleton function object. Its invoke unboxes the row scope, composer and change flags and
 * delegates to the render method, which always returns Unit through invoke.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloudDownloadKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Button content: CloudDownload icon (20dp), spacer and a bold 16sp label.
 */
public final class DownloadButtonContent implements Function3 {

    public static final DownloadButtonContent INSTANCE = new DownloadButtonContent();

    @Override
    public Object invoke(Object rowScope, Object composer, Object realChanged) {
        // The third argument must be a Number. Any other type fails the cast with a
        // ClassCastException.
        renderDownloadButton((RowScope) rowScope, (Composer) composer, ((Number) realChanged).intValue());
        return Unit.INSTANCE;
    }

    public final void renderDownloadButton(RowScope rowScope, Composer composer, int realChanged) {
        // The receiver check names the row scope of the enclosing button and throws when it is
        // null.
        Intrinsics.checkNotNullParameter(rowScope, "$this$Button");
        // When the masked flags equal 16 and the composer is skipping, the icon, the gap and the
        // label all stay as last composed. For example, flags of 17 fail the mask and redraw all
        // three.
        if ((realChanged & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // CloudDownload icon
            ImageVector cloudDownload = CloudDownloadKt.getCloudDownload(Icons.INSTANCE.getDefault());
            // The icon has a null content description and is sized to exactly 20dp, 2dp larger
            // than the delete icon.
            IconKt.Icon_ww6aTOc(
                cloudDownload, null,
                SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(20)),
                0L, composer, 432, 8
            );
            // Spacer
            SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(8)), composer, 6);
            // Label text (bold, 16sp)
            TextKt.Text__4IGK_g(
                StringResources_androidKt.stringResource(ResourceIds2.downloadButtonLabel, composer, 0),
                null, 0L, TextUnitKt.getSp(16),
                null, FontWeight.Companion.getBold(),
                null, 0L, null,
                null, 0L, 0, false, 0, 0,
                null, null, composer, 199680, 0, 131030
            );
        }
    }
}
