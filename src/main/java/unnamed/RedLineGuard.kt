package unnamed

import android.content.Context
import java.util.Locale

/**
 * Finds the messages compaction must keep word for word: those that state a red line (a hard rule,
 * as in the "Red Lines" section of AGENTS.md) by naming it.
 */
class RedLineGuard(private val context: Context) {
    fun findProtected(messages: List<SessionMessage>): List<SessionMessage> = messages.filter { msg ->
        val text = msg.content.lowercase(Locale.ROOT)
        msg.entryType != "compaction" && (text.contains("red line") || text.contains("红线"))
    }
}
