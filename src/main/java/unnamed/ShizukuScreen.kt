package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the Shell service's state from ShizukuController into the screen's states: service
 * status, root (cached, not re-asked), adb TCP port. Once the service runs, pairing is over, so
 * the ports found for pairing are cleared. loading ends here.
 */
internal suspend fun resetPairingStates(
    isRunning: MutableState<Boolean>,
    hasPermission: MutableState<Boolean>,
    isRoot: MutableState<Boolean>,
    uid: MutableState<Int>,
    apiVersion: MutableState<Int>,
    patchVersion: MutableState<Int>,
    isDeviceRooted: MutableState<Boolean>,
    isDeviceRootedCached: MutableState<Boolean>,
    adbTcpPort: MutableState<Int>,
    discoveredConnectPort: MutableState<Int>,
    discoveredPairingPort: MutableState<Int>,
    loading: MutableState<Boolean>
) {
    val controller = ShizukuController.INSTANCE
    val status = withContext(Dispatchers.IO) { controller.getServiceStatus() }
    val rooted = withContext(Dispatchers.IO) { controller.checkRootAccess(false) }
    val port = withContext(Dispatchers.IO) { controller.getAdbTcpPort() }
    isRunning.value = status.isRunning
    hasPermission.value = status.hasPermission
    isRoot.value = status.isRunning && status.uid == 0
    uid.value = status.uid
    apiVersion.value = status.apiVersion
    patchVersion.value = status.patchVersion
    isDeviceRooted.value = rooted
    isDeviceRootedCached.value = rooted
    adbTcpPort.value = port
    if (status.isRunning) {
        discoveredConnectPort.value = -1
        discoveredPairingPort.value = -1
    }
    loading.value = false
}

/** The Shell service (Shizuku) screen the settings open: state, start with root, adb command. */
@Composable
fun ShizukuScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = ThemeAccessor.currentTheme()
    val isRunning = remember { mutableStateOf(false) }
    val hasPermission = remember { mutableStateOf(false) }
    val isRoot = remember { mutableStateOf(false) }
    val uid = remember { mutableStateOf(-1) }
    val apiVersion = remember { mutableStateOf(0) }
    val patchVersion = remember { mutableStateOf(0) }
    val isDeviceRooted = remember { mutableStateOf(false) }
    val isDeviceRootedCached = remember { mutableStateOf(false) }
    val adbTcpPort = remember { mutableStateOf(-1) }
    val discoveredConnectPort = remember { mutableStateOf(-1) }
    val discoveredPairingPort = remember { mutableStateOf(-1) }
    val loading = remember { mutableStateOf(true) }
    val starting = remember { mutableStateOf(false) }

    BackHandler(onBack = onBack)
    LaunchedEffect(Unit) {
        InitialStateRefresh(isRunning, hasPermission, isRoot, uid, apiVersion, patchVersion, isDeviceRooted,
            isDeviceRootedCached, adbTcpPort, discoveredConnectPort, discoveredPairingPort, loading)
    }

    val info = context.applicationInfo
    val adbCommand = "adb shell ${info.nativeLibraryDir}/libshizuku.so --apk=${info.sourceDir}"

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = colors.iconTint()) }
            Text("Shell 服务", style = MaterialTheme.typography.titleLarge)
        }
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(if (isRunning.value) "✅ 服务运行中" else "❌ 服务未运行", style = MaterialTheme.typography.titleMedium)
                if (isRunning.value) {
                    Text("uid: ${uid.value}（${if (isRoot.value) "Root" else "ADB"}）")
                    Text("版本: ${apiVersion.value}" + if (patchVersion.value > 0) ".${patchVersion.value}" else "")
                    Text("授权: ${if (hasPermission.value) "已授权" else "未授权"}")
                } else {
                    Text(if (isDeviceRootedCached.value) "设备已 Root，可直接启动" else "未检测到 Root，请用电脑执行下方 adb 命令启动")
                }
                if (adbTcpPort.value > 0) Text("ADB TCP 端口: ${adbTcpPort.value}")
            }
        }
        Button(
            enabled = !starting.value,
            onClick = {
                if (!isRunning.value) {
                    scope.launch {
                        StartServiceTask(context, "未获得 Root 权限，请使用 adb 启动", isDeviceRootedCached, starting, isRunning,
                            hasPermission, isRoot, uid, apiVersion, patchVersion, isDeviceRooted, adbTcpPort,
                            discoveredConnectPort, discoveredPairingPort, loading)
                    }
                } else {
                    loading.value = true
                    scope.launch {
                        PeriodicStateRefresh(isRunning, hasPermission, isRoot, uid, apiVersion, patchVersion, isDeviceRooted,
                            isDeviceRootedCached, adbTcpPort, discoveredConnectPort, discoveredPairingPort, loading)
                    }
                }
            }
        ) {
            ShizukuButtonContent(starting.value || loading.value, !isRunning.value)(this)
        }
        if (!isRunning.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(adbCommand, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                IconButton(onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("adb", adbCommand))
                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
                }) {
                    CopyIconContent(colors)()
                }
            }
        }
    }
}

/** The help the settings' help item and ShizukuHelpCheck open. */
@Composable
fun ShizukuHelpDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.shizuku_help_title)) },
        text = { Text(stringResource(R.string.shizuku_help_desc)) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("知道了") } }
    )
}
