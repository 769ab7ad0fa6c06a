package com.fensavio.cron

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CronExecutor
import unnamed.CronExpression
import unnamed.HeartbeatRunner
import unnamed.MobileAgent

class CronScheduler(
    private val context: Context,
    private val agent: MobileAgent,
    heartbeatRunner: HeartbeatRunner?
) {
    companion object {
        private const val TAG = "CronScheduler"
        private const val CHECK_INTERVAL_MS = 1000L
    }

    private val executor = CronExecutor(context, agent, heartbeatRunner)
    private var schedulerJob: Job? = null
    private var schedulerScope: CoroutineScope? = null
    private var isRunning = false

    suspend fun runDueJobs() {
        val enabledJobs = CronJobManager.loadJobs().filter { it.enabled }
        // One timestamp is used for the whole pass.
        val now = System.currentTimeMillis()

        // State is read per job, so runs earlier in this pass are taken into account
        for (job in enabledJobs) {
            val state = CronJobManager.loadState(job.id) ?: job.state
            // The job's own time is the fallback only until its first run: a one-shot At that ran
            // (or any job whose next run came out null) is not due again.
            val nextRun = state.nextRunAtMs ?: if (state.lastRunAtMs == null) job.nextRunAtMs else null
            if (nextRun != null && now >= nextRun) {
                Log.i(TAG, "Job due: ${job.id} - ${job.name}")
                runJob(job)
            }
        }
    }

    fun computeNextRun(job: CronJob, state: CronJobState): Long? {
        // Check error backoff first
        if (state.consecutiveErrors > 0) {
            // consecutiveErrors picks the retry delay: 1 gives 30 s, 2 gives 60 s, 3 gives 5 min,
            // 4 gives 15 min, and 5 or more give 1 h. Backoff wins over the schedule, so a failing
            // one-shot At job is also retried.
            val backoff = listOf(30_000L, 60_000L, 5 * 60_000L, 15 * 60_000L, 60 * 60_000L)
            val idx = state.consecutiveErrors - 1
            val backoffMs = if (idx >= 0 && idx < backoff.size) backoff[idx] else backoff.last()
            return System.currentTimeMillis() + backoffMs
        }

        // Normal scheduling
        return when (val s = job.schedule) {
            is CronSchedule.At -> null
            is CronSchedule.Every -> {
                // The interval counts from the start of the last run, so everyMs = 60000 with a
                // start at T gives T + 60000.
                val anchor = state.lastRunAtMs ?: System.currentTimeMillis()
                anchor + s.everyMs
            }
            is CronSchedule.Cron -> CronExpression.nextFireTime(s.expr, s.tz)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    suspend fun runJob(job: CronJob) {
        val state = CronJobManager.loadState(job.id) ?: job.state

        // Mark as running
        var newState = CronJobState.`copy$default`(state, null, System.currentTimeMillis(), null, null, null, null, 0, 125 /* keep all but runningAtMs */, null)
        CronJobManager.putState(job.id, newState)

        val run = try {
            executor.execute(job)
        } catch (e: CancellationException) {
            // A stopped run puts back the state it found, so the job is not left marked running.
            CronJobManager.putState(job.id, state)
            throw e
        }
        val durationMs = run.durationMs

        // Update state
        val errors = if (run.status == CronRunStatus.OK) 0 else state.consecutiveErrors + 1
        newState = newState.copy(
            /* nextRunAtMs = */ newState.nextRunAtMs,
            /* runningAtMs = */ null,
            /* lastRunAtMs = */ run.startedAt,
            /* lastRunStatus = */ run.status,
            /* lastError = */ run.error,
            /* lastDurationMs = */ durationMs,
            /* consecutiveErrors = */ errors
        )

        // Compute next run; only a one-shot about to be deleted keeps its old time, so a failed
        // one gets the error backoff instead of rerunning on every tick.
        if (job.schedule !is CronSchedule.At || !job.deleteAfterRun || run.status != CronRunStatus.OK) {
            newState = CronJobState.`copy$default`(newState, computeNextRun(job, newState), null, null, null, null, null, 0, 126 /* keep all but nextRunAtMs */, null)
        }
        CronJobManager.putState(job.id, newState)

        // Append run log
        CronJobManager.appendRun(run)

        // Handle deleteAfterRun for one-shot jobs
        if (job.schedule is CronSchedule.At && job.deleteAfterRun && run.status == CronRunStatus.OK) {
            // A one-shot job is deleted only on success. A failed one is kept.
            CronJobManager.deleteJob(job.id)
        }
    }

    fun start() {
        if (isRunning) return
        isRunning = true
        schedulerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        schedulerJob = schedulerScope?.launch {
            Log.i(TAG, "Scheduler started")
            while (isRunning) {
                try {
                    runDueJobs()
                    delay(CHECK_INTERVAL_MS)
                } catch (e: CancellationException) {
                    break
                } catch (e: Exception) {
                    Log.e(TAG, "Scheduler error", e)
                    delay(60_000) // Back off on errors
                }
            }
            Log.i(TAG, "Scheduler stopped")
        }
    }

    fun stop() {
        isRunning = false
        schedulerJob?.cancel()
        schedulerScope?.cancel()
    }
}
