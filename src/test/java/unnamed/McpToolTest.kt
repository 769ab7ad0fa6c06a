/*
 * Drives McpTool end to end through its string-keyed argument map. A local server is added from a
 * shell script copied out of the test resources, and its tool list and the server list are checked
 * against the exact text the tool returns. The server is then removed. The global singletons are
 * reset and the workspace and MCP manager are set up first, so the tool starts from an empty
 * server list.
 */
package unnamed

import com.fensavio.AppSingletons
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class McpToolTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a new McpTool, so anything that carries from one call to the next, such as
     * the added server, must live outside the tool instance.
     */
    private suspend fun run(vararg args: Pair<String, Any?>): ApiResult = McpTool().execute(mapOf(*args))

    @Test
    fun theAgentAddsListsAndRemovesALocalServer() = runBlocking {
        AppSingletons.reset()
        WorkspaceManager.INSTANCE.initWorkspace(context)
        McpManager.init(context)
        // The script is written into filesDir so that sh receives a real absolute path as its only
        // argument.
        val script = File(context.filesDir, "calc.sh").apply { writeText(ClassLoader.getSystemResource("mcp-calc.sh").readText()) }

        // env values keep their JSON types here; the client hands them to the process as text.
        val added = run("action" to "add_local", "name" to "calc", "command" to "sh",
            "args" to JSONArray(listOf(script.absolutePath)).toString(), "env" to """{"DEPTH": 1}""") as ApiResult.Success
        // The add result names each tool the server offers as the server name, a double
        // underscore, then the tool name.
        assertTrue(added.data.toString(), added.data.toString().contains("[calc__add]"))
        assertEquals("'calc' 的工具列表:\n  - add: a+b", (run("action" to "tools", "name" to "calc") as ApiResult.Success).data)
        assertEquals("MCP 服务器列表:\n  - calc: 🟢 已连接 (1 工具) | 本地(Proot) | sh", (run("action" to "list") as ApiResult.Success).data)

        run("action" to "remove", "name" to "calc")
        // Once the server is removed, looking it up fails, and an empty argument map fails before
        // any action is chosen.
        assertEquals("未找到服务器: calc", (run("action" to "tools", "name" to "calc") as ApiResult.Error).error)
        assertEquals("缺少 action 参数", (run() as ApiResult.Error).error)
    }
}
