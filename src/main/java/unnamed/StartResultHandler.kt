/*
 * Handles the result of a start attempt. It logs the result, and on failure it shows the message
 * and clears starting. On success it waits two seconds, calls resetPairingStates and then checks
 * isRunning and hasPermission. A service that runs without permission triggers a permission
 * request, another second of waiting and a second resetPairingStates call. starting ends false on
 * every path that returns normally.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.delay

internal suspend fun StartResultHandler(

        success: Boolean,

        message: String,

        context: Context,

        isRunning: androidx.compose.runtime.MutableState<Boolean>,

        hasPermission: androidx.compose.runtime.MutableState<Boolean>,

        isRoot: androidx.compose.runtime.MutableState<Boolean>,

        uid: androidx.compose.runtime.MutableState<Int>,

        apiVersion: androidx.compose.runtime.MutableState<Int>,

        patchVersion: androidx.compose.runtime.MutableState<Int>,

        isDeviceRooted: androidx.compose.runtime.MutableState<Boolean>,

        isDeviceRootedCached: androidx.compose.runtime.MutableState<Boolean>,

        adbTcpPort: androidx.compose.runtime.MutableState<Int>,

        discoveredConnectPort: androidx.compose.runtime.MutableState<Int>,

        discoveredPairingPort: androidx.compose.runtime.MutableState<Int>,

        loading: androidx.compose.runtime.MutableState<Boolean>,

        starting: androidx.compose.runtime.MutableState<Boolean>
) {

    Log.d("ShizukuScreen", "Start result: success=$success, message=$message")

    // The toast appears only on failure; the success path shows no message here.
    if (!success) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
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

    // These reads happen after resetPairingStates, so they see the values it left behind. For
    // example, isRunning true with hasPermission false falls through to the permission request,
    // while isRunning false, or hasPermission true, ends here.
    if (!isRunning.value || hasPermission.value) {
        starting.value = false
        return
    }

    // 服务已运行但尚未授权时请求权限，稍后再刷新状态
    ShizukuController.INSTANCE.requestShizukuPermission()
    // The second resetPairingStates call is not followed by another check, so starting is cleared
    // whatever the permission outcome.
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
