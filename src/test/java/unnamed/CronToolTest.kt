/*
 * Calls CronTool directly with argument maps and checks the jobs that CronJobManager then stores.
 * It covers create with every and at schedules, list and delete, and the error results for bad
 * input. The tool is built from the Robolectric application, and the call helper blocks on its
 * suspending execute.
 */
package unnamed

import android.content.Context
import com.fensavio.cron.CronJobManager
import com.fensavio.cron.CronSchedule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CronToolTest {
    private val tool: Tool = CronTool(RuntimeEnvironment.getApplication() as Context)
    private fun call(vararg args: Pair<String, Any?>) = runBlocking { tool.execute(mapOf(*args)) }

    @Test
    fun toolCreatesListsAndDeletesJobsTheManagerKeeps() {
        val created = call("action" to "create", "name" to "tea", "message" to "brew tea", "schedule_type" to "every", "schedule_interval" to "30m")
        // A successful create returns the new job's id as its data.
        val id = (created as ApiResult.Success).data as String
        call("action" to "create", "name" to "once", "message" to "ping", "schedule_type" to "at", "schedule_time" to "30s")

        val jobs = CronJobManager.loadJobs()
        // 30m is stored as an Every schedule of 1800000 ms, and the at job is marked
        // deleteAfterRun.
        assertEquals(CronSchedule.Every(1_800_000L), jobs.first { it.id == id }.schedule)
        assertTrue(jobs.first { it.name == "once" }.deleteAfterRun)
        val listed = call("action" to "list") as ApiResult.Success
        // list returns the job ids in the same order as loadJobs.
        assertEquals(jobs.map { it.id }, listed.data)

        assertTrue(call("action" to "delete", "job_id" to id) is ApiResult.Success)
        // Only the once job remains after deleting by id.
        assertEquals(listOf("once"), CronJobManager.loadJobs().map { it.name })
    }

    @Test
    fun badToolInputIsRefusedWithItsMessage() {
        CronJobManager.initialize(RuntimeEnvironment.getApplication())
        val bad = call("action" to "create", "name" to "x", "message" to "y", "schedule_type" to "every", "schedule_interval" to "1h30m")
        // 1h30m is refused, and the error text quotes the rejected value after 无效间隔.
        assertEquals("无效间隔: 1h30m", (bad as ApiResult.Error).error)
        // An at job without schedule_time or message is refused as well.
        assertTrue(call("action" to "create", "name" to "x", "schedule_type" to "at") is ApiResult.Error)
        // Neither refused call left a job behind.
        assertTrue(CronJobManager.loadJobs().isEmpty())
    }
}
