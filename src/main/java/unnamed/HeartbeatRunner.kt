package unnamed

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Heartbeat runner for proactive check-ins.
 *
 * Coordinates the heartbeat loop with scheduler, executor, and guards:
 * - Maintains phase-offset schedule
 * - Coordinates with cron (mutual exclusion)
 * - Skips if agent busy (configurable)
 * - Respects quiet hours
 * - Tracks running state
 * - Flood guard: max N runs per window
 * - Min-spacing: prevents rapid-fire triggers
 */
class HeartbeatRunner(
    private val context: Context,
    private val agent: MobileAgent
) {
    companion object

    // Scheduler for phase-offset timing
    private var schedule: HeartbeatScheduler.Schedule? = null
    /**
     * Null until the first recorded run.
     */
    private var lastRunMs: Long? = null

    private var scope: CoroutineScope? = null
    private var job: Job? = null

    private val _running = MutableStateFlow(false)
    val runningFlow: StateFlow<Boolean> = _running

    private var config: HeartbeatConfig = HeartbeatConfig.DEFAULT
    private var cronInProgress = false
    private val runTimestamps = mutableListOf<Long>()

    private val executor = HeartbeatExecutor(context, agent)
    private val _status = MutableStateFlow<HeartbeatExecutor.Result?>(null)
    val statusFlow: StateFlow<HeartbeatExecutor.Result?> = _status

    /**
     * Start the heartbeat loop.
     */
    fun start(config: HeartbeatConfig) {
        // A second start is ignored; use updateConfig to apply a new config to a running loop.
        if (_running.value) {
            Log.w("HeartbeatRunner", "Heartbeat already running")
            return
        }

        // A disabled config returns before it is stored, so the previous config stays in place.
        if (!config.enabled) {
            Log.i("HeartbeatRunner", "Heartbeat disabled in config")
            return
        }

        this.config = config
        // Set before launching, because runLoop exits at once when this is false.
        _running.value = true

        // Create schedule with phase offset (computed once at startup)
        schedule = HeartbeatScheduler.createState(context, config)

        // SupervisorJob keeps one failed child from cancelling the scope; stop() cancels the whole
        // scope.
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        job = scope?.launch {
            runLoop()
        }

        Log.i("HeartbeatRunner", "Heartbeat started: intervalMinutes=${config.intervalMinutes}m, phase=${schedule?.phaseMs}ms")
    }

    /**
     * Stop the heartbeat loop.
     */
    fun stop() {
        if (!_running.value) return

        // Cleared before cancelling so both checks in runLoop break even if the loop is between
        // suspension points.
        _running.value = false
        job?.cancel()
        job = null
        scope?.cancel()
        scope = null

        Log.i("HeartbeatRunner", "Heartbeat stopped")
    }

    /**
     * Update configuration.
     */
    fun updateConfig(config: HeartbeatConfig) {
        val wasRunning = _running.value

        if (wasRunning) {
            stop()
        }

        this.config = config

        // Restarts only if the loop was running, and start() recreates the schedule with a new
        // phase. If it was stopped, the config is only stored.
        if (wasRunning && config.enabled) {
            start(config)
            Log.i("HeartbeatRunner", "Heartbeat config updated and restarted: intervalMinutes=${config.intervalMinutes}m")
        } else if (!config.enabled) {
            Log.i("HeartbeatRunner", "Heartbeat disabled by config update")
        }
    }

    /**
     * Mutual exclusion with cron.
     * When cron is in progress, heartbeat skips.
     */
    fun setCronInProgress(value: Boolean) {
        cronInProgress = value
        Log.d("HeartbeatRunner", "Cron in progress: $value")
    }

    /**
     * Get the busy reason if agent is busy, null otherwise.
     */
    private fun busyReason(): String? {
        // Check both agent.isBusy (request in flight) and agent.isRunning (lanes busy)
        if (agent.isBusy) {
            Log.d("HeartbeatRunner", "Skip: agent request in flight")
            // The in-flight check ignores skipWhenBusy; only the lane check depends on it. The
            // first matching reason wins.
            return "requests_in_flight"
        }
        if (cronInProgress) {
            Log.d("HeartbeatRunner", "Skip: cron in progress")
            return "cron_in_progress"
        }
        if (config.skipWhenBusy && agent.isRunning) {
            Log.d("HeartbeatRunner", "Skip: agent busy")
            return "lanes_busy"
        }
        return null
    }

    /**
     * True if the run timestamp lies before the current flood window.
     */
    private fun isRecentRun(now: Long, config: HeartbeatConfig, timestamp: Long): Boolean {
        // True when the timestamp falls before the start of the flood window, so checkFlood's
        // removeAll drops it; with floodWindowMs 60000 and now 100000, timestamps below 40000 are
        // removed.
        return timestamp < now - config.floodWindowMs
    }

    /**
     * Flood guard: Maximum N runs per window.
     * Returns reason if flood guard triggered, null otherwise.
     */
    private fun checkFlood(now: Long): String? {
        // Reads the field once so pruning and the threshold test use the same config.
        val config = config
        runTimestamps.removeAll { isRecentRun(now, config, it) }
        // Counted before recordRun adds the current run: with floodThreshold 3 and three runs left
        // in the window, a fourth is refused.
        if (runTimestamps.size >= config.floodThreshold) {
            Log.w("HeartbeatRunner", "Flood guard: ${runTimestamps.size} runs in ${config.floodWindowMs}ms")
            return "flood"
        }
        return null
    }

    /**
     * Min-spacing: Enforce minimum gap between runs.
     * Returns reason if too soon, null otherwise.
     */
    private fun checkMinSpacing(now: Long): String? {
        val config = config
        // With no recorded run yet, spacing never blocks.
        val lastMs = lastRunMs ?: return null
        val timeSinceLast = now - lastMs
        if (timeSinceLast < config.minSpacingMs) {
            Log.d("HeartbeatRunner", "Min-spacing: ${timeSinceLast}ms < ${config.minSpacingMs}ms")
            return "min_spacing"
        }
        return null
    }

    /**
     * Check if quiet hours are active.
     */
    private fun checkQuietHours(): String? {
        if (!config.isActiveNow) {
            Log.d("HeartbeatRunner", "Skip: quiet hours")
            return "quiet_hours"
        }
        return null
    }

    /**
     * Record run for flood guard tracking and min-spacing.
     */
    private fun recordRun() {
        val now = System.currentTimeMillis()
        runTimestamps.add(now)
        lastRunMs = now

        // Keep at most floodThreshold + 1 timestamps
        val maxSize = config.floodThreshold + 1
        // Timestamps are appended, so index 0 is the oldest; the list never exceeds floodThreshold
        // + 1 entries.
        while (runTimestamps.size > maxSize) {
            runTimestamps.removeAt(0)
        }
    }

    /**
     * Determine if heartbeat should be skipped based on trigger intent.
     * Returns:
     * - null if heartbeat can proceed
     * - String reason if skipped
     *
     * Trigger intents:
     * - MANUAL: bypass everything
     * - IMMEDIATE: check floodGuard, bypass nextDueMs and minSpacing
     * - EVENT: check floodGuard + minSpacing, respect nextDueMs
     * - SCHEDULED: check floodGuard + nextDueMs, no minSpacing
     */
    fun shouldSkip(intent: String, now: Long): String? {
        // MANUAL: Skip all guards
        if (intent == "manual") {
            // Returns before checkFlood, so a manual intent neither prunes nor reads
            // runTimestamps.
            return null  // Let it through immediately
        }

        // IMMEDIATE: Only check flood guard (skip nextDueMs and minSpacing)
        if (intent == "immediate") {
            val floodReason = checkFlood(now)
            if (floodReason != null) return floodReason
            return null
        }

        // EVENT and SCHEDULED: Check flood first (common to all)
        val floodReason = checkFlood(now)
        if (floodReason != null) return floodReason

        // SCHEDULED and EVENT: Check nextDueMs (skip if not due according to schedule)
        schedule?.let { sched ->
            if (now < sched.nextDueMs) {
                Log.d("HeartbeatRunner", "Skip: not due yet (nextDueMs=${sched.nextDueMs}, now=$now)")
                return "not_due"
            }
        }

        // EVENT: Apply minSpacing (event-only debounce to avoid rapid-fire triggers)
        if (intent == "event") {
            // With minSpacingMs 30000, a last run at 1000 and now 20000, the gap is 19000 and the
            // event is skipped.
            val spacingReason = checkMinSpacing(now)
            if (spacingReason != null) return spacingReason
        }

        // SCHEDULED: No minSpacing check here
        // If we get here for SCHEDULED, we're due and past all guards
        return null
    }

    private suspend fun runLoop() {
        Log.d("HeartbeatRunner", "Heartbeat loop started")

        while (true) {
            try {
                if (!_running.value || !config.enabled) {
                    break
                }

                // Calculate remaining time until next scheduled heartbeat
                val currentSchedule = schedule ?: HeartbeatScheduler.createState(context, config)
                val delayMs = HeartbeatScheduler.remainingMs(currentSchedule)
                Log.d("HeartbeatRunner", "Next heartbeat in ${delayMs / 1000}s")

                // Delay until next scheduled run
                delay(delayMs)

                // Checked again after the wait because stop() or a config change may have happened
                // during it.
                if (!_running.value || !config.enabled) {
                    break
                }

                // Scheduled timer fires when we reach nextDueMs
                val now = System.currentTimeMillis()
                val skipReason = shouldSkip("scheduled", now)
                if (skipReason != null) {
                    Log.i("HeartbeatRunner", "Heartbeat skipped (schedule): $skipReason")
                    _status.value = HeartbeatExecutor.Result.Skipped(skipReason)

                    // Advance schedule (wait for next cycle); a flood skip that kept the old slot
                    // would loop again at once
                    schedule?.let { sched ->
                        schedule = HeartbeatScheduler.nextSchedule(sched)
                    }
                    continue
                }

                // Check if agent is busy
                val busyReasonStr = busyReason()
                if (busyReasonStr != null) {
                    Log.i("HeartbeatRunner", "Heartbeat skipped (busy): $busyReasonStr")
                    _status.value = HeartbeatExecutor.Result.Skipped(busyReasonStr)
                    schedule = HeartbeatScheduler.nextSchedule(currentSchedule)
                    continue
                }

                // Check quiet hours
                val quietHoursReason = checkQuietHours()
                if (quietHoursReason != null) {
                    Log.i("HeartbeatRunner", "Heartbeat skipped (quiet hours): $quietHoursReason")
                    _status.value = HeartbeatExecutor.Result.Skipped(quietHoursReason)
                    // Without advancing, the due slot stays in the past and the loop spins all night
                    schedule = HeartbeatScheduler.nextSchedule(currentSchedule)
                    continue
                }

                // Record run for guards
                recordRun()

                // Execute heartbeat
                Log.i("HeartbeatRunner", "Executing heartbeat...")
                // recordRun has already run, so a run that fails or takes long still counts toward
                // flood and min-spacing.
                val result = executor.runHeartbeat(config)
                _status.value = result

                // Update schedule for next run after completion
                schedule = HeartbeatScheduler.nextSchedule(
                    schedule ?: HeartbeatScheduler.createState(context, config)
                )

                when (result) {
                    is HeartbeatExecutor.Result.Success -> {
                        if (result.delivered) {
                            Log.i("HeartbeatRunner", "Heartbeat completed with response")
                        } else {
                            Log.d("HeartbeatRunner", "Heartbeat silent (HEARTBEAT_OK)")
                        }
                    }
                    is HeartbeatExecutor.Result.Skipped -> {
                        Log.d("HeartbeatRunner", "Heartbeat skipped: ${result.reason}")
                    }
                    is HeartbeatExecutor.Result.Error -> {
                        Log.e("HeartbeatRunner", "Heartbeat error: ${result.error}")
                    }
                }

            } catch (e: CancellationException) {
                // This must stay ahead of the generic catch, because CancellationException is an
                // Exception and would otherwise be retried after a minute instead of ending the
                // loop.
                Log.d("HeartbeatRunner", "Heartbeat loop cancelled")
                break
            } catch (e: Exception) {
                // Any other failure waits 60 s and loops again; a cancellation during that wait is
                // outside the try and ends runLoop.
                Log.e("HeartbeatRunner", "Heartbeat loop error", e)
                // Wait a minute before retrying
                delay(60_000)
            }
        }

        Log.d("HeartbeatRunner", "Heartbeat loop ended")
    }

    /**
     * Run a single heartbeat immediately (manual trigger).
     */
    suspend fun runOnce(): HeartbeatExecutor.Result {
        Log.i("HeartbeatRunner", "Running heartbeat once (manual trigger)")
        // Bypasses shouldSkip and recordRun, so manual runs are never gated and never count toward
        // flood or min-spacing.
        return executor.runHeartbeat(config)
    }
}
