/*
 * Starts the service through root, then follows the same refresh-and-permission sequence as
 * StartResultHandler. Without root access it shows noRootHintText, records isDeviceRootedCached as
 * false and returns without touching starting. With root it sets starting and calls startWithRoot.
 * A failed start clears starting with no message, and a successful one waits two seconds before
 * calling resetPairingStates.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.delay

internal suspend fun StartServiceTask(

        context: Context,

        noRootHintText: String,

        isDeviceRootedCached: androidx.compose.runtime.MutableState<Boolean>,

        starting: androidx.compose.runtime.MutableState<Boolean>,

        isRunning: androidx.compose.runtime.MutableState<Boolean>,

        hasPermission: androidx.compose.runtime.MutableState<Boolean>,

        isRoot: androidx.compose.runtime.MutableState<Boolean>,

        uid: androidx.compose.runtime.MutableState<Int>,

        apiVersion: androidx.compose.runtime.MutableState<Int>,

        patchVersion: androidx.compose.runtime.MutableState<Int>,

        isDeviceRooted: androidx.compose.runtime.MutableState<Boolean>,

        adbTcpPort: androidx.compose.runtime.MutableState<Int>,

        discoveredConnectPort: androidx.compose.runtime.MutableState<Int>,

        discoveredPairingPort: androidx.compose.runtime.MutableState<Int>,

        loading: androidx.compose.runtime.MutableState<Boolean>
) {

    val hasRoot = ShizukuController.INSTANCE.checkRootAccess(true)

    if (!hasRoot) {
        Toast.makeText(context, noRootHintText, Toast.LENGTH_SHORT).show()
        // isDeviceRooted itself is not changed on this path.
        isDeviceRootedCached.value = false
        return
    }

    // starting becomes true only after root is confirmed; from here every normal exit sets it back
    // to false.
    starting.value = true
    val success = ShizukuController.INSTANCE.startWithRoot(context)
    // A failed start shows no toast, unlike the missing-root case.
    if (!success) {
        starting.value = false
        return
    }

    delay(2000)

    resetPairingStates(
            isRunning = isRunning,
            hasPermission = hasPermission,
            isRoot = isRoot,
            uid = uid,
            apiVersion = apiVersion,
            patchVersion = patchVersion,
            isDeviceRooted = isDeviceRooted,
            isDeviceRootedCached = isDeviceRootedCached,
            adbTcpPort = adbTcpPort,
            discoveredConnectPort = discoveredConnectPort,
            discoveredPairingPort = discoveredPairingPort,
            loading = loading
    )

    // The same rule as in StartResultHandler applies: only a running service without permission
    // goes on to request it. That request is followed by a one-second wait and a second
    // resetPairingStates call.
    if (!isRunning.value || hasPermission.value) {
        starting.value = false
        return
    }

    // 服务已运行但尚未授权时请求权限，稍后再刷新状态
    ShizukuController.INSTANCE.requestShizukuPermission()
    delay(1000)
    resetPairingStates(
            isRunning = isRunning,
            hasPermission = hasPermission,
            isRoot = isRoot,
            uid = uid,
            apiVersion = apiVersion,
            patchVersion = patchVersion,
            isDeviceRooted = isDeviceRooted,
            isDeviceRootedCached = isDeviceRootedCached,
            adbTcpPort = adbTcpPort,
            discoveredConnectPort = discoveredConnectPort,
            discoveredPairingPort = discoveredPairingPort,
            loading = loading
    )

    starting.value = false
}
