/*
 * Shows whether the proot environment is installed, offers install or uninstall, and runs one-off
 * shell commands inside it once installed. Install progress and status text come from
 * ProotManager's flows, while the installed flag is a cached call to ProotManager.isInstalled that
 * is redone when status changes or when a local counter is bumped after install or uninstall
 * returns. Every ProotManager install, uninstall and execute call runs on the IO dispatcher inside
 * the composition's coroutine scope, and the screen's state is written only after that call
 * returns.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Linux environment (proot) screen the drawer opens: install state, install/uninstall, a command line. */
@Composable
fun ProotScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember runs this only on the first composition, so the files directory reaches
    // ProotManager before isInstalled is first called below, and the call is not repeated on
    // recomposition.
    remember { ProotManager.setFilesDir(context.filesDir.absolutePath) }
    val progress by ProotManager.progress.collectAsState()
    val status by ProotManager.status.collectAsState()
    // Bumped after install or uninstall returns; as a key of the installed flag it forces a fresh
    // isInstalled check even when the status text did not change.
    val refresh = remember { mutableIntStateOf(0) }
    val command = remember { mutableStateOf("") }
    val output = remember { mutableStateOf("") }
    val running = remember { mutableStateOf(false) }
    // Keyed on the counter and the status text, so other recompositions reuse the cached answer
    // instead of asking ProotManager again.
    val installed = remember(refresh.intValue, status) { ProotManager.isInstalled() }

    BackHandler(onBack = onBack)
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            Text("Proot Linux 环境", style = MaterialTheme.typography.titleLarge)
        }
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(if (installed) "✅ 已安装 Ubuntu 24.04" else "❌ 未安装", style = MaterialTheme.typography.titleMedium)
                // isInstalling is a plain call rather than a collected flow, so its value is only
                // as fresh as the last recomposition, which status updates trigger.
                if (ProotManager.isInstalling()) {
                    LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
                }
                if (status.isNotEmpty()) Text(status, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (!installed) {
            // Disabled while an install is under way so a second tap cannot start another one; the
            // counter is bumped only if install returns normally.
            Button(enabled = !ProotManager.isInstalling(), onClick = {
                scope.launch {
                    withContext(Dispatchers.IO) { ProotManager.install(context) }
                    refresh.intValue++
                }
            }) { Text("安装（约 500MB）") }
        } else {
            OutlinedTextField(
                value = command.value,
                onValueChange = { command.value = it },
                label = { Text("命令") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enabled only when no command is running and the text is not blank; running is
                // set before the coroutine starts, so the button disables on the next
                // recomposition.
                Button(enabled = !running.value && command.value.isNotBlank(), onClick = {
                    running.value = true
                    scope.launch {
                        // The text is read when the coroutine runs, so it is the command as typed
                        // at the moment of the tap.
                        val result = withContext(Dispatchers.IO) { ProotManager.execute(context, command.value, 300) }
                        // A failed result shows errorMsg, or the output when errorMsg is null; for
                        // example a failure with null errorMsg and output "x" shows "x".
                        output.value = if (result.isSuccess) result.output else (result.errorMsg ?: result.output)
                        running.value = false
                    }
                }) { Text("执行") }
                // Blocked while a command runs; after uninstall returns, the counter bump
                // re-checks isInstalled so the screen switches back to the install button.
                OutlinedButton(enabled = !running.value, onClick = {
                    scope.launch {
                        withContext(Dispatchers.IO) { ProotManager.uninstall(context) }
                        refresh.intValue++
                    }
                }) { Text("卸载") }
            }
            // The last output stays shown until another command replaces it.
            if (output.value.isNotEmpty()) {
                Text(output.value, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()))
            }
        }
    }
}
