/*
 * Drives CronScheduler against a local LLM server and checks which jobs count as due, how many
 * agent turns each produces and what each run leaves behind. Jobs are created through CronTool or
 * CronJobManager, and state is forced with putState where a test needs a job due. Each test then
 * reads back CronJobManager state and the job's JSON-lines run log in the external files
 * directory. setUp clears the WorkspaceManager flag before initWorkspace, so the workspace is set
 * up again for each test's application, and only then initialises CronJobManager.
 */
package com.fensavio.cron

import android.app.NotificationManager
import android.content.Context
import java.io.File
import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ApiResult
import unnamed.CronTool
import unnamed.MobileAgent
import unnamed.VlmClient
import unnamed.WorkspaceManager

@RunWith(RobolectricTestRunner::class)
class CronSchedulerTest {
    private lateinit var server: LlmStubServer
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = LlmStubServer("sk-test", "stub-model")
        // Without clearing the flag, initWorkspace would treat the workspace as already set up
        // from an earlier test's application.
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(context)
        CronJobManager.initialize(context)
    }

    @After
    fun tearDown() = server.close()

    /**
     * The apiKey parameter lets a test hand the client a key the server rejects, so the run ends
     * in an error.
     */
    private fun scheduler(apiKey: String = "sk-test") =
        CronScheduler(context, MobileAgent(context, VlmClient(apiKey, server.baseUrl(), "stub-model")), null)

    /**
     * Reads one JSONObject per line of the job's run log; a job that never ran has no file and
     * yields an empty list.
     */
    private fun runs(id: String) = File(context.getExternalFilesDir(null), "FensaVio/cron/runs/$id.jsonl")
        .takeIf { it.exists() }?.readLines()?.map { JSONObject(it) } ?: emptyList()

    @Test
    fun dueJobsRunOneAgentTurnOnceAndAreRecorded() = runBlocking {
        val tool = CronTool(context)
        // The casts turn any failed create into a ClassCastException that fails the test; on
        // success the data is the new job's id.
        suspend fun create(vararg args: Pair<String, String>) =
            (tool.execute(mapOf("action" to "create", *args)) as ApiResult.Success).data as String
        val once = create("name" to "greet", "message" to "say hello to Ann", "schedule_type" to "at", "schedule_time" to "2020-01-01 08:00")
        val tea = create("name" to "tea", "message" to "tea time", "schedule_type" to "every", "schedule_interval" to "1m")
        // Its time is long past, yet the last assertion expects no run for it, so the two trailing
        // false flags keep it from being run.
        val off = CronJobManager.createJob(CronJobCreate("off", CronSchedule.At("2020-01-01 08:00"),
            CronPayload("never", null, null, false), CronSessionTarget.Isolated.INSTANCE, false, false)).id
        val scheduler = scheduler()

        scheduler.runDueJobs()
        // The one-shot ran and is gone; the every job is not due before its minute has passed.
        assertEquals(1, server.requestCount())
        assertNull(CronJobManager.findJob(once))
        // CronTool also posts creation notifications, so the filter below drops those and leaves
        // only the run's notification, titled with the job name.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("greet"), posted.map { it.extras.getString("android.title") }.filter { it != null && it != "Scheduled job created" })

        // The minute passes.
        CronJobManager.putState(tea, CronJobState(System.currentTimeMillis() - 1, null, null, null, null, null, 0))
        // Only one of these two ticks may run tea: after its run the next run is a minute ahead,
        // so the request count goes from 1 to 2, not 3.
        scheduler.runDueJobs()
        scheduler.runDueJobs()

        assertEquals(2, server.requestCount())
        val run = runs(tea).single()
        assertEquals("OK", run.getString("status"))
        // The server echoes the message back, so the stored result contains the job's message
        // text.
        assertTrue(run.getString("result"), run.getString("result").contains("tea time"))
        assertTrue(run.getBoolean("delivered"))
        assertTrue(runs(off).isEmpty())
    }

    @Test
    fun nextRunAfterFailureEveryAndKeptOneShot() = runBlocking {
        val once = CronJobManager.createJob(CronJobCreate("once", CronSchedule.At("2020-01-01 08:00"),
            CronPayload("ping", null, null, false), CronSessionTarget.Isolated.INSTANCE, true, true))
        // The server refuses this key, so the agent turn fails and the run is recorded with ERROR
        // status.
        val failing = scheduler(apiKey = "wrong-key")

        // Two ticks but a single run record: the failure pushes the next run at least 30 s out, so
        // the second tick finds nothing due.
        failing.runDueJobs()
        failing.runDueJobs()

        val state = CronJobManager.loadState(once.id)!!
        assertEquals(CronRunStatus.ERROR, state.lastRunStatus)
        assertEquals(1, state.consecutiveErrors)
        // Retried after the 30 s backoff, not on the next tick; the job stays until it succeeds.
        assertTrue(state.nextRunAtMs!! - state.lastRunAtMs!! >= 30_000L)
        assertEquals(1, runs(once.id).size)
        assertNotNull(CronJobManager.findJob(once.id))

        val every = CronJobManager.createJob(CronJobCreate("every", CronSchedule.Every(60_000L),
            CronPayload("tick", null, null, false), CronSessionTarget.Isolated.INSTANCE, true, false))
        val ok = scheduler()
        // runJob runs the job without the due check; for an every job the next run is exactly the
        // last run time plus the 60 000 ms interval.
        ok.runJob(every)
        val everyState = CronJobManager.loadState(every.id)!!
        assertEquals(everyState.lastRunAtMs!! + 60_000L, everyState.nextRunAtMs)
        assertEquals(CronRunStatus.OK, everyState.lastRunStatus)

        // A one-shot kept after its run is not due again.
        val kept = CronJobManager.createJob(CronJobCreate("kept", CronSchedule.At("2020-01-01 08:00"),
            CronPayload("ping", null, null, false), CronSessionTarget.Isolated.INSTANCE, true, false))
        ok.runDueJobs()
        ok.runDueJobs()
        assertEquals(1, runs(kept.id).size)
    }

    @Test
    fun aCronRunsTurnGoesToTheSessionItsRecordNames() = runBlocking {
        // The agent is built here rather than in scheduler() so the test can inspect its own
        // session afterwards.
        val agent = MobileAgent(context, VlmClient("sk-test", server.baseUrl(), "stub-model"))
        assertTrue(agent.getMessages().isEmpty())   // the chat's session, opened as the chat does at start
        val job = CronJobManager.createJob(CronJobCreate("tea", CronSchedule.At("2020-01-01 08:00"),
            CronPayload("tea time", null, null, false), CronSessionTarget.Isolated.INSTANCE, true, false))

        CronScheduler(context, agent, null).runDueJobs()

        // The run record's sessionId names a separate stored session holding the job's message and
        // the echoed reply, while the agent's current chat messages stay empty.
        val session = agent.sessionStore.loadSession(runs(job.id).single().getString("sessionId"))!!
        assertEquals(listOf("tea time", "You said: tea time"), session.getMessages().map { it.content })
        assertTrue(agent.getMessages().isEmpty())
    }
}
