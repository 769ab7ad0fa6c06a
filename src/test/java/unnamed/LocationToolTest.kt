/*
 * Calls the registered location tool through ToolRegistry2, with permissions and LocationManager
 * providers set on Robolectric shadows. One test answers from a last known GPS location. One waits
 * out a GPS request that never gets a location until a network location arrives. One checks the
 * error texts for a missing permission and for both providers being off. The indoor test runs the
 * call on its own thread and keeps idling the main looper, so the shadow manager can register
 * listeners and deliver the simulated location while the call waits.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LocationToolTest {
    private val context = RuntimeEnvironment.getApplication()
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Blocks the calling thread until the tool answers.
     */
    private fun get(): ApiResult = runBlocking { ToolRegistry2.execute("location", mapOf("action" to "get")) }

    /**
     * Builds a GPS location stamped with the current time.
     */
    private fun fix(lat: Double, lon: Double, accuracy: Float) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; this.accuracy = accuracy; time = System.currentTimeMillis()
    }

    @Test
    fun answersWithTheSetLocation() {
        ToolRegistry2.register(LocationTool(context))
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.5431, 114.0579, 8f))

        val text = (get() as ApiResult.Success).data.toString()
        // Both coordinates are printed with the four decimals they were set with.
        assertTrue(text, text.contains("纬度: 22.5431\n经度: 114.0579"))
        // No geocoder backend answers here, so the address line says the lookup failed.
        assertTrue(text, text.contains("地址: (反查失败，可能无网络)"))
        assertTrue(text, text.endsWith("坐标对: 22.5431,114.0579"))
    }

    @Test
    fun indoorsANetworkFixAfterTheGpsWaitStillAnswers() {
        ToolRegistry2.register(LocationTool(context))
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        var result: ApiResult? = null
        val call = thread { result = get() }
        fun idleWhile(cond: () -> Boolean) {
            // Each pass idles the main looper and then sleeps 10 ms of real time, and the loop
            // stops as soon as the call thread finishes.
            while (call.isAlive && cond()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        }
        // GPS gives no fix, so its request runs out after 15 s; the network fix comes 5.5 s after that.
        idleWhile { shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty() }
        val asked = System.currentTimeMillis()
        // Waits 5.5 s of wall-clock time after the network request before delivering a location.
        idleWhile { System.currentTimeMillis() - asked < 5_500 }
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 22.5431; longitude = 114.0579; accuracy = 40f; time = System.currentTimeMillis()
        })
        // Keeps idling until the call thread finishes.
        idleWhile { true }
        // Falls back to the raw result text so that a failed assertion shows what came back.
        val text = (result as? ApiResult.Success)?.data?.toString() ?: result.toString()
        assertTrue(text, text.contains("来源: network"))
    }

    @Test
    fun saysWhyItCannotLocate() {
        ToolRegistry2.register(LocationTool(context))
        // With no permission granted, the tool refuses before it looks at the providers.
        assertTrue((get() as ApiResult.Error).error.startsWith("缺少定位权限"))

        // A coarse permission alone passes the permission check, so the next error comes from both
        // providers being disabled.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals("定位服务未开启。请在手机设置中开启位置信息。", (get() as ApiResult.Error).error)
    }
}
