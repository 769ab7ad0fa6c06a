package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Asks for the provider's API key, starting from the current one; confirm hands the trimmed key on. */
@Composable
fun ApiKeyDialog(currentKey: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    val colors = ThemeHolder.currentTheme()
    var key by remember { mutableStateOf(currentKey) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.api_key), color = colors.textPrimary) },
        text = {
            OutlinedTextField(
                value = key,
                onValueChange = { key = it },
                placeholder = { Text(stringResource(R.string.enter_api_key)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(key.trim()) }) { Text(stringResource(R.string.confirm), color = colors.accent) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel), color = colors.secondaryText) }
        },
        containerColor = colors.surface
    )
}

/**
 * Picks the model from the provider's model list, or takes a typed name. Without an API key the list cannot
 * have been fetched, which the dialog says.
 */
@Composable
fun ModelSelectionDialog(
    currentModel: String,
    models: List<String>,
    hasApiKey: Boolean,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    onFetchModels: ((String, (List<String>) -> Unit) -> Unit)? = null,
    onUpdateCachedModels: (List<String>) -> Unit = {}
) {
    val colors = ThemeHolder.currentTheme()
    var typed by remember { mutableStateOf(currentModel) }
    // The list fetched from the provider while the dialog is open replaces the cached one.
    var shownModels by remember { mutableStateOf(models) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.select_model), color = colors.textPrimary) },
        text = {
            Column {
                if (onFetchModels != null && hasApiKey) {
                    TextButton(onClick = {
                        onFetchModels(currentModel) { fetched ->
                            shownModels = fetched
                            onUpdateCachedModels(fetched)
                        }
                    }) { Text("获取模型列表", color = colors.accent) }
                }
                if (shownModels.isEmpty()) {
                    Text(if (hasApiKey) "模型列表为空，可直接输入模型名" else "请先填写 API Key",
                        color = colors.secondaryText, fontSize = 13.sp)
                } else {
                    LazyColumn(modifier = Modifier.heightIn(max = 280.dp)) {
                        items(shownModels) { model ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable { onSelect(model) }.padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RadioButton(selected = model == currentModel, onClick = null)
                                Spacer(Modifier.width(8.dp))
                                Text(model, color = colors.textPrimary, fontSize = 14.sp)
                            }
                        }
                    }
                }
                OutlinedTextField(
                    value = typed,
                    onValueChange = { typed = it },
                    label = { Text(stringResource(R.string.model)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { if (typed.isNotBlank()) onSelect(typed.trim()) }) {
                Text(stringResource(R.string.confirm), color = colors.accent)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel), color = colors.secondaryText) }
        },
        containerColor = colors.surface
    )
}
