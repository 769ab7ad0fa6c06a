/*
 * Runs whole MobileAgent turns against LlmStubServer, which serves the model's HTTP API locally
 * with key sk-test and model stub-model. The first test follows a turn in which the read tool is
 * called. Events reach eventListener, the tool's result is sent back in a second request, and the
 * turn ends with an answer. The messages are saved to a session file that a new agent restores,
 * and both model calls are logged as token usage. The second test shows a model error ending the
 * turn.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MobileAgentTest {
    private lateinit var server: LlmStubServer

    @Before
    fun setUp() {
        // Each test gets its own server, closed in tearDown, so lastRequest only ever sees that
        // test's traffic.
        server = LlmStubServer("sk-test", "stub-model")
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun turnRunsToolCallAndAnswersWithItsResult() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The note sits in workspace/notes.txt under workspaceDir, yet the tool is asked for plain
        // notes.txt, so the read path resolves inside that inner workspace folder.
        File(WorkspaceManager.INSTANCE.workspaceDir, "workspace/notes.txt").writeText("the answer is 42\n")
        ToolRegistry2.register(ReadFileTool(context, ShizukuHelper(context)))
        val agent = MobileAgent(context, VlmClient("sk-test", server.baseUrl(), "stub-model"))
        val events = mutableListOf<StreamEvent>()
        agent.eventListener = { events.add(it) }

        // The user message carries a JSON object with the path, and the checks below show the read
        // call received that same path.
        val result = agent.runTurn("please read {\"path\": \"notes.txt\"}", RunConfig.create())

        assertTrue(result.content, result.success)
        assertTrue(result.content, result.content.contains("The read tool returned:") && result.content.contains("the answer is 42"))
        // Exactly one tool call starts, named read and given the path, its result has no error,
        // and Complete is the last event.
        val start = events.filterIsInstance<StreamEvent.ToolCallStart>().single()
        assertEquals("read", start.toolName)
        assertEquals("notes.txt", start.args["path"])
        assertFalse(events.filterIsInstance<StreamEvent.ToolCallResult>().single().hasError)
        assertTrue(events.last() is StreamEvent.Complete)
        // The request after the tool call carries the assistant's call and the tool's result.
        val sent = server.lastRequest().getJSONArray("messages")
        // The final request ends with a tool-role message, so the tool's output goes back to the
        // model before the answer.
        assertEquals("tool", sent.getJSONObject(sent.length() - 1).getString("role"))
        // Both messages of the user turn, the call, its result and the answer are in the session file.
        val session = agent.sessionStore.getOrRestoreSession()
        // Each non-blank line of session-<id>.jsonl is one JSON record; the first line is left out
        // of the role check, and the remaining roles must come in this order.
        val lines = File(WorkspaceManager.INSTANCE.sessionsDir, "session-${session.id}.jsonl").readLines().filter { it.isNotBlank() }
        assertEquals(listOf("USER", "ASSISTANT", "TOOL", "ASSISTANT"), lines.drop(1).map { org.json.JSONObject(it).getString("role") })
        // After a restart a new agent restores the conversation from the session file.
        assertEquals(4, MobileAgent(context, VlmClient("sk-test", server.baseUrl(), "stub-model")).getMessages().size)
        // Both model calls were recorded in the usage log.
        assertEquals(2, TokenUsageRepository(context).getDailyStats(java.time.LocalDate.now()).recordCount)
    }

    @Test
    fun errorsOfTheModelEndTheTurnAsErrorEvents() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // An unknown model name makes the request fail, and the 404 status must show up in the
        // result text.
        val agent = MobileAgent(context, VlmClient("sk-test", server.baseUrl(), "no-such-model"))
        val events = mutableListOf<StreamEvent>()
        agent.eventListener = { events.add(it) }

        val result = agent.runTurn("hello")

        assertFalse(result.success)
        assertTrue(result.content, result.content.contains("404"))
        assertTrue(events.last() is StreamEvent.Error)
    }
}
