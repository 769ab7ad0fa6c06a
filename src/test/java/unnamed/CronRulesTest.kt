/*
 * Checks cron rules without Android. The next fire time of a five field expression falls on a
 * whole minute within the coming minute, an expression with a zone is matched in that zone's local
 * time, and a malformed expression or zone gives null. Stepped ranges count from the range start,
 * and at times accept relative delays, epoch milliseconds or a local date-time.
 */
package unnamed

import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CronRulesTest {
    @Test
    fun fiveFieldExpressionFiresAtTheNextWholeMinuteNotTheNextSecond() {
        val now = System.currentTimeMillis()
        val next = CronExpression.nextFireTime("* * * * *", null)!!
        // A remainder of zero modulo 60000 ms means the time lies on a whole minute.
        assertEquals(0L, next % 60_000)
        assertTrue(next > now && next <= now + 60_000)
    }

    @Test
    fun expressionIsMatchedInItsOwnZone() {
        val now = System.currentTimeMillis()
        val next = CronExpression.nextFireTime("0 7 * * *", "Asia/Tokyo")!!
        val local = Instant.ofEpochMilli(next).atZone(ZoneId.of("Asia/Tokyo"))
        assertEquals(7, local.hour)
        assertEquals(0, local.minute)
        // The next 07:00 in that zone lies at most one day ahead.
        assertTrue(next > now && next <= now + 86_400_000)
    }

    @Test
    fun malformedExpressionsHaveNoFireTime() {
        // Four fields and an unknown zone id both give null rather than throwing.
        assertNull(CronExpression.nextFireTime("0 7 * *", null))
        assertNull(CronExpression.nextFireTime("0 7 * * *", "Not/AZone"))
    }

    @Test
    fun rangeWithStepMatchesEachStepFromTheRangeStart() {
        // 1-10/2 matches 1, 3, 5, 7 and 9: 3 matches, 4 is off the step and 11 is past the range
        // end.
        assertTrue(CronExpression.matchesCronField(3, "1-10/2", 0, 23))
        assertFalse(CronExpression.matchesCronField(4, "1-10/2", 0, 23))
        assertFalse(CronExpression.matchesCronField(11, "1-10/2", 0, 23))
    }

    @Test
    fun atTimesAreReadAsDelaysEpochOrLocalDates() {
        // The second argument is the base for relative values: 30s gives the base plus 30000 ms.
        assertEquals(1_030_000L, parseTimestampMillis("30s", 1_000_000L))
        assertEquals(1_000_000L + 2 * 3_600_000L, parseTimestampMillis("2h", 1_000_000L))
        assertEquals(1_700_000_000_000L, parseTimestampMillis("1700000000000"))
        val local = java.time.LocalDateTime.of(2030, 1, 2, 7, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // A date-time without a zone is read in the system default zone.
        assertEquals(local, parseTimestampMillis("2030-01-02 07:30"))
        assertNull(parseTimestampMillis("tomorrow"))
    }
}
