package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// List item showing the masked API key; clicking it opens the API key dialog.
class ApiKeyItem(
    val colors: ThemeColors,
    val isCustom: Boolean,
    val provider: ProviderInfo,
    val onSelectProvider: (Boolean) -> Unit,
    val showApiKeyDialog: MutableState<Boolean>,
    val apiKey: String
) : Function3<LazyItemScope, Composer, Int, Unit> {

    /**
     * Renders a rounded card holding a lock icon, the key label and a trailing arrow. The whole
     * card is clickable.
     */
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // Skips the body when the changed bits report no input change and the composer permits
        // skipping.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        var modifier: Modifier = Modifier
        modifier = modifier.fillMaxWidth()
        // Outer padding comes before clip and background, so the 16dp horizontal and 4dp vertical
        // gap lies outside the card and keeps neighbouring items apart.
        modifier = modifier.padding(horizontal = 16.dp, vertical = 4.dp)
        val clip = RoundedCornerShape(12.dp)
        // Clip precedes background so the surface colour follows the 12dp rounded corners. The
        // clickable added later also sits inside this clip.
        modifier = modifier.clip(clip)
        modifier = modifier.background(colors.surface)

        // Remembered click handler that opens the API key dialog
        val ip = isCustom
        val mp = provider
        val mq = onSelectProvider
        val mr = showApiKeyDialog
        composer.startReplaceableGroup(63232317)
        // The non-short-circuit or runs all three changed() checks, so each one keeps its slot.
        // showApiKeyDialog is not a key, so the remembered lambda keeps the state object captured
        // when it was built.
        val dirty = composer.changed(ip) or composer.changed(mp) or composer.changed(mq)
        val existing = composer.rememberedValue()
        val lambdaKeep: () -> Unit
        if (dirty || existing == Composer.Empty) {
            // The lambda captures the local copies rather than the item, so it holds only these
            // four values.
            val kotlinLambda: () -> Unit = { openApiKeyDialog(ip, mp, mq, mr) }
            lambdaKeep = kotlinLambda
            composer.updateRememberedValue(lambdaKeep)
        } else {
            lambdaKeep = existing as () -> Unit
        }
        composer.endReplaceableGroup()

        modifier = modifier.clickable(onClick = lambdaKeep)
        // Padding after clickable makes the 16dp inset part of the touch area, while the content
        // sits inside it.
        modifier = modifier.padding(16.dp)

        // Box
        composer.startReplaceableGroup(733328855)
        val alignment = Alignment.TopStart
        // With TopStart and propagateMinConstraints false, the single row child is not forced to
        // the box's minimum size.
        val boxMeasure = rememberBoxMeasurePolicy(alignment, false, composer, 0)
        composer.startReplaceableGroup(-1323940314)
        val hash1 = currentCompositeKeyHash(composer, 0)
        val locals1 = composer.currentCompositionLocalMap
        val factory1 = ComposeUiNode.Constructor
        val mat1 = modifierMaterializerOf(modifier)
        if (composer.applier == null) {
            invalidApplier()
        }
        composer.startReusableNode()
        if (!composer.inserting) {
            composer.useNode()
        } else {
            composer.createNode(factory1)
        }
        val updater1 = Updater.constructor_impl(composer)
        Updater.set_impl_2(updater1, boxMeasure, ComposeUiNode.SetMeasurePolicy)
        Updater.set_impl_2(updater1, locals1, ComposeUiNode.SetResolvedCompositionLocals)
        val setHash1 = ComposeUiNode.SetCompositeKeyHash
        if (updater1.inserting || updater1.rememberedValue() != hash1) {
            updater1.updateRememberedValue(hash1)
            updater1.apply(hash1, setHash1)
        }
        mat1.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, 0)
        composer.startReplaceableGroup(2058660585)
        val box = BoxScopeInstance

        // Row
        val rowModifier = Modifier.fillMaxWidth()
        val alignV = Alignment.CenterVertically
        composer.startReplaceableGroup(693286680)
        val rowMeasure = rowMeasurePolicy(Arrangement.Start, alignV, composer, 0x30)
        composer.startReplaceableGroup(-1323940314)
        val hash2 = currentCompositeKeyHash(composer, 0)
        val locals2 = composer.currentCompositionLocalMap
        val factory2 = ComposeUiNode.Constructor
        val mat2 = modifierMaterializerOf(rowModifier)
        if (composer.applier == null) {
            invalidApplier()
        }
        composer.startReusableNode()
        if (!composer.inserting) {
            composer.useNode()
        } else {
            composer.createNode(factory2)
        }
        val updater2 = Updater.constructor_impl(composer)
        Updater.set_impl_2(updater2, rowMeasure, ComposeUiNode.SetMeasurePolicy)
        Updater.set_impl_2(updater2, locals2, ComposeUiNode.SetResolvedCompositionLocals)
        val setHash2 = ComposeUiNode.SetCompositeKeyHash
        if (updater2.inserting || updater2.rememberedValue() != hash2) {
            updater2.updateRememberedValue(hash2)
            updater2.apply(hash2, setHash2)
        }
        mat2.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, 0)
        composer.startReplaceableGroup(2058660585)
        val row = RowScopeInstance

        // Lock icon
        val lockIcon = Icons.Default.Lock
        val lockModifier = Modifier.size(20.dp)
        // A non-empty key tints the lock with the accent colour, and an empty one uses the muted
        // colour. The same length test picks the label and its colour below.
        val tint = if (apiKey.length > 0) colors.accent else colors.muted
        Icon(lockIcon, null, lockModifier, tint, composer, 0x1b0, 0)

        // Spacer
        val spacerW = 12.dp
        Spacer(Modifier.width(spacerW), composer, 6)

        // Label text: masked key, or a hint when no key is set
        composer.startReplaceableGroup(2120221988)
        // This group wraps the conditional stringResource so the slots that call reads stay in a
        // fixed place whichever branch runs.
        var weightModifier: Modifier = Modifier
        val weightVal = 1.0f
        // weight(1f) lets the label take the width left after the 20dp icon, the 12dp spacer and
        // the arrow, which keeps the arrow at the row's end.
        weightModifier = with(row) { weightModifier.weight(weightVal) }
        val label = if (apiKey.length > 0) {
            // The label is the prefix, four literal asterisks, then the suffix. The asterisk count
            // is fixed and does not reflect the key length.
            val prefix = StringTruncator.prefix(apiKey, 4)
            val suffix = StringTruncator.suffix(apiKey, 4)
            "$prefix****$suffix"
        } else {
            val s = R.string.sf_not_configured
            stringResource(s, composer, 0)
        }
        composer.endReplaceableGroup()

        val colorSelect = if (apiKey.length > 0) colors.onSurface else colors.muted
        // Mask 131056 leaves bits 0 to 3 clear, so text, the weight modifier, colour and font size
        // come from here. The remaining arguments are defaults.
        Text(label, weightModifier, colorSelect, 14.sp,
            null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 3072, 0, 131056)

        // Arrow
        val arrowIcon = Icons.Default.KeyboardArrowRight
        // Mask 0x4 leaves the modifier at its default. The null description keeps the arrow out of
        // accessibility announcements.
        Icon(arrowIcon, null, null, colors.muted, composer, 0x30, 0x4)

        // This closes the row's content group, node and two groups, then the box's content group,
        // node and two groups, in reverse order of opening.
        composer.endReplaceableGroup()
        composer.endNode()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        composer.endNode()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
    }

    companion object {
        private fun openApiKeyDialog(
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (Boolean) -> Unit,
            showApiKeyDialog: MutableState<Boolean>
        ) {
            // The provider notification runs before the dialog flag is set to true, so it happens
            // before the dialog opens.
            ProviderSettingsScreen.notifyProviderIfCustom(isCustom, provider, onSelectProvider)
            ProviderSettingsScreen.setApiKeyDialogShowingFlag(showApiKeyDialog, true)
        }
    }
}
