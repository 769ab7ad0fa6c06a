/*
 * Exercises the miniapp tool through ToolRegistry2 by name. Creating an app writes a manifest
 * under miniapps/<id>, and the list and read_data actions read back from that folder. A page
 * written by the write tool at miniapps/<id>/index.html is the one MiniAppWebHost loads. Before
 * each test, setUp resets the workspace and app manager flags and registers a fresh MiniAppTool.
 */
package unnamed

import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiniAppToolTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun call(vararg args: Pair<String, Any?>): ApiResult = runBlocking { ToolRegistry2.execute("miniapp", mapOf(*args)) }

    private fun error(result: ApiResult) = (result as ApiResult.Error).error

    @Before
    fun setUp() {
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(context)
        MiniAppManager.initialized = false
        ToolRegistry2.register(MiniAppTool())
    }

    @Test
    fun createdAppIsListedAndItsDataRead() {
        val created = call("action" to "create", "id" to "todo", "name" to "待办", "color" to "#4CAF50")
        assertTrue(created.isSuccess)
        val manifest = WorkspaceManager.INSTANCE.resolveWorkspaceFile("miniapps/todo/manifest.json")
        // The manifest stores the color as compact JSON, so the check matches the key and value
        // with no spaces between them.
        assertTrue(manifest.readText().contains("\"color\":\"#4CAF50\""))

        val listed = call("action" to "list") as ApiResult.Success
        // Each list line shows the name, the id and a version that the create call never set.
        assertEquals("1. 待办 (id: todo, v1.0.0)", listed.data)

        File(manifest.parentFile, "data").apply { mkdirs() }.resolve("records.json").writeText("[1,2]")
        // The path is relative to the app's data folder, as the tool's own example gives it.
        val read = call("action" to "read_data", "id" to "todo", "path" to "records.json") as ApiResult.Success
        assertEquals("[1,2]", read.data)

        assertTrue(call("action" to "delete", "id" to "todo").isSuccess)
        // After delete the list action still succeeds, but its data is null rather than an empty
        // string.
        assertEquals(null, (call("action" to "list") as ApiResult.Success).data)
    }

    @Test
    fun pageWrittenAtTheGivenPathIsTheOneTheSlotLoads() {
        assertTrue(call("action" to "create", "id" to "clock", "name" to "时钟").isSuccess)
        ToolRegistry2.register(WriteTool(context, ShizukuHelper(context)))
        // The write path is relative to the workspace, the same root that holds the app folders.
        assertTrue(runBlocking { ToolRegistry2.execute("write", mapOf("path" to "miniapps/clock/index.html", "content" to "<h1>12:00</h1>")) }.isSuccess)

        val page = MiniAppWebHost(context, MiniAppManager.INSTANCE.findApp("clock")!!).apply { loadEntry() }
        // The loaded URL is turned back into a file to show that it points at the very file the
        // write tool wrote.
        assertEquals("<h1>12:00</h1>", File(URI(shadowOf(page.webView).lastLoadedUrl)).readText())
    }

    @Test
    fun refusesBadRequests() {
        // With no action given, the error names the missing parameter.
        assertTrue(error(call("id" to "x")).contains("action"))
        assertTrue(error(call("action" to "open")).startsWith("未知操作"))
        // An id containing path characters is refused.
        assertTrue(error(call("action" to "create", "id" to "../x", "name" to "n")).startsWith("ID 只允许"))
        assertTrue(call("action" to "create", "id" to "a", "name" to "A").isSuccess)
        assertEquals("小程序已存在: a", error(call("action" to "create", "id" to "a", "name" to "A")))
        // read_data refuses a path that climbs out of the app's data folder, even when it leads to
        // the app's own manifest.
        assertEquals("路径超出数据目录: ../manifest.json", error(call("action" to "read_data", "id" to "a", "path" to "../manifest.json")))
        assertEquals("小程序不存在: b", error(call("action" to "read_data", "id" to "b", "path" to "x.json")))
        // A missing file inside the data folder is a success with null data, not an error.
        assertEquals(null, (call("action" to "read_data", "id" to "a", "path" to "none.json") as ApiResult.Success).data)
    }
}
