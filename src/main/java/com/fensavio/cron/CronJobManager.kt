/*
 * Keeps cron jobs, per-job state and run records in files under the app's external files
 * directory: jobs as a pretty-printed JSON list in jobs.json, state as a JSON map from job id to
 * CronJobState in jobs-state.json, and runs as one JSON object per line in runs/<jobId>.jsonl.
 * initialize must run first, because it sets the lateinit file fields every other call reads. Each
 * change loads the whole file, edits it in memory and writes it back. Read and write errors are
 * logged and turned into an empty list, null or a no-op, never thrown to the caller.
 */
package com.fensavio.cron

import android.content.Context
import android.util.Log
import java.io.File
import java.util.UUID
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import unnamed.CronExpression
import unnamed.CronNotifier
import unnamed.parseTimestampMillis

/**
 * Manages persistent storage of cron jobs, state, and run logs.
 */
object CronJobManager {
    private const val TAG = "CronJobManager"

    /**
     * ignoreUnknownKeys lets files holding keys the classes do not declare still load,
     * encodeDefaults writes default-valued properties too, and prettyPrint spreads each record
     * over several lines.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        prettyPrint = true
    }

    /**
     * These are set only by initialize; reading one earlier throws
     * UninitializedPropertyAccessException, which the try blocks below catch and log.
     */
    private lateinit var cronDir: File
    private lateinit var jobsFile: File
    private lateinit var stateFile: File
    private lateinit var runsDir: File
    /**
     * This stays null until initialize, and createJob then sends no notification.
     */
    private var appContext: Context? = null

    /**
     * Initialize the cron storage directory.
     */
    fun initialize(context: Context) {
        cronDir = File(context.getExternalFilesDir(null), "FensaVio/cron")
        jobsFile = File(cronDir, "jobs.json")
        stateFile = File(cronDir, "jobs-state.json")
        runsDir = File(cronDir, "runs")
        appContext = context.applicationContext

        // Both directories must exist before the seed writes below, which would otherwise fail and
        // be logged.
        cronDir.mkdirs()
        runsDir.mkdirs()

        // Files are seeded only when missing, so calling initialize again keeps existing jobs and
        // state.
        if (!jobsFile.exists()) {
            saveJobs(emptyList())
        }
        if (!stateFile.exists()) {
            saveState(emptyMap())
        }

        Log.i(TAG, "CronJobManager initialized")
    }

    // ---------------------------------------------------------------------------
    // Jobs CRUD
    // ---------------------------------------------------------------------------

    fun loadJobs(): List<CronJob> {
        // A missing file, blank content and any read or parse error all give an empty list, so
        // createJob on an unreadable file saves a list holding only the new job.
        return try {
            if (!jobsFile.exists()) return emptyList()
            val content = jobsFile.readText()
            if (content.isBlank()) return emptyList()
            json.decodeFromString<List<CronJob>>(content)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load jobs", e)
            emptyList()
        }
    }

    fun findJob(id: String): CronJob? {
        // The first job with this id is returned, or null if there is none.
        return loadJobs().find { it.id == id }
    }

    fun createJob(create: CronJobCreate): CronJob {
        // For an Every schedule with everyMs 60000 created at now 1,000,000, the first run is at
        // 1,060,000.
        val now = System.currentTimeMillis()
        
        // Calculate first run time
        val scheduledAt = when (val schedule = create.schedule) {
            is com.fensavio.cron.CronSchedule.At -> {
                parseTimestampMillis(schedule.at)
            }
            is com.fensavio.cron.CronSchedule.Every -> {
                now + schedule.everyMs
            }
            is com.fensavio.cron.CronSchedule.Cron -> {
                CronExpression.nextFireTime(schedule.expr, schedule.tz)
            }
            else -> throw NoWhenBranchMatchedException()
        }

        // The state starts with the computed first run, null in the next five fields and 0 in the
        // last.
        val job = CronJob(
            /* id = */ UUID.randomUUID().toString(),
            /* name = */ create.name,
            /* enabled = */ create.enabled,
            /* createdAtMs = */ now,
            /* updatedAtMs = */ now,
            /* schedule = */ create.schedule,
            /* session = */ create.session,
            /* payload = */ create.payload,
            /* deleteAfterRun = */ create.deleteAfterRun,
            /* state = */ CronJobState(scheduledAt, null, null, null, null, null, 0)
        )

        // The job is returned even when saveJobs fails, since that failure is only logged.
        val jobs = loadJobs().toMutableList()
        jobs.add(job)
        saveJobs(jobs)

        Log.i(TAG, "Created job: ${job.id} - ${job.name}")
        appContext?.let { CronNotifier.INSTANCE.notifyJobCreated(it, job) }

        return job
    }

    /**
     * An unknown id returns null and writes nothing.
     */
    fun updateJob(id: String, patch: CronJobPatch): CronJob? {
        val jobs = loadJobs().toMutableList()
        val index = jobs.indexOfFirst { it.id == id }
        if (index < 0) return null

        val existing = jobs[index]
        // A null patch field keeps the existing value, so a patch cannot clear a field. The id,
        // createdAtMs and state carry over unchanged, but for the next run of a changed schedule.
        // Mask 585 keeps id (1), createdAtMs (8), session (64) and state (512).
        var updated = CronJob.copyDefaults(
            existing, existing.id,
            /* name = */ patch.name ?: existing.name,
            /* enabled = */ patch.enabled ?: existing.enabled,
            0L,
            /* updatedAtMs = */ System.currentTimeMillis(),
            /* schedule = */ patch.schedule ?: existing.schedule,
            CronSessionTarget.Isolated.INSTANCE,
            /* payload = */ patch.payload ?: existing.payload,
            /* deleteAfterRun = */ patch.deleteAfterRun ?: existing.deleteAfterRun,
            existing.state, 585, null
        )
        // Schedules are compared with equals, so a patch that resends an equal schedule leaves the
        // run times as they were.
        if (updated.schedule != existing.schedule) {
            // The next run as createJob computes it, into the job and into the stored state the
            // scheduler reads first; mask 126 keeps the rest of a state, 511 all of the job but its state.
            val nextRun = updated.nextRunAtMs
            updated = CronJob.copyDefaults(updated, null, null, false, 0L, 0L, null, null, null, false,
                CronJobState.`copy$default`(updated.state, nextRun, null, null, null, null, null, 0, 126, null), 511, null)
            // The state file is changed only when it already holds an entry for this id; none is
            // created here.
            loadState(id)?.let { putState(id, CronJobState.`copy$default`(it, nextRun, null, null, null, null, null, 0, 126, null)) }
        }

        // The job keeps its place in the list.
        jobs[index] = updated
        saveJobs(jobs)
        return updated
    }

    fun setJobEnabled(id: String, enabled: Boolean): CronJob? {
        // Only enabled is patched; the schedule is unchanged, so the next run time stays the same.
        return updateJob(id, CronJobPatch(null, null, null, enabled, null))
    }

    fun deleteJob(id: String): Boolean {
        val jobs = loadJobs().toMutableList()
        // Every job with this id is removed; the run log and state are cleared only when at least
        // one was.
        val removed = jobs.removeIf { it.id == id }
        if (removed) {
            saveJobs(jobs)
            // Clean up associated state and runs
            File(runsDir, "$id.jsonl").delete()
            removeState(id)
        }
        return removed
    }

    fun saveJobs(jobs: List<CronJob>) {
        try {
            // The whole file is replaced each time.
            jobsFile.writeText(json.encodeToString(jobs))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save jobs", e)
        }
    }

    // ---------------------------------------------------------------------------
    // Job State
    // ---------------------------------------------------------------------------

    fun loadState(id: String): CronJobState? {
        // Any failure returns null, and unlike loadJobs it logs nothing.
        return try {
            if (!stateFile.exists()) return null
            val content = stateFile.readText()
            if (content.isBlank()) return null
            json.decodeFromString<Map<String, CronJobState>>(content)[id]
        } catch (e: Exception) {
            null
        }
    }

    fun putState(id: String, state: CronJobState) {
        try {
            // A missing or blank file starts an empty map; when parsing fails the catch skips the
            // write, so the unreadable file is kept as is.
            val stateMap = if (stateFile.exists()) {
                val content = stateFile.readText()
                if (content.isBlank()) mutableMapOf()
                else json.decodeFromString<Map<String, CronJobState>>(content).toMutableMap()
            } else mutableMapOf()

            stateMap[id] = state
            saveState(stateMap)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update state", e)
        }
    }

    fun removeState(id: String) {
        try {
            // The file is rewritten even when the id has no entry.
            val stateMap = if (stateFile.exists()) {
                val content = stateFile.readText()
                if (content.isBlank()) mutableMapOf()
                else json.decodeFromString<Map<String, CronJobState>>(content).toMutableMap()
            } else mutableMapOf()

            stateMap.remove(id)
            saveState(stateMap)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to remove state", e)
        }
    }

    fun saveState(stateMap: Map<String, CronJobState>) {
        try {
            stateFile.writeText(json.encodeToString(stateMap))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save state", e)
        }
    }

    // ---------------------------------------------------------------------------
    // Run Log
    // ---------------------------------------------------------------------------

    fun appendRun(run: CronRun) {
        try {
            val runFile = File(runsDir, "${run.jobId}.jsonl")
            // Each job has its own run file, runs/<jobId>.jsonl, which deleteJob removes.
            // One run per line: the pretty-printing of the other files would split a record over lines.
            runFile.appendText(Json(json) { prettyPrint = false }.encodeToString(run) + "\n")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to add run", e)
        }
    }

}
