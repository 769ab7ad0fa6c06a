/*
 * Checks McpManager end to end in three ways. Registering a server exposes its tools in
 * ToolRegistry2 under the server name, two underscores and the tool name. A chat turn through
 * MobileAgent and the local LLM server calls a tool by that name. A JSON import saves every entry
 * and connects those that answer. manager() resets the app singletons and initialises the
 * workspace again before each test. Each test removes the servers it added so their tools leave
 * the shared registry.
 */
package unnamed

import com.fensavio.AppSingletons
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import llmstub.LlmStubServer
import standin.McpStandInServer

@RunWith(RobolectricTestRunner::class)
class McpManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun manager(): McpManager {
        AppSingletons.reset()
        WorkspaceManager.INSTANCE.initWorkspace(context)
        return McpManager.init(context)
    }

    @Test
    fun remoteServerToolsAreCalledThroughTheRegistry() = runBlocking {
        val m = manager()
        val server = McpStandInServer.startHttp()
        try {
            val cfg = McpServerConfig("standin", "http://127.0.0.1:${server.address.port}/mcp", "http", "", emptyList<String>(),
                emptyMap<String, String>(), emptyMap<String, String>(), true, "", "", 10, true)
            // The server name standin and the tool name add give standin__add.
            assertEquals(listOf("standin__add", "standin__upper"), m.registerServer(cfg).getOrThrow().map { it.name })
            // The status holds the connected flag, the tool count of 2 and the server info text.
            assertEquals(McpManager.ServerStatus(true, 2, "stand-in 1.0"), m.getServerStatuses()["standin"])

            // b is 3.5, so the sum of 5.5 shows the arguments arrive as numbers rather than
            // truncated integers.
            val sum = ToolRegistry2.execute("standin__add", mapOf("a" to 2, "b" to 3.5)) as ApiResult.Success
            assertEquals("5.5", sum.data)
            // A JSON-Schema "number" reaches the model as a number, not an integer.
            val props = ToolRegistry2.findTool("standin__add")!!.toSchema().toJson()
                .getJSONObject("function").getJSONObject("parameters").getJSONObject("properties")
            assertEquals("number", props.getJSONObject("a").getString("type"))
            // A required argument left out is refused before the server is asked.
            assertFalse(ToolRegistry2.execute("standin__upper", emptyMap()).isSuccess)

            // Disconnecting unregisters the tools but keeps the saved config; only removeServer
            // deletes it.
            m.disconnectServer("standin")
            assertNull(ToolRegistry2.findTool("standin__add"))
            assertEquals(listOf("standin"), m.loadServerConfigs().map { it.name })
            m.removeServer("standin")
            assertTrue(m.loadServerConfigs().isEmpty())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aChatTurnCallsAServerToolByItsQualifiedName() = runBlocking {
        val m = manager()
        val mcp = McpStandInServer.startHttp()
        val llm = LlmStubServer("sk-test", "stub-model")
        try {
            val cfg = McpServerConfig("standin", "http://127.0.0.1:${mcp.address.port}/mcp", "http", "", emptyList<String>(),
                emptyMap<String, String>(), emptyMap<String, String>(), true, "", "", 10, true)
            m.registerServer(cfg).getOrThrow()
            val agent = MobileAgent(context, VlmClient("sk-test", llm.baseUrl(), "stub-model"))
            val events = mutableListOf<StreamEvent>()
            agent.eventListener = { events.add(it) }

            // The message names the qualified tool and its JSON arguments, and the test expects
            // exactly one tool call, to that name, with the upper-cased text in the reply.
            val result = agent.runTurn("shout it with standin__upper {\"text\": \"it works\"}")

            assertEquals("standin__upper", events.filterIsInstance<StreamEvent.ToolCallStart>().single().toolName)
            assertTrue(result.content, result.success && result.content.contains("IT WORKS"))
        } finally {
            m.removeServer("standin")
            llm.close()
            mcp.stop(0)
        }
    }

    @Test
    fun importedConfigsAreSavedAndConnected() = runBlocking {
        val m = manager()
        val script = File(context.filesDir, "calc.sh").apply { writeText(ClassLoader.getSystemResource("mcp-calc.sh").readText()) }
        // A free port with nothing listening, so the gone entry cannot connect within its 2 s
        // timeout.
        val port = java.net.ServerSocket(0).use { it.localPort }
        val json = """{"mcpServers": {
            "calc": {"command": "sh", "args": ["${script.absolutePath}"]},
            "gone": {"type": "streamableHttp", "url": "http://127.0.0.1:$port/mcp", "timeoutSeconds": 2}
        }}"""

        // Of the two entries only calc connects, so count is 1 and errors holds one message,
        // prefixed with the name gone.
        val (count, errors) = m.loadServers(json)
        assertEquals(1, count)
        assertEquals(1, errors.size)
        assertTrue(errors[0], errors[0].startsWith("gone: "))
        // Both entries are saved, stdio chosen by "command"; only the one that answered is connected.
        assertEquals(listOf("stdio", "http"), m.loadServerConfigs().map { it.transport })
        // Only connected servers have a status entry.
        assertEquals(setOf("calc"), m.getServerStatuses().keys)

        val result = ToolRegistry2.execute("calc__add", mapOf("a" to 40, "b" to 2)) as ApiResult.Success
        assertEquals("42", result.data)
        // A config without "mcpServers", or no JSON at all, imports nothing and says why.
        assertEquals(0 to listOf("JSON 格式错误：缺少 mcpServers 字段"), m.loadServers("{}"))
        assertTrue(m.loadServers("not json").second.single().startsWith("JSON 解析失败"))

        // Both saved configs are removed so later tests start without them.
        m.removeServer("calc")
        m.removeServer("gone")
        assertNull(ToolRegistry2.findTool("calc__add"))
    }
}
