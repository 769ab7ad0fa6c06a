package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Dialog body listing the thinking levels as selectable radio rows.
class ThinkingLevelOptions(
    val levels: List<String>,
    val isCustom: Boolean,
    val provider: ProviderInfo,
    val onSelectProvider: (Boolean) -> Unit,
    val onSelectLevel: (String) -> Unit,
    val showThinkingLevelDialog: MutableState<Boolean>,
    val config: ProviderConfig,
    val colors: ThemeColors
) : Function2<Composer, Int, Unit> {

    /**
     * Emits one Column with one row for each entry in levels, in list order. An empty list yields
     * an empty column. Each row holds a radio button, an 8dp gap, and a column with the level name
     * and its description.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // When the changed bits report no input change and the composer permits skipping, the
        // previous output is kept and nothing below runs.
        if ((changed and 0xB) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.startReplaceableGroup(-483455358)
        val columnMeasurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        composer.startReplaceableGroup(-1323940314)
        val compositeKeyHash = currentCompositeKeyHash(composer, 0)
        val currentCompositionLocalMap = composer.currentCompositionLocalMap
        val constructor = ComposeUiNode.Constructor
        val modifier = modifierMaterializerOf(Modifier)
        // A node cannot be emitted without an applier, so invalidApplier fails here rather than
        // leaving a half-built node.
        if (composer.applier == null) invalidApplier()
        composer.startReusableNode()
        // The first composition creates the layout node, and later passes reuse the one already in
        // the slot table.
        if (composer.inserting) composer.createNode(constructor) else composer.useNode()
        val updater = Updater.constructor_impl(composer)
        val assignMeasure = ComposeUiNode.SetMeasurePolicy
        Updater.set_impl_2(updater, columnMeasurePolicy, assignMeasure)
        val assignLocals = ComposeUiNode.SetResolvedCompositionLocals
        Updater.set_impl_2(updater, currentCompositionLocalMap, assignLocals)
        val assignKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is written only on insert or when it differs, so an unchanged node gets no
        // redundant update.
        if (updater.inserting || updater.rememberedValue() != compositeKeyHash) {
            updater.updateRememberedValue(compositeKeyHash)
            updater.apply(compositeKeyHash, assignKeyHash)
        }
        modifier.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, 0)
        composer.startReplaceableGroup(2058660585)
        val columnScope = ColumnScopeInstance
        composer.startReplaceableGroup(64179794)
        val levelsList = levels
        for (level in levelsList) {
            val fillMax = Modifier.fillMaxWidth()
            // Remembering happens inside its own group so the remembered slot sits at a fixed
            // position for each row.
            composer.startReplaceableGroup(326960841)
            val capturedCustom = isCustom
            val capturedProvider = provider
            val capturedOnSelect = onSelectLevel
            val capturedOnSelectProvider = onSelectProvider
            val capturedLevel = level
            val dismissStub = showThinkingLevelDialog
            // Kotlin's Boolean or does not short-circuit, so every changed() call runs on each
            // pass. Each call reads and stores its own slot, and skipping one would shift the
            // slots read after it. showThinkingLevelDialog is not compared, so a remembered action
            // keeps the state object it was built with.
            val keysChanged = composer.changed(capturedCustom) or composer.changed(capturedProvider) or composer.changed(
                capturedOnSelectProvider
            ) or composer.changed(capturedOnSelect) or composer.changed(capturedLevel)
            val rememberedValue = composer.rememberedValue()
            val clickAction: () -> Unit
            // Composer.Empty means nothing has been stored yet, which is the case on the first
            // composition of this row.
            if (keysChanged || rememberedValue == Composer.Empty) {
                val action = ThinkingLevelClickAction(
                    capturedOnSelect,
                    capturedLevel,
                    capturedCustom,
                    capturedProvider,
                    capturedOnSelectProvider,
                    dismissStub
                )
                composer.updateRememberedValue(action)
                clickAction = action
            } else {
                // The unchecked cast holds because this slot only ever receives the action stored
                // just above.
                clickAction = rememberedValue as () -> Unit
            }
            composer.endReplaceableGroup()
            // The whole row is clickable, not only the radio button. The 4dp horizontal and 12dp
            // vertical padding lies inside the click area.
            val clickable = fillMax.clickable(onClick = clickAction)
            val paddingStart = clickable.padding(horizontal = 4.dp, vertical = 12.dp)
            val centerVertical = Alignment.CenterVertically
            composer.startReplaceableGroup(693286680)
            // CenterVertically centres the radio button, the spacer and the text column on a
            // common line.
            val rowMeasurePolicy = rowMeasurePolicy(Arrangement.Start, centerVertical, composer, 48)
            composer.startReplaceableGroup(-1323940314)
            val rowKeyHash = currentCompositeKeyHash(composer, 0)
            val rowLocals = composer.currentCompositionLocalMap
            val rowConstructor = ComposeUiNode.Constructor
            val rowModifier = modifierMaterializerOf(paddingStart)
            if (composer.applier == null) invalidApplier()
            composer.startReusableNode()
            if (composer.inserting) composer.createNode(rowConstructor) else composer.useNode()
            val rowUpdater = Updater.constructor_impl(composer)
            Updater.set_impl_2(rowUpdater, rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl_2(rowUpdater, rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
            if (rowUpdater.inserting || rowUpdater.rememberedValue() != rowKeyHash) {
                rowUpdater.updateRememberedValue(rowKeyHash)
                rowUpdater.apply(rowKeyHash, ComposeUiNode.SetCompositeKeyHash)
            }
            rowModifier.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, 0)
            composer.startReplaceableGroup(2058660585)
            val rowScope = RowScopeInstance
            // This is an exact, case-sensitive string match. If config.thinkingLevel equals none
            // of the levels, no button is selected, and duplicate entries would all show as
            // selected.
            val isSelected = config.thinkingLevel == level
            composer.startReplaceableGroup(2121166920)
            // These are the same five keys as the row click action. They are again combined with
            // the non-short-circuit or, so every slot is consumed.
            val keysCheck2 = composer.changed(isCustom) or composer.changed(provider) or composer.changed(onSelectProvider)
                .or(composer.changed(onSelectLevel)).or(composer.changed(level))
            val capturedCustom2 = isCustom
            val capturedProvider2 = provider
            val capturedLevel2 = level
            val ignore = showThinkingLevelDialog
            val existing = composer.rememberedValue()
            val onThisRowClick: () -> Unit
            if (keysCheck2 || existing == Composer.Empty) {
                val action2 = ApiKeyRadioAction(
                    onSelectLevel,
                    capturedLevel2,
                    capturedCustom2,
                    capturedProvider2,
                    onSelectProvider,
                    ignore
                )
                composer.updateRememberedValue(action2)
                onThisRowClick = action2
            } else {
                onThisRowClick = existing as () -> Unit
            }
            composer.endReplaceableGroup()
            // Mask 44 (bits 2, 3 and 5) leaves modifier, enabled and interactionSource at their
            // defaults, so the null and false passed here are not used and the button stays
            // enabled. In the colors call, mask 14 (bits 1 to 3) keeps every colour at its default
            // except the selected colour, colors.accent.
            RadioButton(
                isSelected,
                onThisRowClick,
                null,
                false,
                RadioButtonDefaults.colors(
                    colors.accent,
                    0L,
                    0L,
                    0L,
                    composer,
                    RadioButtonDefaults.`$stable` shl 12,
                    14
                ),
                null,
                composer,
                0,
                44
            )
            Spacer(Modifier.width(8.dp), composer, 6)
            // weight(1f) gives the text column whatever width remains after the radio button and
            // the 8dp spacer, so long text stays within the row.
            val weightModifier = with(rowScope) { Modifier.weight(1.0f) }
            composer.startReplaceableGroup(-483455358)
            val colMeasure = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            val colKeyHash = currentCompositeKeyHash(composer, 0)
            val colLocals = composer.currentCompositionLocalMap
            val colConstructor = ComposeUiNode.Constructor
            val colModifier = modifierMaterializerOf(weightModifier)
            if (composer.applier == null) invalidApplier()
            composer.startReusableNode()
            if (composer.inserting) composer.createNode(colConstructor) else composer.useNode()
            val colUpdater = Updater.constructor_impl(composer)
            Updater.set_impl_2(colUpdater, colMeasure, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl_2(colUpdater, colLocals, ComposeUiNode.SetResolvedCompositionLocals)
            if (colUpdater.inserting || colUpdater.rememberedValue() != colKeyHash) {
                colUpdater.updateRememberedValue(colKeyHash)
                colUpdater.apply(colKeyHash, ComposeUiNode.SetCompositeKeyHash)
            }
            colModifier.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, 0)
            composer.startReplaceableGroup(2058660585)
            val colScope = ColumnScopeInstance
            val titleSize = 14.sp
            // Mask 131058 leaves only bits 0, 2 and 3 clear. Text, color and fontSize are
            // therefore taken from these arguments, and every other parameter, including the zeros
            // and false below, uses its default.
            Text(
                level,
                null,
                colors.onSurface,
                titleSize,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                3072,
                0,
                131058
            )
            val description: String
            val descKey = level
            // Only "low", "medium" and "high" have descriptions. Any other level gets an empty
            // string, and the description Text is still emitted. Each branch uses its own group
            // key, so switching a row between branches replaces that group instead of reusing
            // slots laid out for another branch. The else branch opens an empty group for the same
            // reason.
            when (descKey) {
                "medium" -> {
                    composer.startReplaceableGroup(-1044559770)
                    description = stringResource(R.string.lin_balanced, composer, 0)
                    composer.endReplaceableGroup()
                }

                "low" -> {
                    composer.startReplaceableGroup(-1044563517)
                    description = stringResource(R.string.lin_fast_cheap, composer, 0)
                    composer.endReplaceableGroup()
                }

                "high" -> {
                    composer.startReplaceableGroup(-1044555996)
                    description = stringResource(R.string.lin_deep_careful, composer, 0)
                    composer.endReplaceableGroup()
                }

                else -> {
                    composer.startReplaceableGroup(1978613627)
                    composer.endReplaceableGroup()
                    description = ""
                }
            }
            val smallSize = 11.sp
            // This uses the same mask as the title, so only text, color and fontSize come from
            // here.
            Text(
                description,
                null,
                colors.muted,
                smallSize,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                3072,
                0,
                131058
            )
            // Groups close in reverse order of opening: the inner column's content group, its node
            // and two groups, then the row's content group, the row node and its two groups. The
            // count must match the starts exactly, or the composer's group structure no longer
            // lines up.
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
        // This closes the list group, the column content group, the column node and its two outer
        // groups, mirroring the opening at the top.
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
        composer.endNode()
        composer.endReplaceableGroup()
        composer.endReplaceableGroup()
    }

    companion object {
        fun selectLevel(
            onSelectLevel: (String) -> Unit,
            level: String,
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (Boolean) -> Unit,
            showThinkingLevelDialog: MutableState<Boolean>
        ) {
            // selectLevel and selectLevelAndDismiss run identical steps, and both close the
            // dialog.
            applyThinkingLevel(onSelectLevel, level, isCustom, provider, onSelectProvider, showThinkingLevelDialog)
        }

        fun selectLevelAndDismiss(
            onSelectLevel: (String) -> Unit,
            level: String,
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (Boolean) -> Unit,
            showThinkingLevelDialog: MutableState<Boolean>
        ) {
            applyThinkingLevelAndDismiss(onSelectLevel, level, isCustom, provider, onSelectProvider, showThinkingLevelDialog)
        }

        fun applyThinkingLevel(
            onSelectLevel: (String) -> Unit,
            level: String,
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (Boolean) -> Unit,
            showThinkingLevelDialog: MutableState<Boolean>
        ) {
            // The order is provider notification, then onSelectLevel, then clearing the dialog
            // flag. This way the level callback runs before the dialog closes.
            ProviderSettingsScreen.notifyProviderIfCustom(isCustom, provider, onSelectProvider)
            onSelectLevel.invoke(level)
            ProviderSettingsScreen.setThinkingLevelFlag(showThinkingLevelDialog, false)
        }

        fun applyThinkingLevelAndDismiss(
            onSelectLevel: (String) -> Unit,
            level: String,
            isCustom: Boolean,
            provider: ProviderInfo,
            onSelectProvider: (Boolean) -> Unit,
            showThinkingLevelDialog: MutableState<Boolean>
        ) {
            // These are the same steps, in the same order, as applyThinkingLevel.
            ProviderSettingsScreen.notifyProviderIfCustom(isCustom, provider, onSelectProvider)
            onSelectLevel.invoke(level)
            ProviderSettingsScreen.setThinkingLevelFlag(showThinkingLevelDialog, false)
        }
    }
}
