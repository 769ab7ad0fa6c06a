/*
 * Holds one token usage record for a session and model, with a timestamp, that can be written to
 * and read back from a one-line JSON object. toJson builds the text by hand and escapes the two
 * string fields. The static factory's fromJson parses that text with org.json and returns null
 * instead of throwing when the text is malformed or a required key is missing. reasoningTokens is
 * the only optional key when reading and defaults to 0, so records written without it still load.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class TokenUsage {
    private final LocalDateTime timestamp;
    private final String sessionId;
    private final int input;
    private final int output;
    private final int cacheRead;
    private final int cacheWrite;
    private final int reasoningTokens;
    /**
     * total is stored as given and is not checked against the other counts.
     */
    private final int total;
    private final String model;
    public static final int $stable;
    /**
     * Shared factory instance, created once in the static initializer.
     */
    public static final TokenUsageFactory Companion;

    /**
     * timestamp, sessionId and model must be non-null; the counts are not range-checked, so
     * negative values are accepted.
     */
    public TokenUsage(LocalDateTime timestamp, String sessionId, int input, int output, int cacheRead, int cacheWrite, int reasoningTokens, int total, String model) {
        Intrinsics.checkNotNullParameter(timestamp, "timestamp");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(model, "model");

        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.input = input;
        this.output = output;
        this.cacheRead = cacheRead;
        this.cacheWrite = cacheWrite;
        this.reasoningTokens = reasoningTokens;
        this.total = total;
        this.model = model;
    }

    public final int getCacheRead() {
        return this.cacheRead;
    }

    public final int getCacheWrite() {
        return this.cacheWrite;
    }

    public final int getInput() {
        return this.input;
    }

    public final int getOutput() {
        return this.output;
    }

    public final int getReasoningTokens() {
        return this.reasoningTokens;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TokenUsage)) {
            return false;
        }
        TokenUsage tokenUsage = (TokenUsage) other;
        return Intrinsics.areEqual(this.timestamp, tokenUsage.timestamp) && Intrinsics.areEqual(this.sessionId, tokenUsage.sessionId) && this.input == tokenUsage.input && this.output == tokenUsage.output && this.cacheRead == tokenUsage.cacheRead && this.cacheWrite == tokenUsage.cacheWrite && this.reasoningTokens == tokenUsage.reasoningTokens && this.total == tokenUsage.total && Intrinsics.areEqual(this.model, tokenUsage.model);
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final LocalDateTime getTimestamp() {
        return this.timestamp;
    }

    public final int getTotal() {
        return this.total;
    }

    public int hashCode() {
        // Folds all nine fields with multiplier 31 in declaration order; the object fields need no
        // null guard because the constructor rejects null.
        return (((((((this.timestamp.hashCode() * 31 + this.sessionId.hashCode()) * 31 + Integer.hashCode(this.input)) * 31 + Integer.hashCode(this.output)) * 31 + Integer.hashCode(this.cacheRead)) * 31 + Integer.hashCode(this.cacheWrite)) * 31 + Integer.hashCode(this.reasoningTokens)) * 31 + Integer.hashCode(this.total)) * 31 + this.model.hashCode();
    }

    public final String toJson() {
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
        // Numbers are written unquoted and the timestamp as an ISO local date-time without zone,
        // the same format fromJson parses, so the output reads back with the same values.
        return "{\"timestamp\":\"" + this.timestamp.format(dateTimeFormatter) + "\",\"sessionId\":\"" + escapeJson(this.sessionId) + "\",\"input\":" + this.input + ",\"output\":" + this.output + ",\"cacheRead\":" + this.cacheRead + ",\"cacheWrite\":" + this.cacheWrite + ",\"reasoningTokens\":" + this.reasoningTokens + ",\"total\":" + this.total + ",\"model\":\"" + escapeJson(this.model) + "\"}";
    }

    // Escapes quotes, backslashes and control characters so the value stays a valid JSON string
    private static String escapeJson(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char ch = value.charAt(index);
            if (ch == '"' || ch == '\\') {
                builder.append('\\').append(ch);
            } else if (ch < 0x20) {
                builder.append("\\u00").append(ch < 0x10 ? "0" : "").append(Integer.toHexString(ch));
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public String toString() {
        return "TokenUsageRecord(timestamp=" + this.timestamp + ", sessionId=" + this.sessionId + ", input=" + this.input + ", output=" + this.output + ", cacheRead=" + this.cacheRead + ", cacheWrite=" + this.cacheWrite + ", reasoningTokens=" + this.reasoningTokens + ", total=" + this.total + ", model=" + this.model + ")";
    }

    public static final class TokenUsageFactory {
        public TokenUsageFactory() {
        }

        /**
         * The marker argument is ignored; the static initializer uses this constructor.
         */
        public TokenUsageFactory(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Any exception, such as a JSONException for a missing key or a DateTimeParseException for
         * a bad timestamp, is caught and turned into null, so callers must check the result.
         */
        public final TokenUsage fromJson(String json) {
            Intrinsics.checkNotNullParameter(json, "json");
            try {
                JSONObject jsonObject = new JSONObject(json);
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
                LocalDateTime localDateTime = LocalDateTime.parse(jsonObject.getString("timestamp"), dateTimeFormatter);
                Intrinsics.checkNotNullExpressionValue(localDateTime, "parse(...)");
                String sessionId = jsonObject.getString("sessionId");
                Intrinsics.checkNotNullExpressionValue(sessionId, "getString(...)");
                int input = jsonObject.getInt("input");
                int output = jsonObject.getInt("output");
                int cacheRead = jsonObject.getInt("cacheRead");
                int cacheWrite = jsonObject.getInt("cacheWrite");
                // optInt returns 0 when the key is absent instead of throwing as getInt does.
                int reasoningTokens = jsonObject.optInt("reasoningTokens", 0);
                int total = jsonObject.getInt("total");
                String model = jsonObject.getString("model");
                Intrinsics.checkNotNullExpressionValue(model, "getString(...)");
                return new TokenUsage(localDateTime, sessionId, input, output, cacheRead, cacheWrite, reasoningTokens, total, model);
            }
            catch (Exception exception) {
                return null;
            }
        }
    }

    static {
        $stable = 8;
        // Runs once when the class loads, so Companion is ready before the first fromJson call.
        Companion = new TokenUsageFactory(null);
    }
}
