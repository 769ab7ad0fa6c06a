/*
 * Tests session compaction and its helpers against a local stub model server: the compactor that
 * replaces older turns with a summary, the budget check that chooses between compacting and
 * truncating tool results, the overflow error matcher, the tool result pruner, the memory flusher,
 * and the writer that saves a session to the memory folder. setUp starts a fresh LlmStubServer,
 * rebuilds the workspace and empties ToolRegistry2, so no tool from another test is offered to the
 * model. Two tests run their own HttpServer that always returns one fixed tool-call reply.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class CompactionTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: LlmStubServer
    /**
     * A getter, so the client is built on each read after setUp has created the server; a plain
     * initializer would read server before it is assigned.
     */
    private val client get() = VlmClient("sk-test", server.baseUrl(), "stub-model")

    @Before
    fun setUp() {
        server = LlmStubServer("sk-test", "stub-model")
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(context)
        ToolRegistry2.tools.clear()
    }

    @After
    fun tearDown() = server.close()

    private fun session(): ChatSession = ChatSession("s1", LocalDateTime.now(), "test")

    private fun ChatSession.user(text: String) = appendUserMessage(text, emptyList<String>(), emptyList<String>(), emptyList<Attachment>())

    @Test
    fun longConversationIsCompactedIntoSummaryPlusRecentTurns() {
        val store = SessionStore(context)
        val session = store.getOrRestoreSession()
        // Ten turns of long text, with a distinct path in each question, give the summary concrete
        // details to keep.
        repeat(10) { i ->
            session.user("question $i about /srv/app$i " + "x".repeat(400))
            session.appendAssistantMessage("answer $i " + "y".repeat(400))
        }
        store.saveSession(session)
        val compactor = SessionCompactor(context, client, CompactionConfig(maxKeptTokens = 300))
        // needsCompaction weighs the session against the window it is given: over a 2000 token
        // window, under a 100000 one.
        assertTrue(compactor.needsCompaction(session, 2000))
        assertFalse(compactor.needsCompaction(session, 100_000))

        val result = runBlocking { compactor.compact(session) }

        assertTrue(result.error, result.success)
        // The stub echoes its prompt, so the summary carries the compaction prompt's heading.
        assertTrue(result.summary!!.contains("# Compaction Task"))
        // effectiveMessages starts with the system summary, which also carries the post-compaction
        // AGENTS.md section, followed by the kept messages.
        val messages = session.effectiveMessages
        assertEquals(MessageRole.SYSTEM, messages[0].role)
        assertTrue(messages[0].content.startsWith("## Conversation Summary (Compacted)"))
        assertTrue(messages[0].content.contains("## Post-Compaction: AGENTS.md"))
        // The stub's echoed summary fails the quality check; the retried summary keeps the split turn's context.
        assertTrue(messages[0].content, messages[0].content.contains("**Turn Context (split turn):**"))
        // 300 kept tokens reach back into turn 8: its question goes to the summary side (as the
        // split turn's prefix), its answer and turn 9 are kept.
        assertEquals(16, result.originalMessages)
        assertEquals(3, result.keptMessages)
        // With answer 8 at index 1 and answer 9 at index 3, question 9 sits between them.
        assertTrue(messages[1].content.startsWith("answer 8"))
        assertTrue(messages[3].content.startsWith("answer 9"))
        assertEquals(1, session.compactionCount)
        // The transcript is rewritten as a session header, then a compaction entry whose parentId
        // is the first kept message, then one line per kept message.
        val lines = File(WorkspaceManager.INSTANCE.sessionsDir, "session-${session.id}.jsonl").readLines().filter { it.isNotBlank() }
        assertEquals("session", JSONObject(lines[0]).getString("type"))
        val entry = JSONObject(lines[1])
        assertEquals("compaction", entry.getString("type"))
        assertEquals(messages[1].id, entry.getString("parentId"))
        assertEquals(lines.size - 2, result.keptMessages)
        // Saving again appends nothing that the rewritten transcript already holds.
        store.saveSession(session)
        assertEquals(lines.size, File(WorkspaceManager.INSTANCE.sessionsDir, "session-${session.id}.jsonl").readLines().count { it.isNotBlank() })
    }

    @Test
    fun chatWithTheSmallestWindowCompactsOnTheThirdTurn() = runBlocking {
        // AppSingletons is reset before and after, so the agent uses the settings made here and
        // leaves none behind for other tests.
        com.fensavio.AppSingletons.reset()
        val settings = SettingsManager.getInstance(context)
        settings.setCurrentProvider(ProviderInfo.builtinProviders.first { it.id == "custom" })
        settings.setCustomBaseUrl(server.baseUrl())
        settings.setApiKey("sk-test")
        settings.updateModel("stub-model")
        // A 1000 token window is small enough that the two 1600 character turns push the third
        // turn into compaction.
        settings.setContextWindow(1000)
        val agent = MobileAgent(context, client, settings)
        agent.runTurn("first")
        agent.runTurn("x".repeat(1600))
        val third = agent.runTurn("y".repeat(1600))
        com.fensavio.AppSingletons.reset()

        assertTrue(third.content, third.success)
        // The request holds the summary, then the recent messages that fit: turn 2's answer and turn 3's question.
        val sent = server.lastRequest().getJSONArray("messages")
        assertTrue(sent.getJSONObject(1).getString("content").startsWith("## Conversation Summary (Compacted)"))
        // The last message sent is the third turn's question, unchanged by compaction.
        assertEquals("y".repeat(1600), sent.getJSONObject(sent.length() - 1).getString("content"))
    }

    @Test
    fun budgetCheckChoosesBetweenCompactingAndTruncatingToolResults() {
        val compactor = SessionCompactor(context, client)
        // Builds a fresh session holding one user message and, when toolChars is positive, one
        // read tool result, then asks which action a hi prompt needs in the given window.
        fun action(toolChars: Int, userChars: Int, window: Int): OverflowAction {
            val s = session()
            s.user("u".repeat(userChars))
            if (toolChars > 0) s.appendToolResult("c1", "read", "t".repeat(toolChars))
            return compactor.checkContextBudget(s, null, "hi", window).action
        }
        // Worked cases: 12000 tool characters fit a 100000 window. In an 8000 window, user text
        // alone calls for compaction and tool text alone for truncation, while 10000 user plus
        // 2000 tool characters call for both.
        assertEquals(OverflowAction.FITS, action(12_000, 0, 100_000))
        assertEquals(OverflowAction.COMPACT_ONLY, action(0, 12_000, 8000))
        assertEquals(OverflowAction.TRUNCATE_TOOL_RESULTS_ONLY, action(12_000, 0, 8000))
        assertEquals(OverflowAction.COMPACT_THEN_TRUNCATE, action(2000, 10_000, 8000))
    }

    @Test
    fun overflowErrorsAreToldApartFromRateLimits() {
        val compactor = SessionCompactor(context, client)
        assertTrue(compactor.isContextOverflowError("API error: 400 - This model's maximum context length is 8192 tokens"))
        assertTrue(compactor.isContextOverflowError("错误：上下文过长"))
        // A rate limit message that mentions context length must not count as an overflow, and
        // null is not one either.
        assertFalse(compactor.isContextOverflowError("429 Rate limit reached: tokens per minute (TPM), context length 8k"))
        assertFalse(compactor.isContextOverflowError(null))
    }

    @Test
    fun prunerTrimsOldToolResultsAndClearsThemWhenToolsStillDominate() {
        // User message at index 0, then an assistant step and a read result for each size, so the
        // results sit at indices 2, 4, 6 and so on, with a final assistant message.
        fun conversation(vararg toolSizes: Int): List<SessionMessage> {
            val s = session()
            s.user("go")
            toolSizes.forEachIndexed { i, size ->
                s.appendAssistantMessage("step $i")
                s.appendToolResult("c$i", "read", "r".repeat(size))
            }
            s.appendAssistantMessage("done")
            return s.messages
        }
        // With three results totalling 70000 characters, the oldest is cut to 3029 characters
        // around the trimmed marker, while the second keeps all 30000.
        val soft = ContextPruner().prune(conversation(30_000, 30_000, 10_000))
        assertEquals(3029, soft[2].toolResult!!.length)
        assertTrue(soft[2].toolResult!!.contains("... [content trimmed] ..."))
        assertEquals(30_000, soft[4].toolResult!!.length)

        val pruner = ContextPruner()
        // With four 30000 character results the oldest is replaced by the cleared marker, while
        // the third, at index 6, stays whole.
        val hard = pruner.prune(conversation(30_000, 30_000, 30_000, 30_000))
        assertEquals("[Old tool result content cleared]", hard[2].toolResult)
        assertEquals(30_000, hard[6].toolResult!!.length)
        // Within the TTL the next pass leaves the messages alone.
        val again = conversation(30_000, 30_000, 30_000, 30_000)
        // assertSame shows that a second pass by the same pruner within its TTL returns the very
        // list it was given.
        assertSame(again, pruner.prune(again))
    }

    @Test
    fun flushRunsTheWriteCallsTheModelAsksForOncePerCycle() {
        ToolRegistry2.register(WriteTool(context, ShizukuHelper(context)))
        // The scripted reply has finish_reason tool_calls, content NO_REPLY and one write call
        // that puts a line into MEMORY.md.
        val call = JSONObject().put("id", "call_1").put("type", "function").put("function",
            JSONObject().put("name", "write").put("arguments", "{\"path\":\"MEMORY.md\",\"content\":\"- likes tea\"}"))
        val body = JSONObject().put("choices", JSONArray().put(JSONObject().put("finish_reason", "tool_calls")
            .put("message", JSONObject().put("role", "assistant").put("content", "NO_REPLY").put("tool_calls", JSONArray().put(call))))).toString()
        val model = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        model.createContext("/v1/chat/completions") { ex ->
            ex.requestBody.readBytes()
            // body.length is used as the byte count, which holds because the reply is plain ASCII.
            ex.sendResponseHeaders(200, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        model.start()
        try {
            val flusher = MemoryFlusher(context, VlmClient("k", "http://127.0.0.1:${model.address.port}/v1", "m"))
            val s = session()
            s.user("I like tea")
            // The flush is tied to compactionCount: after one flush at count 1, a second call at
            // the same count is skipped as Already flushed.
            s.compactionCount = 1
            val result = runBlocking { flusher.flushMemory(s) }
            // The NO_REPLY content makes the result silent, and the file the write call touched is
            // listed in savedFiles.
            assertTrue(result.silent)
            assertEquals(listOf("MEMORY.md"), result.savedFiles)
            assertEquals("- likes tea", File(WorkspaceManager.INSTANCE.getWorkspaceFolder(), "MEMORY.md").readText().trim())
            assertEquals("Already flushed", runBlocking { flusher.flushMemory(s) }.skipReason)
        } finally {
            model.stop(0)
        }
    }

    @Test
    fun flushPromptHoldsTheNewestMessages() {
        val s = session()
        // With 25 notes, the prompt must still include the newest, note 24.
        repeat(25) { s.user("note $it.") }
        s.compactionCount = 1
        runBlocking { MemoryFlusher(context, client).flushMemory(s) }
        // The flusher's request went to the stub server, which keeps the body of the last request.
        val prompt = server.lastRequest().getJSONArray("messages").getJSONObject(0).getString("content")
        assertTrue(prompt, prompt.contains("User: note 24."))
    }

    @Test
    fun sessionIsSavedToMemoryUnderTheModelsTitle() {
        val s = session()
        s.user("Plan the trip to Kyoto")
        s.appendAssistantMessage("Sure")
        // saveSession returns the written file's path; !! fails the test if it returns null.
        val path = runBlocking { SessionMemoryWriter(context, client).saveSession(s) }!!
        val file = File(path)
        assertEquals(WorkspaceManager.INSTANCE.getMemoryDir(), file.parentFile)
        // The stub model answers "You said: <prompt>", so that is the title.
        assertTrue(file.readText(), file.readText().startsWith("# You said: Generate a short descriptive title"))
        assertTrue(file.readText().contains("## User\n\nPlan the trip to Kyoto"))
        // A second session the same day gets the same title, and a file of its own.
        val other = session()
        other.user("Book a hotel in Osaka")
        val second = File(runBlocking { SessionMemoryWriter(context, client).saveSession(other) }!!)
        assertTrue(second.readText().contains("Book a hotel in Osaka"))
        // The first file still holds its own session, so the second save did not overwrite it.
        assertTrue(file.readText(), file.readText().contains("Plan the trip to Kyoto"))
    }
}
