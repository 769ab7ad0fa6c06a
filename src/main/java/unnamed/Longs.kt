@file:JvmName("Longs")

package unnamed

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Time of an "at" schedule in epoch ms, or null when the text can't be read: a delay from [now]
 * such as "30s", "5m", "2h", "1d"; epoch milliseconds; an ISO-8601 instant; or a local
 * "yyyy-MM-dd HH:mm[:ss]" / "yyyy-MM-ddTHH:mm[:ss]" time.
 */
@JvmOverloads
fun parseTimestampMillis(at: String, now: Long = System.currentTimeMillis()): Long? {
    val text = at.trim()
    Regex("(\\d+)([smhd])").matchEntire(text)?.let { m ->
        val unitMs = when (m.groupValues[2]) { "s" -> 1000L; "m" -> 60_000L; "h" -> 3_600_000L; else -> 86_400_000L }
        return now + m.groupValues[1].toLong() * unitMs
    }
    if (Regex("\\d{10,}").matches(text)) return text.toLongOrNull()
    runCatching { return Instant.parse(text).toEpochMilli() }
    for (pattern in listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm")) {
        runCatching {
            return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }
    }
    return null
}
