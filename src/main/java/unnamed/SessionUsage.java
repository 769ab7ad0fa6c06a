/*
 * Immutable snapshot of token accounting for a session: running totals of input, output, cache
 * reads and writes and all tokens, plus the current context size against its limit, a compaction
 * count and the most recent TokenUsage. Changes go through copy, which builds a new instance. The
 * derived getters compute display values such as a cache hit ratio, a context percentage and
 * compact token strings. equals and hashCode together cover all nine fields, giving value
 * semantics.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class SessionUsage {
    public static final int $stable = 0;
    private final int compactionCount;
    private final int contextLimit;
    private final int contextTokens;
    private final TokenUsage lastUsage;
    private final int totalCacheRead;
    private final int totalCacheWrite;
    private final int totalInput;
    private final int totalOutput;
    private final int totalTokens;

    public SessionUsage(int totalInput, int totalOutput, int totalCacheRead, int totalCacheWrite, int totalTokens, int contextTokens, int contextLimit, int compactionCount, TokenUsage lastUsage) {
        this.totalInput = totalInput;
        this.totalOutput = totalOutput;
        this.totalCacheRead = totalCacheRead;
        this.totalCacheWrite = totalCacheWrite;
        this.totalTokens = totalTokens;
        this.contextTokens = contextTokens;
        this.contextLimit = contextLimit;
        this.compactionCount = compactionCount;
        this.lastUsage = lastUsage;
    }

    /**
     * Default-argument constructor: each set bit of mask replaces the matching argument with its
     * default. The defaults are 0 for the counters, 128000 for contextLimit and null for
     * lastUsage; for example, mask 64 keeps every argument but sets the limit to 128000.
     */
    public SessionUsage(int totalInput, int totalOutput, int totalCacheRead, int totalCacheWrite, int totalTokens, int contextTokens, int contextLimit, int compactionCount, TokenUsage lastUsage, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : totalInput, (mask & 2) != 0 ? 0 : totalOutput, (mask & 4) != 0 ? 0 : totalCacheRead, (mask & 8) != 0 ? 0 : totalCacheWrite, (mask & 16) != 0 ? 0 : totalTokens, (mask & 32) != 0 ? 0 : contextTokens, (mask & 64) != 0 ? 128000 : contextLimit, (mask & 128) == 0 ? compactionCount : 0, (mask & 256) != 0 ? null : lastUsage);
    }

    /**
     * Each set bit in mask marks an argument left unspecified, and that argument takes the current
     * instance's value; mask 511, with all nine bits set, yields an equal copy, while mask 510
     * replaces only totalInput.
     */
    public static SessionUsage copy$default(SessionUsage sessionUsage, int totalInput, int totalOutput, int totalCacheRead, int totalCacheWrite, int totalTokens, int contextTokens, int contextLimit, int compactionCount, TokenUsage lastUsage, int mask, Object obj) {
        return sessionUsage.copy((mask & 1) != 0 ? sessionUsage.totalInput : totalInput, (mask & 2) != 0 ? sessionUsage.totalOutput : totalOutput, (mask & 4) != 0 ? sessionUsage.totalCacheRead : totalCacheRead, (mask & 8) != 0 ? sessionUsage.totalCacheWrite : totalCacheWrite, (mask & 16) != 0 ? sessionUsage.totalTokens : totalTokens, (mask & 32) != 0 ? sessionUsage.contextTokens : contextTokens, (mask & 64) != 0 ? sessionUsage.contextLimit : contextLimit, (mask & 128) != 0 ? sessionUsage.compactionCount : compactionCount, (mask & 256) != 0 ? sessionUsage.lastUsage : lastUsage);
    }

    /**
     * Shortens a count for display. Counts of at least one million get one decimal and m, counts
     * of at least one thousand get one decimal and k, and anything smaller, including negatives,
     * prints as is. So 1500000 gives 1.5m, 2345 gives 2.3k, and 999999 gives 1000.0k because
     * 999.999 rounds up.
     */
    public final String formatTokens(int tokens) {
        if (tokens >= 1000000) {
            // String.format uses the default locale, so the decimal separator may be a comma.
            String str = String.format("%.1fm", Arrays.copyOf(new Object[]{Float.valueOf(tokens / 1000000.0f)}, 1));
            Intrinsics.checkNotNullExpressionValue(str, "format(...)");
            return str;
        } else if (tokens >= 1000) {
            String str2 = String.format("%.1fk", Arrays.copyOf(new Object[]{Float.valueOf(tokens / 1000.0f)}, 1));
            Intrinsics.checkNotNullExpressionValue(str2, "format(...)");
            return str2;
        } else {
            return String.valueOf(tokens);
        }
    }

    /**
     * Returns a new instance and never changes the receiver.
     */
    public final SessionUsage copy(int totalInput, int totalOutput, int totalCacheRead, int totalCacheWrite, int totalTokens, int contextTokens, int contextLimit, int compactionCount, TokenUsage lastUsage) {
        return new SessionUsage(totalInput, totalOutput, totalCacheRead, totalCacheWrite, totalTokens, contextTokens, contextLimit, compactionCount, lastUsage);
    }

    /**
     * Share of input served from cache: cache reads divided by input plus cache reads, so 300
     * input and 100 cached give 0.25. A sum of zero or less returns 0 instead of dividing.
     */
    public final float getCacheHitRatio() {
        int totalInput = this.totalInput;
        int totalCacheRead = this.totalCacheRead;
        int total = totalInput + totalCacheRead;
        if (total > 0) {
            return (float) totalCacheRead / total;
        }
        return 0.0f;
    }

    public final int getCompactionCount() {
        return this.compactionCount;
    }

    public final String getContextLimitFormatted() {
        return formatTokens(this.contextLimit);
    }

    public final int getContextTokens() {
        return this.contextTokens;
    }

    /**
     * Context fill as a whole percentage, truncated toward zero: 96000 of 128000 gives 75, and
     * 1000 of 128000 gives 0 because 0.78 truncates. A limit of 0 or less returns 0, and tokens
     * above the limit give more than 100.
     */
    public final int getContextUsagePercent() {
        int contextLimit = this.contextLimit;
        if (contextLimit > 0) {
            return (int) ((float) this.contextTokens / contextLimit * 100);
        }
        return 0;
    }

    public final int getTotalCacheRead() {
        return this.totalCacheRead;
    }

    public final int getTotalCacheWrite() {
        return this.totalCacheWrite;
    }

    public final int getTotalInput() {
        return this.totalInput;
    }

    public final int getTotalOutput() {
        return this.totalOutput;
    }

    public final int getTotalTokens() {
        return this.totalTokens;
    }

    /**
     * Compares all nine fields in order, the last through Intrinsics.areEqual so that two null
     * lastUsage values match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionUsage)) {
            return false;
        }
        SessionUsage other = (SessionUsage) obj;
        if (this.totalInput != other.totalInput) {
            return false;
        }
        if (this.totalOutput != other.totalOutput) {
            return false;
        }
        if (this.totalCacheRead != other.totalCacheRead) {
            return false;
        }
        if (this.totalCacheWrite != other.totalCacheWrite) {
            return false;
        }
        if (this.totalTokens != other.totalTokens) {
            return false;
        }
        if (this.contextTokens != other.contextTokens) {
            return false;
        }
        if (this.contextLimit != other.contextLimit) {
            return false;
        }
        if (this.compactionCount != other.compactionCount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastUsage, other.lastUsage)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the eight int fields with multiplier 31, then adds lastUsage's hash, or 0 when it is
     * null, covering the same fields equals checks.
     */
    @Override
    public int hashCode() {
        int iHashCode = ((((((((((((((Integer.hashCode(this.totalInput) * 31) + Integer.hashCode(this.totalOutput)) * 31) + Integer.hashCode(this.totalCacheRead)) * 31) + Integer.hashCode(this.totalCacheWrite)) * 31) + Integer.hashCode(this.totalTokens)) * 31) + Integer.hashCode(this.contextTokens)) * 31) + Integer.hashCode(this.contextLimit)) * 31) + Integer.hashCode(this.compactionCount)) * 31;
        TokenUsage lastUsage = this.lastUsage;
        return iHashCode + (lastUsage == null ? 0 : lastUsage.hashCode());
    }

    @Override
    public String toString() {
        return "SessionUsage(totalInput=" + this.totalInput + ", totalOutput=" + this.totalOutput + ", totalCacheRead=" + this.totalCacheRead + ", totalCacheWrite=" + this.totalCacheWrite + ", totalTokens=" + this.totalTokens + ", contextTokens=" + this.contextTokens + ", contextLimit=" + this.contextLimit + ", compactionCount=" + this.compactionCount + ", lastUsage=" + this.lastUsage + ")";
    }
}
