package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** How a heartbeat turn ended (HeartbeatEvent.status). */
enum class SendStatus { OK_EMPTY, OK_TOKEN, SENT, FAILED }

/** Log of the latest heartbeat events, newest last (HeartbeatExecutor records each turn). */
object EventBus {
    private const val MAX_EVENTS = 50
    private val _events = MutableStateFlow<List<HeartbeatEvent>>(emptyList())
    val events: StateFlow<List<HeartbeatEvent>> = _events

    fun record(event: HeartbeatEvent) {
        _events.value = (_events.value + event).takeLast(MAX_EVENTS)
    }
}
