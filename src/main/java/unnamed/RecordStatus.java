package unnamed;

/** How a history record ended, as the record list and detail show it. */
public enum RecordStatus {
    COMPLETED, FAILED, STOPPED, RUNNING
}
