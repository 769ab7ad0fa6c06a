/*
 * Exercises the agent's tools through ToolRegistry2.execute, with argument maps shaped as the
 * model sends them, and checks both the results and the files left in the workspace. setUp
 * rebuilds the workspace and registers fresh tool instances, so every test gets tools bound to its
 * own application context. tearDown sets Shizuku back to running because one test stops it. The
 * run helper blocks on the suspending execute, and text turns any outcome into a string: the
 * success data, or the first part of MobileAgent.resultText for anything else.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rikka.shizuku.Shizuku
import java.io.File
import java.net.InetSocketAddress

/** The tools as the agent runs them: through ToolRegistry2.execute with the model's arguments. */
@RunWith(RobolectricTestRunner::class)
class AgentToolsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clearing initialized before initWorkspace lets the workspace be set up again for this
        // test's application context.
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(context)
        // The tools ToolManager.setupTools registers, built afresh for this test's workspace.
        val shizuku = ShizukuHelper(context)
        listOf(ReadFileTool(context, shizuku), WriteTool(context, shizuku), ShellTool(DeviceController(context, shizuku), shizuku),
            EditTool(context, shizuku), SessionsListTool(context), ConfigTool(null, context), WebFetchTool(context))
            .forEach { ToolRegistry2.register(it) }
    }

    @After
    fun tearDown() = Shizuku.setRunning(true)

    /**
     * The pairs are spread into the argument map; a pair with a null value still appears as a key.
     */
    private fun run(name: String, vararg args: Pair<String, Any?>) = runBlocking { ToolRegistry2.execute(name, mapOf(*args)) }

    /**
     * Success data is stringified directly; errors and other results go through resultText, whose
     * first component is the text compared here.
     */
    private fun text(result: ApiResult) = (result as? ApiResult.Success)?.data?.toString() ?: MobileAgent.resultText(result).first

    @Test
    fun writeReadEditAndShellWorkOnOneFile() {
        assertTrue(run("write", "path" to "notes/todo.md", "content" to "one\ntwo\n").isSuccess)
        // append set to true adds to the existing file, so the read below sees all three lines.
        assertTrue(run("write", "path" to "notes/todo.md", "content" to "three\n", "append" to true).isSuccess)
        assertEquals("one\ntwo\nthree\n", text(run("read", "path" to "notes/todo.md")))
        assertEquals("", text(run("read", "path" to "notes/todo.md", "from" to 5)))   // past the end: empty text

        // Here edits are a list of maps with oldText and newText; the result text is used as the
        // assertion message so a failure shows the tool's reason.
        val edit = run("edit", "path" to "notes/todo.md", "edits" to listOf(mapOf("oldText" to "two", "newText" to "TWO")))
        assertTrue(text(edit), edit.isSuccess)
        // Tool paths resolve under workspace/ inside workspaceDir, which is why the file is looked
        // up there.
        val file = File(WorkspaceManager.INSTANCE.workspaceDir, "workspace/notes/todo.md")
        assertEquals("one\nTWO\nthree\n", file.readText())
        // Edits given as JSON text, with an unbalanced brace inside a string as code has
        val braced = run("edit", "path" to "notes/todo.md", "edits" to """[{"oldText":"three","newText":"three() {"}]""")
        assertTrue(text(braced), braced.isSuccess)
        assertEquals("one\nTWO\nthree() {\n", file.readText())
        // An edit without its newText fails the whole call, and none of the others is applied
        val partial = run("edit", "path" to "notes/todo.md", "edits" to listOf(mapOf("oldText" to "one", "newText" to "ONE"), mapOf("oldText" to "TWO")))
        assertTrue(text(partial), partial is ApiResult.Error)
        assertTrue(run("edit", "path" to "notes/todo.md", "edits" to """[{"oldText":"one","newText":"ONE"},{"oldText":"TWO"}]""") is ApiResult.Error)
        // The file still holds the braced edit: neither the list form nor the JSON form of the
        // partial call applied its valid first edit.
        assertEquals("one\nTWO\nthree() {\n", file.readText())
        // A workspace file such as MEMORY.md is edited where write put it
        assertTrue(run("write", "path" to "MEMORY.md", "content" to "- likes tea\n").isSuccess)
        assertTrue(run("edit", "path" to "MEMORY.md", "edits" to listOf(mapOf("oldText" to "tea", "newText" to "coffee"))).isSuccess)
        assertEquals("- likes coffee\n", text(run("read", "path" to "MEMORY.md")))

        val ls = run("shell", "command" to "ls '${file.parent}'")
        assertTrue(text(ls), ls.isSuccess && text(ls).contains("todo.md"))
        val failing = run("shell", "command" to "ls /no/such/dir")
        // A failing command comes back as an Error with a non-zero code and an error text that
        // names the missing path.
        assertTrue(failing is ApiResult.Error && (failing as ApiResult.Error).code != 0 && failing.error.contains("/no/such/dir"))
    }

    @Test
    fun shellRunsAsTheAppWhenShizukuIsDown() {
        // With Shizuku reported down the shell tool still runs the command, and a fresh
        // DeviceController reports AccessMode.NONE.
        Shizuku.setRunning(false)
        val result = run("shell", "command" to "echo hi")
        assertEquals("hi\n", text(result))
        assertEquals(DeviceController.AccessMode.NONE, DeviceController(context).accessMode)
    }

    @Test
    fun missingRequiredParameterGivesTheRegistryValidationError() {
        // content is left out on purpose: the registry rejects the call with its 参数错误 text naming
        // the parameter, and no x.md is written.
        val result = run("write", "path" to "x.md")
        assertTrue(result is ApiResult.Error && (result as ApiResult.Error).error.startsWith("参数错误") && result.error.contains("content"))
        assertFalse(File(WorkspaceManager.INSTANCE.workspaceDir, "workspace/x.md").exists())
        // An unknown tool name gives an Error whose text names that tool.
        assertTrue((run("no_such_tool") as ApiResult.Error).error.contains("no_such_tool"))
        // A tool that outlives its timeout ends with code 408.
        ToolRegistry2.register(object : Tool {
            override val name = "slow"
            override val description = "sleeps"
            override val params = emptyList<ToolParam>()
            // The 50 ms limit is far below the 5000 ms delay, so the registry ends the call and
            // reports code 408.
            override val timeoutMs = 50L
            override suspend fun execute(args: Map<String, Any?>): ApiResult { kotlinx.coroutines.delay(5000); return ApiResult.Success("late") }
        })
        assertEquals(408, (run("slow") as ApiResult.Error).code)
        // Removing the slow tool keeps it out of later tests, since registrations on ToolRegistry2
        // outlive this one.
        ToolRegistry2.unregister("slow")
    }

    @Test
    fun sessionsListFiltersBeforeTheLimitAndNamesTheId() {
        val store = SessionStore(context)
        // rotateSession starts a new session; its title is set before saving so the search below
        // can find it.
        val wanted = store.rotateSession(SessionTrigger.NEW).apply { title = "groceries" }
        store.saveSession(wanted)
        repeat(2) { store.saveSession(store.rotateSession(SessionTrigger.NEW).apply { title = "other $it" }) }

        // With limit 1 and search grocer exactly the wanted session comes back; if the limit were
        // applied before the filter, one of the two newer other sessions would take the only slot.
        val json = JSONObject(text(run("sessions_list", "limit" to 1, "search" to "grocer")))
        val sessions = json.getJSONArray("sessions")
        assertEquals(1, sessions.length())
        assertEquals(wanted.id, sessions.getJSONObject(0).getString("id"))
    }

    @Test
    fun configGetReadsTheConfigFile() {
        ConfigManager.INSTANCE.init(context)
        // set writes ui.theme.mode through ConfigTool, and get reads it back from the config file
        // with the value after the 当前值 label.
        assertTrue(run("config", "action" to "set", "path" to "ui.theme.mode", "value" to "dark").isSuccess)
        assertTrue(text(run("config", "action" to "get", "path" to "ui.theme.mode")).contains("当前值: dark"))
        run("config", "action" to "set", "path" to "agents.defaults.heartbeat.intervalMinutes", "value" to "1")
        // The heartbeat interval set through the config path must reach SettingsManager's settings
        // flow.
        assertEquals(1, SettingsManager.Companion.getInstance(context).settings.value.heartbeatIntervalMinutes)
    }

    @Test
    fun webFetchConvertsALocalPageToMarkdown() {
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/page") { ex ->
            val body = "<html><head><title>Stub page</title></head><body><nav>menu</nav><article><h1>Hello</h1>" +
                "<p>Some <b>bold</b> text and a <a href=\"/next\">link</a>.</p><ul><li>a</li><li>b</li></ul></article></body></html>"
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/page"
            val page = text(run("web_fetch", "url" to url))
            assertTrue(page, page.startsWith("# Stub page"))
            assertTrue(page, page.contains("# Hello") && page.contains("Some **bold** text and a [link](http://127.0.0.1:${server.address.port}/next).")
                && page.contains("- a\n- b") && !page.contains("menu"))
        } finally {
            // Stopping with delay 0 shuts the server at once, even when an assertion above has
            // failed.
            server.stop(0)
        }
    }
}
