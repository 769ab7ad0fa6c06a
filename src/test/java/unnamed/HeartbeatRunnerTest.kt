/*
 * Runs a full heartbeat check-in against a local LLM server. HEARTBEAT.md in the workspace lists
 * two tasks. The runner first declines outside its active hours without sending any request, then
 * sends one prompt that lists both due tasks. setUp gives each test a new server and a
 * re-initialised workspace and clears registered tools, and tearDown closes the server.
 */
package unnamed

import android.content.Context
import java.io.File
import java.time.LocalDateTime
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

@RunWith(RobolectricTestRunner::class)
class HeartbeatRunnerTest {
    private lateinit var server: LlmStubServer
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = LlmStubServer("sk-test", "stub-model")
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(context)
        ToolRegistry2.tools.clear()
    }

    @After
    fun tearDown() = server.close()

    /**
     * Only the active-hours start and end vary between calls; the other arguments stay fixed.
     */
    private fun config(activeStart: Int, activeEnd: Int) =
        HeartbeatConfig(true, 30, 0, true, 300, 45, true, activeStart, activeEnd, 30_000L, 60_000L, 5, true)

    @Test
    fun checkInRunsDueTasksInItsOwnSessionAndNotInQuietHours() = runBlocking {
        File(WorkspaceManager.INSTANCE.workspaceDir, "workspace/HEARTBEAT.md").writeText(
            "# HEARTBEAT.md\n\ntasks:\n  - name: water-plants\n    interval: 1h\n    prompt: \"remind me to water the plants\"\n" +
                "  - name: inbox\n    interval: 30m\n    prompt: \"check the inbox\"\n")
        val agent = MobileAgent(context, VlmClient("sk-test", server.baseUrl(), "stub-model"))
        val runner = HeartbeatRunner(context, agent)
        val hour = LocalDateTime.now().hour

        // A window that starts an hour from now leaves out the current hour, so the run is skipped
        // and the server sees no request.
        runner.updateConfig(config((hour + 1) % 24, (hour + 2) % 24))
        assertEquals(HeartbeatExecutor.Result.Skipped("outside_active_hours"), runner.runOnce())
        assertEquals(0, server.requestCount())

        // A window that starts at the current hour includes now.
        runner.updateConfig(config(hour, (hour + 1) % 24))
        val result = runner.runOnce() as HeartbeatExecutor.Result.Success
        assertTrue(result.delivered)
        // The last message in the request body is the prompt the runner built.
        val prompt = server.lastRequest().getJSONArray("messages").let { it.getJSONObject(it.length() - 1) }.getString("content")
        assertTrue(prompt, prompt.contains("- **water-plants**: remind me to water the plants") && prompt.contains("- **inbox**: check the inbox"))
        assertEquals(SendStatus.SENT, EventBus.events.value.last().status)
        // The isolated check-in leaves the chat's own session untouched.
        assertTrue(agent.getMessages().isEmpty())

        // Both tasks ran; the next check-in has none due.
        runner.runOnce()
        // Reads the prompt sent by the second run.
        val next = server.lastRequest().getJSONArray("messages").let { it.getJSONObject(it.length() - 1) }.getString("content")
        assertFalse(next.contains("## Due Tasks"))
    }
}
