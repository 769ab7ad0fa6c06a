package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import kotlin.Function3

class TextButtonLabel(
    private val colors: ThemeColors,
) : Function3<RowScope, Composer, Int, Unit> {

    override operator fun invoke(textButton: RowScope, composer: Composer, changed: Int) {
        // When the flags pass the mask test and the composer may skip, the label from the last
        // composition is kept.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            Text(
                text = stringResource(ResourceIds.textButtonLabel),
                color = colors.textSecondary,
            )
        }
    }
}
