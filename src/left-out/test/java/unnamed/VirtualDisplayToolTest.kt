package unnamed

import android.content.Context
import android.hardware.display.DisplayManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VirtualDisplayToolTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun call(vararg args: Pair<String, Any?>): ApiResult = runBlocking { ToolRegistry2.execute("vdisplay", mapOf(*args)) }

    @Test
    fun createsAndReleasesADisplay() {
        WorkspaceManager.INSTANCE.initWorkspace(context)
        ToolRegistry2.register(VirtualDisplayTool(context))
        val r = call("action" to "create", "width" to 720, "height" to 1280, "density" to 320)
        val created = ((r as? ApiResult.Success) ?: throw AssertionError(r.toString())).data.toString()
        val id = Regex("displayId=(\\d+)").find(created)!!.groupValues[1].toInt()
        assertEquals("虚拟屏已创建: displayId=$id, 720x1280@320dpi", created)
        val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(id)
        assertEquals("FensaVio-VD-1", display.name)

        val listed = (call("action" to "list") as ApiResult.Success).data.toString()
        assertTrue(listed, listed.contains("displayId=$id FensaVio-VD 720x1280"))

        // Input goes through the shell's `input`, which only a device has.
        assertEquals("点击失败", (call("action" to "click", "x" to 10, "y" to 10) as ApiResult.Error).error)

        assertEquals("虚拟屏已销毁: displayId=$id", (call("action" to "release") as ApiResult.Success).data)
        assertEquals(null, (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(id))
    }
}
