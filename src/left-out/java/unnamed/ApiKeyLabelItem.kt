package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Function3

class ApiKeyLabelItem(
    private val colors: ThemeColors,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override operator fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        // When the flags pass the mask test and the composer may skip, the label is left as last
        // composed.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // This label is a fixed literal rather than a string resource, unlike the other
            // labels, so it does not change with the resource locale.
            Text(
                text = "API Key",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                color = colors.accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
