package unnamed

import android.content.Context
import android.content.Intent
import android.util.Log
import com.fensavio.cron.CronJob
import com.fensavio.cron.CronRun
import com.fensavio.cron.CronRunStatus
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.cancellation.CancellationException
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
        val sessionKey = "cron:${job.id}:$startTime"
        var run = CronRun(
            /* runId = */ runId,
            /* jobId = */ job.id,
            /* startedAt = */ startTime,
            null, CronRunStatus.OK, null, null, false, null,
            /* sessionId = */ sessionKey,
        )

        // Temporarily disable event listener for background run
        val savedListener = agent.eventListener
        // The finally block clears the heartbeat pause and restores the listener after success,
        // failure and timeout alike.
        try {
            agent.eventListener = null

            // Execute with timeout
            val resolvedModel = RunConfig.fromModel(job.payload.model, throwIfUnconfigured = false)
            // Multiplying by 1000L converts to Long first, so a large seconds value cannot
            // overflow Int.
            val timeoutMs = ((job.payload.timeoutSeconds ?: DEFAULT_TIMEOUT_SECONDS) * 1000L)
            // On expiry withTimeout throws a CancellationException subtype, which the catch below
            // records as ERROR.
            val result = withTimeout(timeoutMs) {
                agent.runTurn(message = job.payload.message, resolvedModel = resolvedModel, sessionKey = sessionKey)
            }

            val endTime = System.currentTimeMillis()
            // A failed result stores the same text as both output and error.
            // Mask 647 keeps runId, jobId, startedAt, delivered and sessionId.
            run = CronRun.`copy$default`(
                run, null, null, 0L,
                /* completedAt = */ endTime,
                /* status = */ if (result.ok) CronRunStatus.OK else CronRunStatus.ERROR,
                /* result = */ result.text,
                /* error = */ if (!result.ok) result.text else null,
                false,
                /* durationMs = */ endTime - startTime,
                null, 647, null,
            )

            // Skip delivery for silent replies
            if (result.text.trim() in listOf("NO_REPLY", "HEARTBEAT_OK", "no_reply", "heartbeat_ok")) {
                // Only the exact upper- or lower-case tokens match after trimming; mixed case like
                // "No_Reply" is still delivered.
                Log.d(TAG, "Silent reply, skip delivery")
                run = CronRun.`copy$default`(run, null, null, 0L, null, null, null, null, /* delivered = */ false, null, null, 1023 - 128, null)
            } else {
                // Show notification and deliver via local broadcast
                CronNotifier.INSTANCE.notifyReminder(context, job, result.text)

                // Receivers read the "jobId" and "message" extras by these exact keys.
                val intent = Intent("com.fensavio.CRON_DELIVER").apply {
                    putExtra("jobId", job.id)
                    putExtra("message", result.text)
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                Log.i(TAG, "LocalBroadcast sent: CRON_DELIVER for job ${job.id}")

                run = CronRun.`copy$default`(run, null, null, 0L, null, null, null, null, /* delivered = */ true, null, null, 1023 - 128, null)
            }

            Log.i(TAG, "Completed: ${job.id}, status=${run.status}")
        } catch (e: Exception) {
            // Cancellation of the caller propagates; any other exception, including timeout, is
            // recorded here and delivered stays at its default.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            val endTime = System.currentTimeMillis()
            // Mask 679 keeps runId, jobId, startedAt, result, delivered and sessionId.
            run = CronRun.`copy$default`(
                run, null, null, 0L,
                /* completedAt = */ endTime,
                /* status = */ CronRunStatus.ERROR,
                null,
                /* error = */ e.message ?: "Unknown error",
                false,
                /* durationMs = */ endTime - startTime,
                null, 679, null,
            )

            Log.e(TAG, "Failed: ${job.id}", e)
            // Without an exception message, the notification shows "Unknown error".
            CronNotifier.INSTANCE.notifyError(context, job, e.message ?: "Unknown error")
        } finally {
            agent.eventListener = savedListener
            // Resume heartbeat
            heartbeatRunner?.setCronInProgress(false)
        }

        return run
    }

}
