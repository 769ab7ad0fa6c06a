/*
 * Two provider-screen dialogs that keep edits in local remembered state and report them only
 * through their callbacks; neither closes itself, so the caller decides when to dismiss.
 * ApiKeyDialog trims the key, refuses an empty result with an inline error that clears on the next
 * edit, and lets the user unmask the text. ModelSelectionDialog takes a typed name or a tapped
 * list entry, and when given a fetcher it asks for the provider's list, shows it at once and
 * passes it to onUpdateCachedModels, or toasts the error text on failure.
 */
package unnamed

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Key entry of the provider screen: the key is hidden unless shown, and an empty key is refused. */
@Composable
fun ApiKeyDialog(current: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    val colors = ThemeHolder.currentTheme
    // Seeded from current once per opening, so later changes to current do not overwrite what the
    // user types.
    val input = remember { mutableStateOf(current) }
    val visible = remember { mutableStateOf(false) }
    // Set when confirm sees an empty trimmed key; for example "   " trims to "" and onConfirm is
    // not called.
    val refused = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val key = input.value.trim()
                if (key.isEmpty()) refused.value = true else onConfirm(key)
            }) { ConfirmLabelContent(colors).renderLabel(this) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { CancelLabelContent(colors).renderLabel(this) }
        },
        title = { Text(stringResource(R.string.api_key), color = colors.text) },
        text = {
            Column {
                // Every edit clears the refusal, so the error line disappears as soon as the user
                // types.
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { input.value = it; refused.value = false },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.enter_api_key)) },
                    singleLine = true,
                    visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = {
                        TextButton(onClick = { visible.value = !visible.value }) {
                            // The toggle label receives the visibility state itself, so its text
                            // follows each flip.
                            with(ToggleLabelContent(visible)) { RenderLabel() }
                        }
                    }
                )
                // Shown only after a refused confirm and until the next edit.
                if (refused.value) {
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(stringResource(R.string.api_key_empty), color = colors.error, fontSize = 12.sp)
                }
            }
        },
        containerColor = colors.surface
    )
}

/**
 * Model choice of the provider screen: the known models, a typed name, and (with a key) fetching
 * the provider's list, which is handed to onUpdateCachedModels and shown at once.
 */
@Composable
fun ModelSelectionDialog(
    current: String,
    models: List<String>,
    hasKey: Boolean,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    onFetchModels: (((List<String>) -> Unit, (String) -> Unit) -> Unit)?,
    onUpdateCachedModels: (List<String>) -> Unit
) {
    val colors = ThemeHolder.currentTheme
    val context = LocalContext.current
    // Keyed on models, so a new list from the caller replaces a fetched one; until then a fetched
    // list stays shown.
    val shown = remember(models) { mutableStateOf(models) }
    // Starts at the current model; confirm sends the trimmed text and ignores blank text, so "  m1
    // " is sent as "m1" and "   " does nothing.
    val typed = remember { mutableStateOf(current) }
    val fetching = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { if (typed.value.isNotBlank()) onSelect(typed.value.trim()) }) {
                ConfirmLabelContent(colors).renderLabel(this)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { CancelLabelContent(colors).renderLabel(this) }
        },
        title = { Text(stringResource(R.string.select_model), color = colors.text) },
        text = {
            Column {
                OutlinedTextField(
                    value = typed.value,
                    onValueChange = { typed.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.model)) },
                    singleLine = true
                )
                // The fetch button exists only when a fetcher is given and is enabled only with a
                // key and no fetch in flight.
                if (onFetchModels != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedButton(
                        onClick = {
                            fetching.value = true
                            onFetchModels({ list ->
                                fetching.value = false
                                // Updating the local list shows the fetched models at once,
                                // without waiting for the caller to pass a new models list.
                                shown.value = list
                                onUpdateCachedModels(list)
                            }, { error ->
                                fetching.value = false
                                // The error path only resets the flag and shows the message; the
                                // displayed list is left unchanged.
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                            })
                        },
                        enabled = hasKey && !fetching.value,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(stringResource(if (fetching.value) R.string.fetching_models else R.string.fetch_models), color = colors.primary)
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // With an empty list the two hint texts are shown instead, and only the typed
                // field can choose a model.
                if (shown.value.isEmpty()) {
                    Text(stringResource(R.string.no_models_title), color = colors.text, fontSize = 13.sp)
                    Text(stringResource(R.string.no_models_hint), color = colors.textSecondary, fontSize = 11.sp)
                } else {
                    LazyColumn(modifier = Modifier.heightIn(max = 280.dp)) {
                        // Tapping a row sends that model directly, skipping the typed field and
                        // its blank check.
                        items(shown.value) { model ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable { onSelect(model) }.padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The check mark follows current, the model the dialog opened
                                // with, not the typed text.
                                SelectionRow(model == current, colors, model)
                            }
                        }
                    }
                }
            }
        },
        containerColor = colors.surface
    )
}
