/*
 * Draws the fallback-provider section of a settings list in Compose and turns taps into calls on
 * the callbacks supplied by its owner. renderItem reads the fallback list from the current
 * provider config on each composition. An empty list gets one card that creates the first
 * fallback; otherwise each entry is drawn through renderFallbackItem, followed by an add button,
 * and a hint line closes the section in both cases. The class keeps no list state of its own:
 * every change leaves through the constructor callbacks, routed by companion helpers that key each
 * action to the fallback's id.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID

/**
 * Holds only the settings, the colors and the callbacks; the move callback receives an id plus an
 * offset of -1 or 1 from the companion helpers.
 */
class FallbackListItem(
    private val settings: AppSettings,
    private val colors: ThemeColors,
    private val onAddFallbackProvider: (FallbackProvider) -> Unit,
    private val onSelectProvider: (String) -> Unit,
    private val onRemoveFallbackProvider: (String) -> Unit,
    private val onMoveFallbackProvider: (String, Int) -> Unit,
    private val onUpdateFallbackProvider: (String, FallbackProvider) -> Unit
) {

    @Composable
    fun renderItem(item: LazyItemScope) {
        val context = LocalContext.current
        // The list is fetched from settings instead of being stored here, so the rows show a
        // change only once a later composition reads an updated list.
        val fallbacks = settings.getCurrentProviderConfig().getFallbackProviders()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // With no fallbacks there are no rows to draw, so one tappable card takes the place of
            // both the rows and the add button.
            if (fallbacks.isEmpty()) {

                // Clipping before background gives the fill its rounded corners, and clickable
                // before padding makes the padded area part of the touch target.
                val emptyModifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.cardBackground())
                    .clickable { addFirstFallback(onAddFallbackProvider, onSelectProvider) }
                    .padding(16.dp)
                Box(modifier = emptyModifier) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.SwapHoriz,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = colors.textColor()
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(
                            text = stringResource(R.string.fallback_first_button),
                            color = colors.textColor(),
                            fontSize = 14.sp
                        )
                    }
                }
            } else {

                // Each row gets its index, the list size and lambdas that capture that row's
                // fallback, so a tap acts on the entry it was drawn for; the second of three rows
                // gets index 1 and count 3.
                fallbacks.forEachIndexed { index, fallback ->
                    renderFallbackItem(
                        fb = fallback,
                        index = index,
                        count = fallbacks.size,
                        onRemove = { removeFallback(onRemoveFallbackProvider, fallback) },
                        onMoveUp = { moveFallbackUp(onMoveFallbackProvider, fallback) },
                        onMoveDown = { moveFallbackDown(onMoveFallbackProvider, fallback) },
                        onEdit = { updated -> selectFallback(onSelectProvider, fallback) },
                        onAction = { selectFallback(onSelectProvider, fallback) }
                    )
                    // Gaps go only between rows: three fallbacks produce gaps after indexes 0 and
                    // 1, and the spacer after the loop separates the last row from the add button.
                    if (index < fallbacks.size - 1) {
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }

                Spacer(modifier = Modifier.height(4.dp))

                val addBtnModifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.cardBackground())
                    .clickable { addFallbackAtEnd(onAddFallbackProvider, onSelectProvider) }
                    .padding(12.dp)
                Box(
                    modifier = addBtnModifier,
                    contentAlignment = Alignment.Center
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = colors.accentColor()
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = stringResource(R.string.fallback_add_button),
                            color = colors.accentColor(),
                            fontSize = 13.sp
                        )
                    }
                }
            }

            // Sits outside the if/else, so the hint shows whether or not any fallback exists.
            Text(
                text = stringResource(R.string.fallback_hint),
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                color = colors.textColor(),
                fontSize = 11.sp
            )
        }
    }

    /**
     * Companion helpers cannot reach the instance's constructor properties, so each one takes the
     * callbacks it needs as parameters.
     */
    companion object {
        // A new fallback gets the first 8 characters of a random UUID as its id and is selected right away
        private fun addFirstFallback(onAddFallbackProvider: (FallbackProvider) -> Unit, onSelectProvider: (String) -> Unit) {
            // The other four constructor arguments are empty strings, and adding comes before
            // selecting so that onSelectProvider gets an id already handed to
            // onAddFallbackProvider.
            val newFallback = FallbackProvider(UUID.randomUUID().toString().take(8), "", "", "", "")
            onAddFallbackProvider(newFallback)
            onSelectProvider(newFallback.id)
        }

        private fun updateFallback(onUpdate: (String, FallbackProvider) -> Unit, fallback: FallbackProvider, updated: FallbackProvider) {
            onUpdate(fallback.id, updated)
        }

        private fun selectFallback(onSelect: (String) -> Unit, fallback: FallbackProvider) {
            onSelect(fallback.id)
        }

        private fun removeFallback(onRemove: (String) -> Unit, fallback: FallbackProvider) {
            onRemove(fallback.id)
        }

        /**
         * The offset passed is -1 here and 1 in moveFallbackDown; how an offset maps to a new
         * position is left to onMoveFallbackProvider.
         */
        private fun moveFallbackUp(onMove: (String, Int) -> Unit, fallback: FallbackProvider) {
            onMove(fallback.id, -1)
        }

        private fun moveFallbackDown(onMove: (String, Int) -> Unit, fallback: FallbackProvider) {
            onMove(fallback.id, 1)
        }

        /**
         * Builds the new fallback exactly as addFirstFallback does; onAddFallbackProvider receives
         * no index, so where the entry lands in the list is decided by that callback.
         */
        private fun addFallbackAtEnd(onAddFallbackProvider: (FallbackProvider) -> Unit, onSelectProvider: (String) -> Unit) {
            val newFallback = FallbackProvider(UUID.randomUUID().toString().take(8), "", "", "", "")
            onAddFallbackProvider(newFallback)
            onSelectProvider(newFallback.id)
        }
    }
}
