/*
 * Builds a settings screen that lists fallback providers and every known provider inside one
 * scrolling column. renderFallbackSettings merges the provider list, keeps one piece of
 * delete-confirmation state and hands both, with its callbacks, to buildSettingsList, which lays
 * out the list items in a fixed order. Provider rows get the shared pendingDeleteProvider state,
 * and a non-null value there makes the screen show a confirmation dialog over the list.
 * renderFallbackItem draws a single fallback entry with its position badge, reorder arrows and a
 * remove button.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun renderFallbackSettings(
    settings: AppSettings,
    onAddFallbackProvider: (FallbackProvider) -> Unit,
    onRemoveFallbackProvider: (String) -> Unit,
    onUpdateFallbackProvider: (String, FallbackProvider) -> Unit,
    onMoveFallbackProvider: (String, Int) -> Unit,
    onEdit: (String) -> Unit = {},
    onNavigateToProvider: (ProviderInfo) -> Unit,
    onAction: () -> Unit = {},
    onLabel: (String) -> Unit = {},
    onBack: () -> Unit
) {
    // The theme is read on every recomposition, so each colour below follows the current theme.
    val c = ThemeHolder.instance.currentTheme()
    // Built-in providers followed by the user's custom ones
    val allProviders = remember(settings.customProviders) {
        // Keyed only on customProviders, so the merged list is rebuilt when the custom list
        // changes and reused otherwise; the per-provider rows index into it by position.
        ProviderInfo.defaultProviders() + settings.customProviders
    }
    // Null means no dialog is open; the provider rows receive this state and can set it, and every
    // dialog button, as well as dismissing the dialog, sets it back to null.
    val pendingDeleteProvider = remember { mutableStateOf<ProviderInfo?>(null) }

    LazyColumn(modifier = Modifier.fillMaxSize().background(c.background)) {
        buildSettingsList(
            allProviders = allProviders,
            colors = c,
            onBack = onBack,
            settings = settings,
            onNavigateToProvider = onNavigateToProvider,
            onAddFallbackProvider = onAddFallbackProvider,
            onEdit = onEdit,
            onRemoveFallbackProvider = onRemoveFallbackProvider,
            onMoveFallbackProvider = onMoveFallbackProvider,
            onUpdateFallbackProvider = onUpdateFallbackProvider,
            pendingDeleteProvider = pendingDeleteProvider,
            onAction = onAction
        )
    }

    // Confirmation before deleting a custom provider
    val target = pendingDeleteProvider.value
    // The value is copied into a local first so it can be smart-cast to non-null inside the dialog
    // lambdas; the dialog is only composed while a target is pending.
    if (target != null) {
        // Confirming passes the target's id to onLabel and then clears the pending state, so the
        // dialog closes after a single tap.
        AlertDialog(
            onDismissRequest = { pendingDeleteProvider.value = null },
            title = { Text("删除自定义模型", color = c.primaryText) },
            text = { Text("确认删除 \u201C${target.displayName(LocalContext.current)}\u201D ？\n该服务商的配置将丢失。", color = c.bodyText, fontSize = 14.sp) },
            confirmButton = { TextButton(onClick = { onLabel(target.id); pendingDeleteProvider.value = null }) { Text("删除", color = c.secondaryText) } },
            dismissButton = { TextButton(onClick = { pendingDeleteProvider.value = null }) { Text("取消", color = c.secondaryText) } },
            containerColor = c.surface
        )
    }
}

/**
 * Appends the screen's rows in a fixed order: the back row, the provider row, the section title,
 * the fallback list, the footer, one row per provider, the bottom section and the dialog body.
 */
private fun LazyListScope.buildSettingsList(
    allProviders: List<ProviderInfo>,
    colors: ThemeColors,
    onBack: () -> Unit,
    settings: AppSettings,
    onNavigateToProvider: (ProviderInfo) -> Unit,
    onAddFallbackProvider: (FallbackProvider) -> Unit,
    onEdit: (String) -> Unit,
    onRemoveFallbackProvider: (String) -> Unit,
    onMoveFallbackProvider: (String, Int) -> Unit,
    onUpdateFallbackProvider: (String, FallbackProvider) -> Unit,
    pendingDeleteProvider: MutableState<ProviderInfo?>,
    onAction: () -> Unit
) {
    item { BackButtonItem(colors, onBack).content(this) }
    item { ProviderRowItem(settings, colors, onNavigateToProvider).content(this) }
    item { with(SectionTitleItemRenderer(colors)) { composeSectionTitle() } }
    item { FallbackListItem(settings, colors, onAddFallbackProvider, onEdit, onRemoveFallbackProvider, onMoveFallbackProvider, onUpdateFallbackProvider).renderItem(this) }
    item { FooterSection(colors) }

    // Rows are keyed only by position, so with 3 built-in and 2 custom providers this creates rows
    // 0 to 4, and removing a provider shifts every later index down by one.
    items(allProviders.size) { index ->
        with(ProviderItemContent(allProviders, settings, onNavigateToProvider, colors, pendingDeleteProvider)) { invoke(index) }
    }

    item { BottomSection(colors, onAction) }
    item { DeleteDialogBody() }
}

/**
 * index is the entry's zero-based position and count is the length of the list, and both decide
 * which reorder arrows are enabled; the list order is owned by the caller through the move
 * callbacks.
 */
@Composable
fun renderFallbackItem(
    fb: FallbackProvider,
    index: Int,
    count: Int,
    onRemove: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onEdit: (String) -> Unit,
    onAction: () -> Unit = {}
) {
    val c = ThemeHolder.instance.currentTheme()
    // A tap on the card outside its buttons calls onAction, which does nothing by default.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface)
            .clickable { onAction() }
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge shows a one-based position, so index 0 is shown as "1".
            Box(modifier = Modifier.size(24.dp).clip(CircleShape).background(c.accent.copy(alpha = 0.1f)), contentAlignment = Alignment.Center) { Text("${index + 1}", color = c.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The spacer is added only together with the label, so an empty label leaves
                    // no gap before the number text.
                    if (fb.label.isNotEmpty()) { Text(fb.label, color = c.primaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium); Spacer(modifier = Modifier.width(6.dp)) }
                    Text("Fallback #${index + 1}", color = c.secondaryText, fontSize = 11.sp)
                }
                Spacer(modifier = Modifier.height(2.dp)); Text(fb.model, color = c.bodyText, fontSize = 13.sp)
                // The detail text is cut to one line so that long values keep the row height
                // stable.
                Spacer(modifier = Modifier.height(1.dp)); Text(fb.detail, color = c.secondaryText, fontSize = 10.sp, maxLines = 1)
            }
            Column {
                // Moving up is disabled for the first entry (index 0), and its arrow is dimmed to
                // 30% alpha to show that.
                Box(modifier = Modifier.size(24.dp).clip(CircleShape).background(c.controlBackground).clickable(enabled = index > 0) { onMoveUp() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.KeyboardArrowUp, contentDescription = stringResource(StringRes.moveUp), modifier = Modifier.size(14.dp), tint = if (index > 0) c.secondaryText else c.secondaryText.copy(alpha = 0.3f))
                }
                Spacer(modifier = Modifier.height(2.dp))
                // Moving down is disabled for the last entry; with count 3, index 2 cannot move
                // down, and with count 1 both arrows are disabled.
                Box(modifier = Modifier.size(24.dp).clip(CircleShape).background(c.controlBackground).clickable(enabled = index < count - 1) { onMoveDown() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = stringResource(StringRes.moveDown), modifier = Modifier.size(14.dp), tint = if (index < count - 1) c.secondaryText else c.secondaryText.copy(alpha = 0.3f))
                }
            }
            Spacer(modifier = Modifier.width(4.dp))
            // Removing calls onRemove straight away, with no confirmation step inside this item.
            Box(modifier = Modifier.size(28.dp).clip(CircleShape).background(c.controlBackground).clickable { onRemove() }, contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Close, contentDescription = stringResource(StringRes.remove), modifier = Modifier.size(16.dp), tint = c.secondaryText)
            }
        }
    }
}
