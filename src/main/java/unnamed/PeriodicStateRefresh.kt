/*
 * Performs a single pass: it suspends for one second and then passes all twelve state holders,
 * unchanged, to resetPairingStates. There is no loop here, so repeated refreshing depends on the
 * caller invoking it again.
 */
package unnamed

import kotlinx.coroutines.delay

internal suspend fun PeriodicStateRefresh(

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

    // This wait is twice InitialStateRefresh's 500 ms; if the coroutine is cancelled during it,
    // resetPairingStates is not reached.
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
