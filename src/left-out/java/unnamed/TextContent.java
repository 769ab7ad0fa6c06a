package unnamed;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

/**
 * Composable content showing a single text label.
 */
public final class TextContent implements Function2 {

    public static final TextContent INSTANCE = new TextContent();

    @Override
    public Object invoke(Object composer, Object realChanged) {
        renderTextContent((Composer) composer, ((Number) realChanged).intValue());
        return Unit.INSTANCE;
    }

    public final void renderTextContent(Composer composer, int realChanged) {
        // With no receiver parameter, the skip test uses mask 0xb and value 2 instead of 0x51 and
        // 16.
        if ((realChanged & 0xb) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // All Text arguments except the text keep their defaults, shown by mask 131070.
            TextKt.Text__4IGK_g(
                StringResources_androidKt.stringResource(ResourceIds2.textContentLabel, composer, 0),
                null, 0L, 0L, null,
                null, null, 0L, null,
                null, 0L, 0, false, 0, 0,
                null, null, composer, 0, 0, 131070
            );
        }
    }
}
