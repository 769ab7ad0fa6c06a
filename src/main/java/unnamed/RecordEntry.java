package unnamed;

/**
 * One step of a history record's timeline (a tool call and its result). The code colours its dot:
 * "A" done, "B" warning, "?" unknown, anything else failed.
 */
public record RecordEntry(String code, int stepNumber, long timestamp, String title, String content, String details) {
}
