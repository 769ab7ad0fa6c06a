/*
 * Immutable tally of seven int counters with display helpers. plus adds two tallies field by field
 * into a new instance. formatCount shortens large numbers with k and m suffixes for the format
 * methods, and cacheHitRate compares cache reads with input plus cache reads. The mask constructor
 * sets each omitted counter to 0, so setting every bit gives an empty tally to start a sum from.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class TokenUsageStats {
    public static final int $stable = 0;
    private final int cacheRead;
    private final int cacheWrite;
    private final int input;
    private final int output;
    private final int reasoningTokens;
    private final int recordCount;
    private final int total;

    public TokenUsageStats(int input, int output, int cacheRead, int cacheWrite, int reasoningTokens, int total, int recordCount) {
        this.input = input;
        this.output = output;
        this.cacheRead = cacheRead;
        this.cacheWrite = cacheWrite;
        this.reasoningTokens = reasoningTokens;
        this.total = total;
        this.recordCount = recordCount;
    }

    /**
     * Bit values 1 through 64 stand for the seven parameters in order, input first and recordCount
     * last. A set bit replaces that argument with 0, so mask 127 gives all zeros and mask 96 keeps
     * only the first five.
     */
    public TokenUsageStats(int input, int output, int cacheRead, int cacheWrite, int reasoningTokens, int total, int recordCount, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : input, (mask & 2) != 0 ? 0 : output, (mask & 4) != 0 ? 0 : cacheRead, (mask & 8) != 0 ? 0 : cacheWrite, (mask & 16) != 0 ? 0 : reasoningTokens, (mask & 32) != 0 ? 0 : total, (mask & 64) != 0 ? 0 : recordCount);
    }

    /**
     * Examples: 999 prints as 999, 1500 as 1.5k and 2500000 as 2.5m. 999999 gives 1000.0k, because
     * rounding to one decimal carries up, and negatives fall through to plain digits.
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public final String formatCount(int count) {
        String formatted;
        if (count >= 1000000) {
            formatted = String.format("%.1fm", Arrays.copyOf(new Object[]{Float.valueOf(count / 1000000.0f)}, 1));
            Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        } else if (count >= 1000) {
            formatted = String.format("%.1fk", Arrays.copyOf(new Object[]{Float.valueOf(count / 1000.0f)}, 1));
            Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        } else {
            formatted = String.valueOf(count);
        }
        return formatted;
    }

    public final float cacheHitRate() {
        int i = this.input + this.cacheRead;
        // Example: input 300 and cacheRead 100 give 100 / 400 = 0.25. A sum of 0 or less returns 0
        // instead of dividing.
        return i > 0 ? (float) this.cacheRead / i : 0.0f;
    }

    public final int cacheHitPercent() {
        // The cast truncates instead of rounding, so a rate of 0.999 gives 99 rather than 100.
        return (int) (cacheHitRate() * 100);
    }

    public final int getCacheRead() {
        return this.cacheRead;
    }

    public final int getCacheWrite() {
        return this.cacheWrite;
    }

    public final String formatCacheRead() {
        return formatCount(this.cacheRead);
    }

    public final String formatCacheWrite() {
        return formatCount(this.cacheWrite);
    }

    public final String formatInput() {
        return formatCount(this.input);
    }

    public final String formatOutput() {
        return formatCount(this.output);
    }

    public final String formatTotal() {
        return formatCount(this.total);
    }

    public final int getReasoningTokens() {
        return this.reasoningTokens;
    }

    public final int getRecordCount() {
        return this.recordCount;
    }

    public final int getTotal() {
        return this.total;
    }

    /**
     * A null other throws. Each sum is plain int addition, which wraps silently past
     * Integer.MAX_VALUE.
     */
    public final TokenUsageStats plus(TokenUsageStats other) {
        Intrinsics.checkNotNullParameter(other, "other");
        return new TokenUsageStats(
                this.input + other.input,
                this.output + other.output,
                this.cacheRead + other.cacheRead,
                this.cacheWrite + other.cacheWrite,
                this.reasoningTokens + other.reasoningTokens,
                this.total + other.total,
                this.recordCount + other.recordCount);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TokenUsageStats)) {
            return false;
        }
        TokenUsageStats stats = (TokenUsageStats) obj;
        return this.input == stats.input
                && this.output == stats.output
                && this.cacheRead == stats.cacheRead
                && this.cacheWrite == stats.cacheWrite
                && this.reasoningTokens == stats.reasoningTokens
                && this.total == stats.total
                && this.recordCount == stats.recordCount;
    }

    @Override
    public int hashCode() {
        // Folds all seven fields in constructor order with multiplier 31, matching the fields
        // equals compares, so equal tallies hash the same.
        return (((((Integer.hashCode(this.input) * 31 + Integer.hashCode(this.output)) * 31
                + Integer.hashCode(this.cacheRead)) * 31 + Integer.hashCode(this.cacheWrite)) * 31
                + Integer.hashCode(this.reasoningTokens)) * 31 + Integer.hashCode(this.total)) * 31
                + Integer.hashCode(this.recordCount);
    }

    @Override
    public String toString() {
        return "TokenUsageStats(input=" + this.input + ", output=" + this.output + ", cacheRead=" + this.cacheRead
                + ", cacheWrite=" + this.cacheWrite + ", reasoningTokens=" + this.reasoningTokens + ", total="
                + this.total + ", recordCount=" + this.recordCount + ")";
    }
}
