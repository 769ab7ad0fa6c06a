/*
 * Drives two Compose screens inside one Robolectric activity through ScreenHost, which advances
 * time, clicks nodes by their text and waits for text to appear. The mini-app test creates an app
 * through the registered "miniapp" tool, shows the list, clicks the entry and checks that the
 * launcher started the Slot0 activity carrying the app id. The Shizuku test sets the service's
 * running flag each way and renders the screen again for each state. Both tests change
 * process-wide state, so restore() sets the running flag back and frees slots 0 to 2 after each
 * test.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.fensavio.ScreenHost
import com.fensavio.miniapp.MiniAppActivity
import com.fensavio.miniapp.MiniAppLauncher
import com.fensavio.miniapp.MiniAppSlotManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rikka.shizuku.Shizuku

@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val host = ScreenHost(activity)

    @After
    fun restore() {
        Shizuku.setRunning(true)
        (0 until 3).forEach { MiniAppSlotManager.INSTANCE.freeSlot(it) }
    }

    @Test
    fun miniAppsScreenListsAppsAndLaunchesOneIntoASlot() {
        // Resetting the flag lets initWorkspace run again for this activity instead of keeping an
        // earlier test's setup.
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(activity)
        MiniAppManager.initialized = false
        ToolRegistry2.register(MiniAppTool())
        runBlocking { ToolRegistry2.execute("miniapp", mapOf("action" to "create", "id" to "todo", "name" to "待办")) }

        activity.setContent { MiniAppsScreen({ app -> MiniAppLauncher.launch(activity, app.id) }, {}, {}) }
        // Gives the list time to load the created app before the click looks for its name.
        host.advance(500)
        host.click("待办")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MiniAppActivity.Slot0::class.java.name, started.component!!.className)
        assertEquals("todo", started.getStringExtra(MiniAppActivity.EXTRA_APP_ID))
    }

    @Test
    fun shizukuScreenShowsTheServiceState() {
        Shizuku.setRunning(false)
        activity.setContent { ShizukuScreen(onBack = {}) }
        assertTrue(host.awaitText("启动服务"))
        assertTrue(host.hasText("❌ 服务未运行"))

        Shizuku.setRunning(true)
        activity.setContent { ShizukuScreen(onBack = {}) }
        assertTrue(host.awaitText("检测状态"))
        assertTrue(host.hasText("✅ 服务运行中"))
        assertTrue(host.hasText("版本: 13"))
    }
}
