/*
 * Reports a pairing outcome to the user with the caller's message, shown as a short toast for both
 * outcomes. Only on success does it close the pairing dialog and, one second later, pass all state
 * holders to resetPairingStates; on failure nothing else changes, so the dialog stays open.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.delay

internal suspend fun PairingResultHandler(

        context: Context,

        message: String,

        success: Boolean,

        showPairingDialog: androidx.compose.runtime.MutableState<Boolean>,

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

        loading: androidx.compose.runtime.MutableState<Boolean>
) {

    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    // Failure exits here, leaving showPairingDialog and every other state untouched.
    if (!success) return

    showPairingDialog.value = false

    // The dialog is hidden before this pause, so it closes at once; if the coroutine is cancelled
    // during the wait, the dialog stays closed but resetPairingStates is never called.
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
}
