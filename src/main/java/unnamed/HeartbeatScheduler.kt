package unnamed

import android.content.Context
import android.provider.Settings
import kotlin.random.Random

/**
 * Phase-offset timing of the heartbeat: each device fires at its own fixed offset within the
 * interval (so many devices don't all call the model on the hour), plus up to jitterPercent of
 * the interval at random.
 */
object HeartbeatScheduler {

    data class Schedule(val intervalMs: Long, val phaseMs: Long, val jitterPercent: Int, val nextDueMs: Long)

    fun createState(context: Context, config: HeartbeatConfig): Schedule {
        val intervalMs = config.getIntervalMs()
        val deviceKey = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: context.packageName
        val phaseMs = Math.floorMod(deviceKey.hashCode().toLong(), intervalMs)
        val schedule = Schedule(intervalMs, phaseMs, config.getJitterPercent(), 0L)
        return schedule.copy(nextDueMs = nextSlot(schedule, System.currentTimeMillis()))
    }

    /** Time left until the schedule is due; 0 when it already is. */
    fun remainingMs(schedule: Schedule): Long = (schedule.nextDueMs - System.currentTimeMillis()).coerceAtLeast(0L)

    /** The next slot after the current one (and after now), so a skipped or run slot is not taken again. */
    fun nextSchedule(schedule: Schedule): Schedule =
        schedule.copy(nextDueMs = nextSlot(schedule, maxOf(schedule.nextDueMs, System.currentTimeMillis())))

    private fun nextSlot(schedule: Schedule, after: Long): Long {
        val slot = schedule.phaseMs + (Math.floorDiv(after - schedule.phaseMs, schedule.intervalMs) + 1) * schedule.intervalMs
        val jitterMs = schedule.intervalMs * schedule.jitterPercent.coerceIn(0, 100) / 100
        return slot + if (jitterMs > 0) Random.nextLong(jitterMs + 1) else 0L
    }
}
