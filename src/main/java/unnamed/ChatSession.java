/*
 * Keeps one conversation: the ordered message history, an optional compacted view of it, custom
 * records, and token and timing counters. The append helpers each build a message of one role and
 * pass it to appendMessage, which links it to the previous message, refreshes the timestamps,
 * extends any compacted view and runs the persistence callback. persistedMessageCount tracks how
 * many leading messages are saved; getUnpersistedMessages reads it, and markAllPersisted,
 * resetPersistedCount and replaceMessages set it. loadFromJsonl adds messages parsed from JSON
 * lines, skipping session headers and unknown entry types.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天会话 - 包含完整消息历史
 */
public final class ChatSession {
    public static final int $stable = 8;
    private final String id;
    /**
     * The full history in insertion order; public getters hand out copies, so changes go through
     * the append and replace methods.
     */
    private final java.util.List<SessionMessage> messages;
    /**
     * Records added by addCustomRecord; each converts to a custom JSON entry through toEntry.
     */
    private final List<CustomRecord> customRecords;
    private final LocalDateTime createdAt;
    private long updatedAt;
    private String title;
    private int outputTokens;
    private String lastFlushHash;
    private int tokensAfterCompaction;
    private int cacheReadTokens;
    private int contextTokens;
    private int totalTokens;
    /**
     * How many leading entries of messages are already saved; getUnpersistedMessages skips exactly
     * this many.
     */
    private int persistedMessageCount;
    private int lastOverflowAttemptedTokens;
    private long sessionStartedAt;
    private int compactionCount;
    /**
     * Null when no compaction is active; otherwise getEffectiveMessages returns this list and
     * appendMessage keeps appending to it, while replaceMessages sets it back to null.
     */
    private java.util.List<SessionMessage> compactedMessages;
    private int tokensBeforeCompaction;
    /**
     * Called with every message stored by appendMessage; while it is set, each append also counts
     * as persisted.
     */
    private kotlin.jvm.functions.Function1<SessionMessage, kotlin.Unit> onMessagePersisted;
    private String parentSession;
    private int memoryFlushCompactionCount;
    private long lastInteractionAt;
    private int inputTokens;
    private int cacheWriteTokens;

    /**
     * Each set mask bit swaps its argument for a default: bit 1 a random UUID string as id, bit 2
     * the current time, bit 4 a null title; e.g. mask 5 keeps only the given createdAt.
     */
    public ChatSession(String id, LocalDateTime createdAt, String title,
                       int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? UUID.randomUUID().toString() : id,
                (mask & 2) != 0 ? LocalDateTime.now() : createdAt,
                (mask & 4) != 0 ? null : title);
    }

    /**
     * Starts with an empty history and no records, stamps the start, interaction and update times
     * from the current clock, and sets contextTokens to 80000.
     */
    public ChatSession(String id, LocalDateTime createdAt, String title) {
        this.id = id;
        this.createdAt = createdAt;
        this.title = title;
        this.messages = new ArrayList<>();
        this.sessionStartedAt = System.currentTimeMillis();
        this.lastInteractionAt = System.currentTimeMillis();
        this.updatedAt = System.currentTimeMillis();
        this.contextTokens = 80000;
        this.customRecords = new ArrayList<CustomRecord>();
    }

    /**
     * Serializes one message as its JSON text; a JSONException is rethrown unchecked as
     * IllegalStateException so the method can serve as the transcript lambda.
     */
    public static final CharSequence toText(SessionMessage it) {
        try {
            String s = it.toJson().toString();
            return s;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public final String getParentSession() {
        return this.parentSession;
    }

    public final long getSessionStartedAt() {
        return this.sessionStartedAt;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getTokensAfterCompaction() {
        return this.tokensAfterCompaction;
    }

    public final int getTokensBeforeCompaction() {
        return this.tokensBeforeCompaction;
    }

    public final int getTotalTokens() {
        return this.totalTokens;
    }

    /**
     * Returns the messages after the first persistedMessageCount; e.g. with 5 messages and a count
     * of 3 it returns the last 2, and a count at or past the size yields an empty list.
     */
    public final java.util.List<SessionMessage> getUnpersistedMessages() {
        return this.persistedMessageCount >= this.messages.size()
                ? kotlin.collections.CollectionsKt.emptyList()
                : kotlin.collections.CollectionsKt.drop(this.messages, this.persistedMessageCount);
    }

    public final long getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Marks the whole current history as saved, so getUnpersistedMessages is empty until the next
     * append.
     */
    public final void markAllPersisted() {
        this.persistedMessageCount = this.messages.size();
    }

    public final void resetPersistedCount() {
        this.persistedMessageCount = 0;
    }

    public final void setCacheReadTokens(int value) {
        this.cacheReadTokens = value;
    }

    public final void setCacheWriteTokens(int value) {
        this.cacheWriteTokens = value;
    }

    public final List<SessionMessage> getCompactedMessages() {
        return this.compactedMessages;
    }

    public final void setCompactedMessages(List<SessionMessage> messages) {
        this.compactedMessages = messages;
    }

    public final void setCompactionCount(int value) {
        this.compactionCount = value;
    }

    public final void setContextTokens(int value) {
        this.contextTokens = value;
    }

    public final void setInputTokens(int value) {
        this.inputTokens = value;
    }

    public final void setLastFlushHash(String value) {
        this.lastFlushHash = value;
    }

    public final void setLastInteractionAt(long value) {
        this.lastInteractionAt = value;
    }

    public final void setLastOverflowAttemptedTokens(int value) {
        this.lastOverflowAttemptedTokens = value;
    }

    public final void setMemoryFlushCompactionCount(int value) {
        this.memoryFlushCompactionCount = value;
    }

    /**
     * Swaps in a new history, drops the compacted view and zeroes the persisted count, so every
     * new message comes back from getUnpersistedMessages; the elements are copied into the own
     * list, not the argument list kept.
     */
    public final void replaceMessages(java.util.List<SessionMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        this.compactedMessages = null;
        this.resetPersistedCount();
    }

    public final kotlin.jvm.functions.Function1<SessionMessage, kotlin.Unit> getOnMessagePersisted() {
        return this.onMessagePersisted;
    }

    public final void setOnMessagePersisted(kotlin.jvm.functions.Function1<SessionMessage, kotlin.Unit> callback) {
        this.onMessagePersisted = callback;
    }

    public final void setOutputTokens(int value) {
        this.outputTokens = value;
    }

    public final void setParentSession(String value) {
        this.parentSession = value;
    }

    public final void setSessionStartedAt(long value) {
        this.sessionStartedAt = value;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final void setTokensAfterCompaction(int value) {
        this.tokensAfterCompaction = value;
    }

    /**
     * Builds an assistant message and routes it through appendMessage; the returned object is the
     * one built here, so it lacks the parent id the stored copy may carry.
     */
    public final SessionMessage appendAssistantMessage(String content) {
        SessionMessage message = new SessionMessage(
                null, MessageRole.ASSISTANT, content,
                null, null, null, null, null, null, null,
                null, null, null, null, null, null, null,
                null, false, 524281, null
        );
        appendMessage(message);
        return message;
    }

    public final void setTokensBeforeCompaction(int value) {
        this.tokensBeforeCompaction = value;
    }

    /**
     * Like appendAssistantMessage, but the message also carries the tool call list.
     */
    public final SessionMessage appendAssistantMessageWithToolCalls(String content, java.util.List toolCalls) {
        SessionMessage message = new SessionMessage(
                null, MessageRole.ASSISTANT, content,
                null, null, null, null, toolCalls,
                null, null, null, null, null, null,
                null, null, null, null, false, 524153, null
        );
        appendMessage(message);
        return message;
    }

    public final void setTotalTokens(int value) {
        this.totalTokens = value;
    }

    /**
     * Stores the type and map as given; the map is not copied, so later changes to it show up in
     * the record.
     */
    public final void addCustomRecord(String type, Map data) {
        this.customRecords.add(new CustomRecord(type, data));
    }

    public final void setUpdatedAt(long value) {
        this.updatedAt = value;
    }

    /**
     * Adds a message at the end of the history and updates what depends on it, in this order:
     * parent link, timestamps, compacted view, callback, persisted count.
     */
    public final void appendMessage(SessionMessage message) {
        SessionMessage resolved = message;
        // 没有父消息时，挂到上一条消息之后
        if (message.getParentId() == null) {
            // lastOrNull gives null on an empty history, so the first message keeps a null parent.
            SessionMessage last = (SessionMessage) kotlin.collections.CollectionsKt.lastOrNull(this.messages);
            String lastId = last != null ? last.getId() : null;
            if (lastId != null) {
                // What gets stored and passed to the callback is this copy, not the argument.
                resolved = SessionMessage.copy$default(message,
                        null, null, null, null, null, null, null, null,
                        null, null, null, null, lastId, null, null, null, null, null, false, 520191,
                        null);
            }
        }

        this.messages.add(resolved);
        // One clock reading feeds both fields so they stay equal after an append.
        long now = System.currentTimeMillis();
        this.lastInteractionAt = now;
        this.updatedAt = now;

        List<SessionMessage> currentCompacted = this.compactedMessages;
        // plus builds a new list, so an active compacted view grows with each new message while an
        // uncompacted session stays null here.
        if (currentCompacted != null) {
            this.compactedMessages = kotlin.collections.CollectionsKt.plus(currentCompacted, resolved);
        }

        kotlin.jvm.functions.Function1 callback = this.onMessagePersisted;
        if (callback != null) {
            callback.invoke(resolved);
        }
        // The count moves only when a callback exists, so without one the message stays in
        // getUnpersistedMessages until markAllPersisted.
        if (this.onMessagePersisted != null) {
            this.persistedMessageCount++;
        }
    }

    /**
     * One JSON line per message joined by newlines; limit -1 means no truncation, so the "..."
     * marker never appears.
     */
    public final String getTranscript() {
        return kotlin.collections.CollectionsKt.joinToString(this.messages, "\n", "", "", -1, "...", message -> toText((SessionMessage) message));
    }

    public final SessionMessage appendSystemMessage(String content) {
        SessionMessage message = new SessionMessage(
                null, MessageRole.SYSTEM, content,
                null, null, null, null, null, null, null,
                null, null, null, null, null, null, null,
                null, false, 524281, null
        );
        appendMessage(message);
        return message;
    }

    /**
     * Tool results carry empty content; the call id, tool name and result text travel in their own
     * fields.
     */
    public final SessionMessage appendToolResult(String toolCallId, String toolName, String result) {
        SessionMessage message = new SessionMessage(
                null, MessageRole.TOOL, "",
                null, null, null, null, null,
                toolCallId, toolName, null, result, null,
                null, null, null, null, null, false, 521465, null
        );
        appendMessage(message);
        return message;
    }

    /**
     * Builds a user message carrying the image path, file path and file metadata lists exactly as
     * given.
     */
    public final SessionMessage appendUserMessage(String content,
                                                   java.util.List imagePaths,
                                                   java.util.List filePaths,
                                                   java.util.List fileMetas) {
        SessionMessage message = new SessionMessage(
                null, MessageRole.USER, content,
                null, imagePaths, filePaths, fileMetas, null,
                null, null, null, null, null, null,
                null, null, null, null, false, 524169, null
        );
        appendMessage(message);
        return message;
    }

    public final void clearCustomRecords() {
        this.customRecords.clear();
    }

    /**
     * Parses one JSON object per non-blank line and appends the results to the existing history
     * without clearing it first.
     */
    public final void loadFromJsonl(String jsonl) {
        // lines splits on \n, \r\n and \r alike.
        Iterable split = kotlin.text.StringsKt.lines(jsonl);

        java.util.List lines = new ArrayList();
        for (Object element : split) {
            // keep non-blank
            if (!kotlin.text.StringsKt.isBlank((String) element)) {
                lines.add(element);
            }
        }

        for (Object item : lines) {
            String line = (String) item;
            try {
                JSONObject entry = new JSONObject(line);

                // 跳过 session header（type="session"）
                if (entry.has("type") && "session".equals(entry.get("type"))) continue;

                // 只处理已知的条目类型，未知类型跳过。
                final java.util.Set<String> KNOWN_MESSAGE_LIKE_TYPES = new java.util.HashSet<>(java.util.Arrays.asList(
                        "message", "thinking_level_change", "model_change", "compaction",
                        "branch_summary", "custom", "custom_message", "label", "session_info"));
                String entryType = entry.optString("type");
                // An entry with no type yields an empty string and is not rejected here, so it
                // still reaches fromJson.
                if (!entryType.isEmpty() && !KNOWN_MESSAGE_LIKE_TYPES.contains(entryType)) {
                    Log.w("Session", "fromJsonl: skip unknown entry type=" + entryType);
                    continue;
                }
                SessionMessage msg = SessionMessage.Companion.fromJson(entry);
                // Added directly, bypassing appendMessage, so no parent link, timestamp, compacted
                // view, callback or persisted count changes.
                this.messages.add(msg);
            } catch (Exception e) {
                // Any failure on a line, malformed JSON or a fromJson error, is logged and only
                // that line is lost; later lines still load.
                Log.w("Session", "Failed to parse message: " + e.getMessage());
            }
        }
    }

    // Getters

    public final int getCacheReadTokens() {
        return cacheReadTokens;
    }

    public final int getCacheWriteTokens() {
        return cacheWriteTokens;
    }

    public final int getCompactionCount() {
        return compactionCount;
    }

    /**
     * Gives the stored compacted list as is when one exists, otherwise a copy of the full history.
     */
    public final java.util.List<SessionMessage> getEffectiveMessages() {
        List<SessionMessage> currentCompacted = this.compactedMessages;
        return currentCompacted == null ? kotlin.collections.CollectionsKt.toList(this.messages) : currentCompacted;
    }

    public final int getContextTokens() {
        return contextTokens;
    }

    public final LocalDateTime getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns a snapshot copy, so records can only be added through addCustomRecord.
     */
    public final List<CustomRecord> getCustomRecords() {
        return kotlin.collections.CollectionsKt.toList(customRecords);
    }

    public final String getId() {
        return id;
    }

    public final int getInputTokens() {
        return inputTokens;
    }

    public final String getLastFlushHash() {
        return lastFlushHash;
    }

    public final long getLastInteractionAt() {
        return lastInteractionAt;
    }

    public final int getLastOverflowAttemptedTokens() {
        return lastOverflowAttemptedTokens;
    }

    public final int getMemoryFlushCompactionCount() {
        return memoryFlushCompactionCount;
    }

    public final int getMessageCount() {
        return messages.size();
    }

    public final java.util.List<SessionMessage> getMessages() {
        return kotlin.collections.CollectionsKt.toList(messages);
    }

    public final int getOutputTokens() {
        return outputTokens;
    }

    /**
     * One custom record: a type name plus a key-value map, turned into a custom JSON entry by
     * toEntry.
     */
    public static final class CustomRecord {
        public final String customType;
        public final Map data;

        public CustomRecord(String customType, Map data) {
            this.customType = customType;
            this.data = data;
        }

        /**
         * Writes type and customType first, then each data pair as a top-level field, so a data
         * key named type or customType overwrites them; keys and values are cast to String, and
         * any other type throws ClassCastException.
         */
        public final JSONObject toEntry() throws org.json.JSONException {
            JSONObject entry = new JSONObject();
            entry.put("type", "custom");
            entry.put("customType", customType);
            for (Map.Entry kv : ((Iterable<Map.Entry>) this.data.entrySet())) {
                entry.put((String) kv.getKey(), (String) kv.getValue());
            }
            return entry;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof CustomRecord)) return false;
            CustomRecord that = (CustomRecord) other;
            // Intrinsics.areEqual compares null-safely, so two null fields count as equal.
            if (!Intrinsics.areEqual(this.customType, that.customType)) return false;
            if (!Intrinsics.areEqual(this.data, that.data)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal records hash alike.
            return this.customType.hashCode() * 31 + this.data.hashCode();
        }

        @Override
        public String toString() {
            return "CustomRecord(customType=" + customType + ", data=" + data + ")";
        }
    }
}
