/*
 * Exercises the pure rules behind heartbeat check-ins. These are parsing the YAML tasks block and
 * its interval strings, recognising acknowledgement replies and empty files, stepping a schedule
 * forward, and the active-hours window. Each test builds its input inline, and none of them sends
 * a request or waits on a timer.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeartbeatRulesTest {
    // The tasks block as the HEARTBEAT.md template writes it.
    private val template = "## 定时检查任务\n\n```yaml\ntasks:\n  - name: memory-cleanup\n    interval: 1h\n" +
        "    prompt: \"检查 memory 目录大小\"\n  - name: session-check\n    interval: 30m\n" +
        "    prompt: \"检查会话状态\"\n```\n"

    @Test
    fun templateTasksAreParsedWithTheirIntervals() {
        val tasks = HeartbeatParser.INSTANCE.parseTasks(template).map { it as HeartbeatParser.HeartbeatTask }
        assertEquals(listOf("memory-cleanup", "session-check"), tasks.map { it.name })
        // 1h gives 3,600,000 ms and 30m gives 1,800,000 ms.
        assertEquals(listOf(3_600_000L, 1_800_000L), tasks.map { HeartbeatParser.INSTANCE.parseIntervalMs(it.interval) })
        assertEquals("检查会话状态", tasks[1].prompt)
    }

    @Test
    fun acknowledgementRepliesAreSkippedAndRealOnesKept() {
        val p = HeartbeatParser.INSTANCE
        // The token counts as an acknowledgement both when it is wrapped in bold markdown and when
        // it trails other text.
        assertTrue(p.processHeartbeatReply("**HEARTBEAT_OK**", "heartbeat", 300).shouldSkip)
        assertTrue(p.processHeartbeatReply("All good. HEARTBEAT_OK", "heartbeat", 300).shouldSkip)
        assertEquals("Battery low", p.processHeartbeatReply("Battery low", "heartbeat", 300).text)
        // Headings, an empty checkbox and an HTML comment together count as no content.
        assertTrue(p.isEffectivelyEmpty("# HEARTBEAT\n\n- [ ]\n<!-- note -->\n"))
    }

    @Test
    fun scheduleAdvancesToAFutureSlotOnTheDevicePhase() {
        val interval = 60_000L
        // A 60 s interval, a 7,000 ms offset that every slot keeps within the interval, and a due
        // time five intervals in the past.
        val s = HeartbeatScheduler.Schedule(interval, 7_000L, 0, System.currentTimeMillis() - 5 * interval)
        // A slot long past (as after a skip) moves to the next slot after now, never to now.
        val next = HeartbeatScheduler.nextSchedule(s)
        assertEquals(7_000L, next.nextDueMs % interval)
        assertTrue(HeartbeatScheduler.remainingMs(next) in 1..interval)
        // Stepping again from a future slot moves it by exactly one interval.
        assertEquals(next.nextDueMs + interval, HeartbeatScheduler.nextSchedule(next).nextDueMs)
    }

    @Test
    fun quietHoursWrapAroundMidnight() {
        val hour = java.time.LocalDateTime.now().hour
        fun config(start: Int, end: Int) = HeartbeatConfig(true, 30, 0, true, 300, 45, true, start, end, 30_000L, 60_000L, 5, true)
        // A window from one hour before now to one hour after crosses midnight when the hour is 23
        // or 0, yet still covers now. The reversed window leaves out the current hour.
        assertTrue(config((hour + 23) % 24, (hour + 1) % 24).isActiveNow)
        assertTrue(!config((hour + 1) % 24, (hour + 23) % 24).isActiveNow)
    }
}
