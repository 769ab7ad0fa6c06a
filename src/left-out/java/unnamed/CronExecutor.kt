package unnamed

import android.content.Context
import android.content.Intent
import android.util.Log
import com.fensavio.cron.CronJob
import com.fensavio.cron.CronRun
import com.fensavio.cron.CronRunStatus
import kotlinx.coroutines.withTimeout
import java.util.UUID

/**
 * Timeout in seconds, used when the job sets none; 300 becomes 300000 ms at the conversion below.
 */
private const val DEFAULT_TIMEOUT_SECONDS = 300

/**
 * Executes a cron job and delivers the result as a notification and a local broadcast.
 *
 * Each run gets its own session key (cron:{jobId}:{startTime}).
 */
class CronExecutor(
    private val context: Context,
    private val agent: MobileAgent,
    private val heartbeatRunner: HeartbeatRunner?,
) {
    companion object {
        private const val TAG = "CronExecutor"
    }

    /**
     * Execute a cron job and return the run record.
     */
    suspend fun execute(job: CronJob): CronRun {
        val runId = UUID.randomUUID().toString()
        val startTime = System.currentTimeMillis()

        Log.i(TAG, "Executing: ${job.id} - ${job.name}")

        // Pause heartbeat
        heartbeatRunner?.setCronInProgress(true)

        // The key includes the start time, so repeated runs of one job get distinct keys unless
        // two start in the same millisecond.
        var run = CronRun(
            id = runId,
            jobId = job.id,
            startedAt = startTime,
            sessionKey = "cron:${job.id}:$startTime",
        )

        // The finally block clears the heartbeat pause after success, failure and timeout alike.
        try {
            // Temporarily disable event listener for background run
            val savedListener = agent.eventListener
            agent.eventListener = null

            // Execute with timeout
            val resolvedModel = RunConfig.fromModel(job.payload.model, throwIfUnconfigured = false)
            // Multiplying by 1000L converts to Long first, so a large seconds value cannot
            // overflow Int.
            val timeoutMs = ((job.payload.timeoutSeconds ?: DEFAULT_TIMEOUT_SECONDS) * 1000L)
            // On expiry withTimeout throws a CancellationException subtype, which the catch below
            // records as ERROR.
            val result = withTimeout(timeoutMs) {
                agent.runTurn(message = job.payload.message, resolvedModel = resolvedModel)
            }

            // Restore listener
            agent.eventListener = savedListener

            val endTime = System.currentTimeMillis()
            // A failed result stores the same text as both output and error.
            run = run.copy(
                completedAt = endTime,
                status = if (result.ok) CronRunStatus.OK else CronRunStatus.ERROR,
                output = result.text,
                error = if (!result.ok) result.text else null,
                durationMs = endTime - startTime,
            )

            // Skip delivery for silent replies
            if (result.text.trim() in listOf("NO_REPLY", "HEARTBEAT_OK", "no_reply", "heartbeat_ok")) {
                // Only the exact upper- or lower-case tokens match after trimming; mixed case like
                // "No_Reply" is still delivered.
                Log.d(TAG, "Silent reply, skip delivery")
                run = run.copy(delivered = false)
            } else {
                // Show notification and deliver via local broadcast
                CronNotifier.notifyReminder(context, job, result.text)

                // Receivers read the "jobId" and "message" extras by these exact keys.
                val intent = Intent("com.fensavio.CRON_DELIVER").apply {
                    putExtra("jobId", job.id)
                    putExtra("message", result.text)
                }
                LocalBroadcasts.getInstance(context).send(intent)
                Log.i(TAG, "LocalBroadcast sent: CRON_DELIVER for job ${job.id}")

                run = run.copy(delivered = true)
            }

            Log.i(TAG, "Completed: ${job.id}, status=${run.status}")
        } catch (e: Exception) {
            // Reached on any exception, including timeout; delivered stays at its default.
            val endTime = System.currentTimeMillis()
            run = run.copy(
                completedAt = endTime,
                status = CronRunStatus.ERROR,
                error = e.message ?: "Unknown error",
                durationMs = endTime - startTime,
            )

            Log.e(TAG, "Failed: ${job.id}", e)
            // Without an exception message, the notification shows "Unknown error".
            CronNotifier.notifyError(context, job, e.message ?: "Unknown error")
        } finally {
            // Resume heartbeat
            heartbeatRunner?.setCronInProgress(false)
        }

        return run
    }

}
