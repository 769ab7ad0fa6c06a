/*
 * Runs InitialStateRefresh on twelve Compose state holders under Robolectric while
 * Shizuku.setRunning switches the service off and then on, and checks what the refresh writes into
 * each holder. Several holders start at values the refresh is expected to change, such as uid at
 * -5 and loading at true, so an assertion can only pass if the refresh wrote that value. The
 * @After hook sets the service running again so the next test does not start with it stopped.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rikka.shizuku.Shizuku

@RunWith(RobolectricTestRunner::class)
class ShizukuStateTest {
    private val isRunning = mutableStateOf(true)
    private val hasPermission = mutableStateOf(true)
    private val isRoot = mutableStateOf(false)
    private val uid = mutableStateOf(-5)
    private val apiVersion = mutableStateOf(0)
    private val patchVersion = mutableStateOf(0)
    private val rooted = mutableStateOf(false)
    private val rootedCached = mutableStateOf(false)
    private val adbPort = mutableStateOf(0)
    private val connectPort = mutableStateOf(5555)
    private val pairingPort = mutableStateOf(37000)
    private val loading = mutableStateOf(true)

    /**
     * runBlocking gives the refresh a coroutine scope and waits for it to return, so every holder
     * is settled before the assertions read it.
     */
    private fun refresh() = runBlocking {
        InitialStateRefresh(isRunning, hasPermission, isRoot, uid, apiVersion, patchVersion, rooted, rootedCached,
            adbPort, connectPort, pairingPort, loading)
    }

    @After
    fun restore() = Shizuku.setRunning(true)

    @Test
    fun screenStatesFollowTheService() {
        Shizuku.setRunning(false)
        refresh()
        assertFalse(isRunning.value)
        assertFalse(hasPermission.value)
        assertEquals(-1, uid.value)
        assertFalse(loading.value)
        // Ports found for pairing stay while the service is not running.
        assertEquals(37000, pairingPort.value)

        Shizuku.setRunning(true)
        // loading is set back to true so that the assertFalse further down proves the second
        // refresh cleared it, not the first one.
        loading.value = true
        refresh()
        assertTrue(isRunning.value)
        assertTrue(hasPermission.value)
        assertEquals(Shizuku.getUid(), uid.value)
        assertEquals(Shizuku.getUid() == 0, isRoot.value)
        assertEquals(13, apiVersion.value)
        // With the service running, pairingPort is expected to become -1, unlike the stopped case
        // above where 37000 was kept.
        assertEquals(-1, pairingPort.value)
        assertFalse(loading.value)
    }
}
