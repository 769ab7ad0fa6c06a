/*
 * Immutable heartbeat settings with thirteen fields, which the companion loads from and saves to
 * SharedPreferences under matching heartbeat_* keys. The fallbacks load uses for missing keys
 * equal the mask-constructor defaults, so loading from empty preferences gives a value equal to
 * DEFAULT. Two derived queries read the fields: getIntervalMs clamps the interval, and isActiveNow
 * tests the current local hour against the active window. equals, hashCode and toString cover
 * every field.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.SharedPreferences;

import java.time.LocalDateTime;

public final class HeartbeatConfig {
    public static final Companion Companion = new Companion(null);
    /**
     * Mask 8191 has all 13 low bits set, so every argument is replaced by its default and the
     * zeros passed here are ignored.
     */
    public static final HeartbeatConfig DEFAULT = new HeartbeatConfig(false, 0, 0, false, 0, 0, false, 0, 0, 0L, 0L, 0, false, 8191, null);

    public final boolean enabled;

    /**
     * Stored without clamping; getIntervalMs applies the 1 to 720 range.
     */
    public final int intervalMinutes;

    public final int jitterPercent;

    public final boolean isolatedSession;

    public final int ackMaxChars;

    public final int timeoutSeconds;

    public final boolean suppressToolErrors;

    /**
     * Hour of day that isActiveNow compares with the local hour. No 0 to 23 range check is made.
     */
    public final int activeHoursStart;

    public final int activeHoursEnd;

    /**
     * minSpacingMs, floodWindowMs and floodThreshold are only stored, compared and persisted in
     * this class, and no method here combines them.
     */
    public final long minSpacingMs;

    public final long floodWindowMs;

    public final int floodThreshold;

    /**
     * Like most fields, it is only read through its getter here, and this class makes no busy
     * check itself.
     */
    public final boolean skipWhenBusy;

    // Bits in mask select default values for the omitted arguments
    public HeartbeatConfig(boolean enabled, int intervalMinutes, int jitterPercent, boolean isolatedSession, int ackMaxChars, int timeoutSeconds, boolean suppressToolErrors, int activeHoursStart, int activeHoursEnd, long minSpacingMs, long floodWindowMs, int floodThreshold, boolean skipWhenBusy, int mask, DefaultConstructorMarker marker) {
        // Bit 0 maps to enabled, and each following bit maps to the next parameter up to bit 12
        // for skipWhenBusy. For example, mask 2 replaces only intervalMinutes with 30. The marker
        // is never read.
        this((mask & 1) != 0 ? true : enabled, (mask & 2) != 0 ? 30 : intervalMinutes, (mask & 4) != 0 ? 0 : jitterPercent, (mask & 8) != 0 ? true : isolatedSession, (mask & 16) != 0 ? 300 : ackMaxChars, (mask & 32) != 0 ? 45 : timeoutSeconds, (mask & 64) != 0 ? true : suppressToolErrors, (mask & 128) != 0 ? 8 : activeHoursStart, (mask & 256) != 0 ? 22 : activeHoursEnd, (mask & 512) != 0 ? 30000L : minSpacingMs, (mask & 1024) != 0 ? 60000L : floodWindowMs, (mask & 2048) != 0 ? 5 : floodThreshold, (mask & 4096) == 0 ? skipWhenBusy : true);
    }

    /**
     * Static accessor for the shared DEFAULT, which the companion's getDefault also returns.
     */
    public static final HeartbeatConfig getDefaultConfig() {
        return DEFAULT;
    }

    public final int getAckMaxChars() {
        return this.ackMaxChars;
    }

    public final int getActiveHoursEnd() {
        return this.activeHoursEnd;
    }

    public final int getActiveHoursStart() {
        return this.activeHoursStart;
    }

    public final long getIntervalMs() {
        // Minutes are clamped to 1 to 720 before scaling, so 0 gives 60000, 30 gives 1800000 and
        // 1000 gives 43200000. The multiplication is done in long.
        return kotlin.ranges.RangesKt.coerceIn(this.intervalMinutes, 1, 720) * 60000L;
    }

    // Active hours may wrap around midnight when start is after end
    public final boolean isActiveNow() {
        // Uses the system default time zone at call time, so the result can change between two
        // calls.
        int hour = LocalDateTime.now().getHour();
        int start = this.activeHoursStart;
        int end = this.activeHoursEnd;
        // Equal start and end count as active all day. The defaults 8 and 22 give a window from
        // 8:00 to 21:59. With 22 and 6, hours 23 and 3 are active but hour 12 is not.
        return start < end ? hour >= start && hour < end : start <= end || hour >= start || hour < end;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isIsolatedSession() {
        return this.isolatedSession;
    }

    public final boolean isSkipWhenBusy() {
        return this.skipWhenBusy;
    }

    public final boolean isSuppressToolErrors() {
        return this.suppressToolErrors;
    }

    public String toString() {
        // Lists every field by name in declaration order, and nothing here parses the text back.
        return "HeartbeatConfig(enabled=" + this.enabled + ", intervalMinutes=" + this.intervalMinutes + ", jitterPercent=" + this.jitterPercent + ", isolatedSession=" + this.isolatedSession + ", ackMaxChars=" + this.ackMaxChars + ", timeoutSeconds=" + this.timeoutSeconds + ", suppressToolErrors=" + this.suppressToolErrors + ", activeHoursStart=" + this.activeHoursStart + ", activeHoursEnd=" + this.activeHoursEnd + ", minSpacingMs=" + this.minSpacingMs + ", floodWindowMs=" + this.floodWindowMs + ", floodThreshold=" + this.floodThreshold + ", skipWhenBusy=" + this.skipWhenBusy + ")";
    }

    public int hashCode() {
        // Combines all thirteen fields with factor 31, so configs that equals treats as equal hash
        // alike.
        return (((((((((((((Boolean.hashCode(this.enabled) * 31) + Integer.hashCode(this.intervalMinutes)) * 31 + Integer.hashCode(this.jitterPercent)) * 31 + Boolean.hashCode(this.isolatedSession)) * 31 + Integer.hashCode(this.ackMaxChars)) * 31 + Integer.hashCode(this.timeoutSeconds)) * 31 + Boolean.hashCode(this.suppressToolErrors)) * 31 + Integer.hashCode(this.activeHoursStart)) * 31 + Integer.hashCode(this.activeHoursEnd)) * 31 + Long.hashCode(this.minSpacingMs)) * 31 + Long.hashCode(this.floodWindowMs)) * 31 + Integer.hashCode(this.floodThreshold)) * 31) + Boolean.hashCode(this.skipWhenBusy);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeartbeatConfig)) {
            return false;
        }
        HeartbeatConfig heartbeatConfig = (HeartbeatConfig) obj;
        // Fields are compared in declaration order, and the method returns at the first
        // difference.
        if (this.enabled != heartbeatConfig.enabled) {
            return false;
        }
        if (this.intervalMinutes != heartbeatConfig.intervalMinutes) {
            return false;
        }
        if (this.jitterPercent != heartbeatConfig.jitterPercent) {
            return false;
        }
        if (this.isolatedSession != heartbeatConfig.isolatedSession) {
            return false;
        }
        if (this.ackMaxChars != heartbeatConfig.ackMaxChars) {
            return false;
        }
        if (this.timeoutSeconds != heartbeatConfig.timeoutSeconds) {
            return false;
        }
        if (this.suppressToolErrors != heartbeatConfig.suppressToolErrors) {
            return false;
        }
        if (this.activeHoursStart != heartbeatConfig.activeHoursStart) {
            return false;
        }
        if (this.activeHoursEnd != heartbeatConfig.activeHoursEnd) {
            return false;
        }
        if (this.minSpacingMs != heartbeatConfig.minSpacingMs) {
            return false;
        }
        if (this.floodWindowMs != heartbeatConfig.floodWindowMs) {
            return false;
        }
        if (this.floodThreshold != heartbeatConfig.floodThreshold) {
            return false;
        }
        return this.skipWhenBusy == heartbeatConfig.skipWhenBusy;
    }

    public final int getFloodThreshold() {
        return this.floodThreshold;
    }

    public final long getFloodWindowMs() {
        return this.floodWindowMs;
    }

    public final int getIntervalMinutes() {
        return this.intervalMinutes;
    }

    public final int getJitterPercent() {
        return this.jitterPercent;
    }

    public final long getMinSpacingMs() {
        return this.minSpacingMs;
    }

    public final int getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    /**
     * Primary constructor that stores each argument as given with no validation, so out-of-range
     * hours or negative durations are kept unchanged.
     */
    public HeartbeatConfig(boolean enabled, int intervalMinutes, int jitterPercent, boolean isolatedSession, int ackMaxChars, int timeoutSeconds, boolean suppressToolErrors, int activeHoursStart, int activeHoursEnd, long minSpacingMs, long floodWindowMs, int floodThreshold, boolean skipWhenBusy) {
        this.enabled = enabled;
        this.intervalMinutes = intervalMinutes;
        this.jitterPercent = jitterPercent;
        this.isolatedSession = isolatedSession;
        this.ackMaxChars = ackMaxChars;
        this.timeoutSeconds = timeoutSeconds;
        this.suppressToolErrors = suppressToolErrors;
        this.activeHoursStart = activeHoursStart;
        this.activeHoursEnd = activeHoursEnd;
        this.minSpacingMs = minSpacingMs;
        this.floodWindowMs = floodWindowMs;
        this.floodThreshold = floodThreshold;
        this.skipWhenBusy = skipWhenBusy;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the one shared DEFAULT object rather than a fresh copy.
         */
        public final HeartbeatConfig getDefault() {
            return HeartbeatConfig.getDefaultConfig();
        }

        public static HeartbeatConfig load(SharedPreferences prefs) {
            // A null prefs fails here, before any key is read.
            Intrinsics.checkNotNullParameter(prefs, "prefs");
            // Each key's fallback matches the mask-constructor default. Interval and hours are
            // read raw, without range checks.
            return new HeartbeatConfig(prefs.getBoolean("heartbeat_enabled", true), prefs.getInt("heartbeat_interval_minutes", 30), prefs.getInt("heartbeat_jitter_percent", 0), prefs.getBoolean("heartbeat_isolated_session", true), prefs.getInt("heartbeat_ack_max_chars", 300), prefs.getInt("heartbeat_timeout_seconds", 45), prefs.getBoolean("heartbeat_suppress_tool_errors", true), prefs.getInt("heartbeat_active_hours_start", 8), prefs.getInt("heartbeat_active_hours_end", 22), prefs.getLong("heartbeat_min_spacing_ms", 30000L), prefs.getLong("heartbeat_flood_window_ms", 60000L), prefs.getInt("heartbeat_flood_threshold", 5), prefs.getBoolean("heartbeat_skip_when_busy", true));
        }

        public static void save(SharedPreferences prefs, HeartbeatConfig config) {
            Intrinsics.checkNotNullParameter(prefs, "prefs");
            Intrinsics.checkNotNullParameter(config, "config");
            // Writes every field under the same key that load reads, so renaming a key in only one
            // of the two places loses that setting on reload. apply updates memory at once and
            // writes to disk asynchronously.
            prefs.edit().putBoolean("heartbeat_enabled", config.isEnabled()).putInt("heartbeat_interval_minutes", config.getIntervalMinutes()).putInt("heartbeat_jitter_percent", config.getJitterPercent()).putBoolean("heartbeat_isolated_session", config.isIsolatedSession()).putInt("heartbeat_ack_max_chars", config.getAckMaxChars()).putInt("heartbeat_timeout_seconds", config.getTimeoutSeconds()).putBoolean("heartbeat_suppress_tool_errors", config.isSuppressToolErrors()).putInt("heartbeat_active_hours_start", config.getActiveHoursStart()).putInt("heartbeat_active_hours_end", config.getActiveHoursEnd()).putLong("heartbeat_min_spacing_ms", config.getMinSpacingMs()).putLong("heartbeat_flood_window_ms", config.getFloodWindowMs()).putInt("heartbeat_flood_threshold", config.getFloodThreshold()).putBoolean("heartbeat_skip_when_busy", config.isSkipWhenBusy()).apply();
        }

        public Companion() {
        }
    }
}
