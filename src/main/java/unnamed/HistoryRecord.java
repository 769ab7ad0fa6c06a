package unnamed;

import java.util.List;

/** One entry of the history screen: a saved chat session with its steps and messages. */
public record HistoryRecord(String id, String title, String subtitle, String description, RecordStatus status,
                            List<RecordEntry> steps, List<ChatMessage> messages, String info) {
}
