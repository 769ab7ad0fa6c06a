package unnamed

import kotlin.math.ceil

/** Rough token count: about 4 characters per token, as SessionCompactor's budget assumes. */
object TokenEstimator {
    fun estimateText(text: String): Int = ceil(text.length / 4.0).toInt()

    fun estimate(messages: List<SessionMessage>): Int = messages.sumOf { msg ->
        estimateText(msg.content) + estimateText(msg.toolResult ?: "") + estimateText(msg.toolArgs?.toString() ?: "")
    }
}
