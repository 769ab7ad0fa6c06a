/*
 * Waits half a second, then passes all twelve state holders it received, unchanged, to
 * resetPairingStates. It suspends, so it must run in a coroutine, and cancelling that coroutine
 * during the wait skips the call entirely.
 */
package unnamed

import kotlinx.coroutines.delay

internal suspend fun InitialStateRefresh(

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

    // The 500 ms pause comes before any state is touched, so callers keep seeing their current
    // values until it ends; delay suspends the coroutine and does not block the thread.
    delay(500)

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
