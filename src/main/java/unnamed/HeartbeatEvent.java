/*
 * Immutable record of one heartbeat send: when it happened, its SendStatus, an optional reason and
 * preview, and a duration. The mask constructor fills in defaults for arguments that were left
 * out. equals, hashCode and toString cover all five fields, and two null reasons or two null
 * previews count as equal.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HeartbeatEvent {
    public final long timestamp;
    public final SendStatus status;
    public final String reason;
    public final long durationMs;
    public final String preview;

    /**
     * Each mask bit replaces one argument with its default: 1 sets the timestamp to the current
     * time, 4 sets reason to null, 8 sets duration to 0, and 16 sets preview to null. No bit
     * covers status, so it must always be passed. For example, mask 29 (1+4+8+16) keeps only the
     * given status.
     */
    public HeartbeatEvent(long timestamp, SendStatus status, String reason, long durationMs, String preview, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? System.currentTimeMillis() : timestamp, status, (mask & 4) != 0 ? null : reason, (mask & 8) != 0 ? 0L : durationMs, (mask & 16) != 0 ? null : preview);
    }

    public HeartbeatEvent(long timestamp, SendStatus status, String reason, long durationMs, String preview) {
        Intrinsics.checkNotNullParameter(status, "status");
        this.timestamp = timestamp;
        this.status = status;
        this.reason = reason;
        this.durationMs = durationMs;
        this.preview = preview;
    }

    public final long getDurationMs() {
        return this.durationMs;
    }

    public final String getPreview() {
        return this.preview;
    }

    public final String getReason() {
        return this.reason;
    }

    public final SendStatus getStatus() {
        return this.status;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public String toString() {
        long timestamp = this.timestamp;
        SendStatus status = this.status;
        String reason = this.reason;
        long durationMs = this.durationMs;
        String preview = this.preview;
        return "HeartbeatEvent(timestamp=" + timestamp + ", status=" + status + ", reason=" + reason + ", durationMs=" + durationMs + ", preview=" + preview + ")";
    }

    public int hashCode() {
        // Hashes the fields in declaration order with the multiplier 31, and a null reason or
        // preview adds 0.
        int hash = ((Long.hashCode(this.timestamp) * 31) + this.status.hashCode()) * 31;
        String reason = this.reason;
        int hash2 = (((hash + (reason == null ? 0 : reason.hashCode())) * 31) + Long.hashCode(this.durationMs)) * 31;
        String preview = this.preview;
        return hash2 + (preview != null ? preview.hashCode() : 0);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeartbeatEvent)) {
            return false;
        }
        HeartbeatEvent heartbeatEvent = (HeartbeatEvent) obj;
        if (this.timestamp != heartbeatEvent.timestamp) {
            return false;
        }
        // Status is compared with != as a reference check, unlike the strings, which go through
        // Intrinsics.areEqual.
        if (this.status != heartbeatEvent.status) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, heartbeatEvent.reason)) {
            return false;
        }
        if (this.durationMs != heartbeatEvent.durationMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.preview, heartbeatEvent.preview)) {
            return false;
        }
        return true;
    }
}
