/*
 * Connects McpClient to MCP servers over stdio and over HTTP, and checks the handshake, the tool
 * listing and tool calls. The stdio server is a shell script copied from test resources into
 * filesDir and run with sh. The HTTP one comes from McpStandInServer on a local port. Each client
 * is recorded so tearDown can disconnect it. The failure test covers a missing command, a refused
 * port and an unknown transport.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.McpStandInServer

@RunWith(RobolectricTestRunner::class)
class McpClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private val clients = mutableListOf<McpClient>()

    /**
     * Initialises the workspace before any client is built.
     */
    init {
        WorkspaceManager.INSTANCE.initWorkspace(context)
    }

    /**
     * Only name, transport, url, command and args vary; every other config value is fixed.
     */
    private fun config(name: String, transport: String, url: String = "", command: String = "", args: List<String> = emptyList()) =
        McpServerConfig(name, url, transport, command, args, emptyMap<String, String>(), emptyMap<String, String>(), true, "", "", 5, true)

    private fun client(cfg: McpServerConfig) = McpClient(cfg, context).also { clients += it }

    @After
    fun tearDown() = clients.forEach { it.disconnect() }

    @Test
    fun stdioServerConnectsListsAndCallsTools() = runBlocking {
        // The script is copied out of the classpath because sh needs a file path to run it.
        val script = File(context.filesDir, "calc.sh").apply { writeText(ClassLoader.getSystemResource("mcp-calc.sh").readText()) }
        val c = client(config("calc", "stdio", command = "sh", args = listOf(script.absolutePath)))

        assertTrue(c.connect().isSuccess)
        assertTrue(c.connected)
        assertEquals("calc 0.1", c.serverInfo)
        assertEquals(listOf("add"), c.tools.map { it.name })
        assertEquals("integer", c.tools[0].inputSchema!!.getJSONObject("properties").getJSONObject("a").getString("type"))
        // Arguments 2 and 3 give 5, returned as text.
        assertEquals("5", c.callTool("add", mapOf("a" to 2, "b" to 3)).getOrThrow())

        // A JSON-RPC error reply carries no content: the call gives "" and the line stream stays in step.
        assertEquals("", c.callTool("nope", emptyMap()).getOrThrow())
        assertEquals("42", c.callTool("add", mapOf("a" to 40, "b" to 2)).getOrThrow())
    }

    @Test
    fun httpServerConnectsAndCallsTools() = runBlocking {
        val server = McpStandInServer.startHttp()
        try {
            val c = client(config("standin", "http", url = "http://127.0.0.1:${server.address.port}/mcp"))
            assertTrue(c.connect().isSuccess)
            assertEquals("stand-in 1.0", c.serverInfo)
            assertEquals(listOf("add", "upper"), c.tools.map { it.name })
            assertEquals("HELLO", c.callTool("upper", mapOf("text" to "hello")).getOrThrow())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun failedStartsAreReported() = runBlocking {
        // connect() reports the failed start through its Result, with exit code 127 in the
        // message.
        val badCommand = client(config("bad", "stdio", command = "no-such-mcp-command-xyz"))
        val stdioErr = badCommand.connect().exceptionOrNull()!!.message!!
        assertTrue(stdioErr, stdioErr.contains("exit code 127"))
        assertFalse(badCommand.connected)

        // Opening and closing a ServerSocket on port 0 yields a free port with nothing listening,
        // so the connection is refused.
        val port = java.net.ServerSocket(0).use { it.localPort }
        val refused = client(config("refused", "http", url = "http://127.0.0.1:$port/mcp"))
        val httpErr = refused.connect().exceptionOrNull()!!.message!!
        assertTrue(httpErr, httpErr.startsWith("HTTP 请求失败"))
        assertFalse(refused.connected)

        // An unsupported transport is rejected with a message that names it.
        assertTrue(client(config("x", "ws")).connect().exceptionOrNull()!!.message!!.contains("ws"))
    }
}
