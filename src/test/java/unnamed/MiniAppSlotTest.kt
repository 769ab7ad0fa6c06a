/*
 * Tests how mini apps are launched into a pool of three slot activities. MiniAppLauncher picks a
 * slot through MiniAppSlotManager and starts the matching MiniAppActivity subclass, passing the
 * app id as an extra. The slot activity then shows the app's page. The host is a plain Activity
 * whose started intents are read back from Robolectric's shadow. Because the slot manager is a
 * shared instance, all three slots are freed after each test.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.fensavio.miniapp.MiniAppActivity
import com.fensavio.miniapp.MiniAppLauncher
import com.fensavio.miniapp.MiniAppSlotManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiniAppSlotTest {
    private val context = RuntimeEnvironment.getApplication()
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun launch(id: String): Intent {
        MiniAppLauncher.launch(host, id)
        // Returns the intent the launcher started, read from the host's shadow; the slot activity
        // itself is not run here.
        return shadowOf(host).nextStartedActivity
    }

    @After
    fun freeSlots() = (0 until 3).forEach { MiniAppSlotManager.INSTANCE.freeSlot(it) }

    @Test
    fun launchedAppOpensItsPageInASlotActivity() {
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(context)
        MiniAppManager.initialized = false
        MiniAppManager.INSTANCE.init()
        val app = MiniAppManager.INSTANCE.createApp("todo", "待办", "", "#4CAF50")!!

        val intent = launch("todo")
        assertEquals(MiniAppActivity.Slot0::class.java.name, intent.component!!.className)
        assertEquals("todo", intent.getStringExtra(MiniAppActivity.EXTRA_APP_ID))
        val slot = Robolectric.buildActivity(MiniAppActivity.Slot0::class.java, intent).setup().get()
        assertFalse(slot.isFinishing)
        // composeScene must exist once setup is done, and rendering it must not throw for a real
        // app.
        slot.composeScene!!.render()

        val page = MiniAppWebHost(context, app).apply { loadEntry() }
        // MiniAppWebHost is built directly to read which URL it loads: the file URL of index.html
        // inside the app's folder.
        assertEquals("file://" + File(app.dir, "index.html").absolutePath, shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun slotsAreReusedThenTheLeastRecentlyUsedIsEvicted() {
        assertEquals(MiniAppActivity.Slot0::class.java.name, launch("a").component!!.className)
        // The 2 ms sleeps keep the launch times distinct, so the least-recently-used order is
        // clear.
        Thread.sleep(2)
        assertEquals(MiniAppActivity.Slot1::class.java.name, launch("b").component!!.className)
        Thread.sleep(2)
        assertEquals(MiniAppActivity.Slot2::class.java.name, launch("c").component!!.className)
        Thread.sleep(2)
        val again = launch("a")
        assertEquals(MiniAppActivity.Slot0::class.java.name, again.component!!.className)
        // Relaunching a running app reuses its slot with FLAG_ACTIVITY_SINGLE_TOP, so the existing
        // activity receives the intent instead of a new one being created.
        assertTrue(again.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
        Thread.sleep(2)
        // b is now the least recently used, so d takes its slot.
        val evicting = launch("d")
        assertEquals(MiniAppActivity.Slot1::class.java.name, evicting.component!!.className)
        assertEquals("d", evicting.getStringExtra(MiniAppActivity.EXTRA_APP_ID))
    }

    @Test
    fun unknownAppFinishesItsSlotAndFreesIt() {
        WorkspaceManager.INSTANCE.initWorkspace(context)
        val intent = launch("missing")
        val controller = Robolectric.buildActivity(MiniAppActivity.Slot0::class.java, intent).setup()
        // An id with no matching app makes the slot finish during setup. After it is destroyed,
        // slot 0 is free again and the next launch takes it.
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        assertEquals(MiniAppActivity.Slot0::class.java.name, launch("other").component!!.className)
    }
}
