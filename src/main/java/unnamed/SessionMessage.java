/*
 * Holds one session entry as an immutable value: the id, role, content and timestamp are always
 * present, and tool-call data, attachments and several optional string and token fields may also
 * be set. Companion.fromJson builds an instance from a JSONObject, and toJson writes one back
 * using the same keys. When an optional value is absent, fromJson stores null, or an empty list
 * for the path and attachment lists, and toJson omits it. copy, copy$default and the mask-taking
 * constructor produce instances with changed or default values. equals, hashCode and toString
 * cover all nineteen fields.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SessionMessage {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    private final String content;
    /**
     * Attachment descriptors, each serialized as an object with name, size, mimeType and path.
     * This is never null and is empty when there are none.
     */
    private final List<Attachment> fileMetas;
    private final String id;
    /**
     * Serialized by enum name. fromJson uses valueOf, so an unknown or differently cased name
     * throws IllegalArgumentException.
     */
    private final MessageRole role;
    private final String toolResult;
    /**
     * toJson writes this with ISO_OFFSET_DATE_TIME, so only the offset is stored, not a region
     * zone ID.
     */
    private final ZonedDateTime timestamp;
    /**
     * Never null. An empty list is left out of the JSON, and reading it back gives an empty list.
     */
    private final List<String> imagePaths;
    private final List<String> filePaths;
    /**
     * Null when the JSON has no toolCalls array. An empty non-null list is kept distinct from null
     * and is written as an empty array.
     */
    private final List<ToolCall> toolCalls;
    private final String toolCallId;
    private final String toolName;
    /**
     * Holds the raw values returned by JSONObject.get, so nested objects and arrays stay as JSON
     * types. The LinkedHashMap keeps the order in which keys() yielded them.
     */
    private final Map<String, Object> toolArgs;
    private final String parentId;
    /**
     * Null stands for the plain "message" type: fromJson turns "message" into null, and toJson
     * writes "message" for null, so the type key is present in every output.
     */
    private final String entryType;
    private final String firstKeptEntryId;
    /**
     * Null means no count. fromJson keeps only values of zero or more.
     */
    private final Integer tokensBefore;
    private final Integer tokensAfter;
    private final String customType;
    /**
     * Written to JSON only alongside a non-null customType; when the key is missing, fromJson uses
     * true.
     */
    private final boolean customDisplay;

    /**
     * Holds fromJson. The marker-taking constructor only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The keys id, role, content and timestamp are required and read with getString, so a
         * missing one throws JSONException. Every other key is optional. A missing toolCalls array
         * gives null, while the missing path and attachment arrays give empty lists.
         */
        public final SessionMessage fromJson(final JSONObject json) throws org.json.JSONException {
            List toolCalls;
            List imagePaths;
            List filePaths;
            Intrinsics.checkNotNullParameter(json, "json");
            String id = json.getString("id");
            Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
            String roleName = json.getString("role");
            Intrinsics.checkNotNullExpressionValue(roleName, "getString(...)");
            MessageRole role = MessageRole.valueOf(roleName);
            String content = json.getString("content");
            Intrinsics.checkNotNullExpressionValue(content, "getString(...)");
            ZonedDateTime timestamp;
            ZonedDateTime parsedTimestamp;
            // First tries a string that carries an offset or zone. Any exception, including a
            // missing key, falls through to the local parse below, which throws if the string
            // still cannot be read.
            try {
                parsedTimestamp = ZonedDateTime.parse(json.getString("timestamp"));
            } catch (Exception unused) {
                parsedTimestamp = null;
            }
            if (parsedTimestamp != null) {
                timestamp = parsedTimestamp;
            } else {
                // Timestamps without an offset are read in the system time zone
                timestamp = LocalDateTime.parse(json.getString("timestamp"), DateTimeFormatter.ISO_LOCAL_DATE_TIME).atZone(ZoneId.systemDefault());
            }
            Intrinsics.checkNotNull(timestamp);
            JSONArray toolCallsJson = json.optJSONArray("toolCalls");
            if (toolCallsJson != null) {
                // Builds one ToolCall per array element in index order. An element that is not an
                // object makes getJSONObject throw.
                Iterable indices = kotlin.ranges.RangesKt.until(0, toolCallsJson.length());
                toolCalls = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator it = indices.iterator();
                while (it.hasNext()) {
                    JSONObject toolCallJson = toolCallsJson.getJSONObject(((IntIterator) it).nextInt());
                    Intrinsics.checkNotNullExpressionValue(toolCallJson, "getJSONObject(...)");
                    toolCalls.add(ToolCall.Companion.fromJson(toolCallJson));
                }
            } else {
                toolCalls = null;
            }
            // With the null fallback, a missing key gives null here and in the optString reads
            // below.
            String toolCallId = json.optString("toolCallId", (String) null);
            String toolName = json.optString("toolName", (String) null);
            Map toolArgs = null;
            // optJSONObject returns null when the key is missing or holds something other than an
            // object, leaving toolArgs null.
            JSONObject toolArgsJson = json.optJSONObject("toolArgs");
            if (toolArgsJson != null) {
                Map argsMap = new LinkedHashMap();
                Iterator<String> keys = toolArgsJson.keys();
                Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                while (keys.hasNext()) {
                    String key = keys.next();
                    argsMap.put(key, toolArgsJson.get(key));
                }
                toolArgs = argsMap;
            }
            String toolResult = json.optString("toolResult", (String) null);
            String parentId = json.optString("parentId", (String) null);
            // The JSON key "type" feeds entryType.
            String entryType = json.optString("type", (String) null);
            if (Intrinsics.areEqual(entryType, "message")) {
                entryType = null;
            }
            String firstKeptEntryId = json.optString("firstKeptEntryId", (String) null);
            // Negative token counts mean the value is absent
            Integer tokensBeforeValue = Integer.valueOf(json.optInt("tokensBefore", -1));
            // For example, a stored 0 stays 0, a missing key gives -1 and then null, and a stored
            // -5 is also treated as absent.
            Integer tokensBefore = tokensBeforeValue.intValue() >= 0 ? tokensBeforeValue : null;
            Integer tokensAfterValue = Integer.valueOf(json.optInt("tokensAfter", -1));
            Integer tokensAfter = tokensAfterValue.intValue() >= 0 ? tokensAfterValue : null;
            String customType = json.optString("customType", (String) null);
            // This default matches the one the mask constructor applies, so a message without the
            // key reads as displayed.
            boolean customDisplay = json.optBoolean("customDisplay", true);
            JSONArray imagePathsJson = json.optJSONArray("imagePaths");
            if (imagePathsJson != null) {
                // Each element is read with getString. A missing array is replaced below by an
                // empty list.
                Iterable indices2 = kotlin.ranges.RangesKt.until(0, imagePathsJson.length());
                ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(indices2, 10));
                Iterator it2 = indices2.iterator();
                while (it2.hasNext()) {
                    arrayList.add(imagePathsJson.getString(((IntIterator) it2).nextInt()));
                }
                imagePaths = arrayList;
            } else {
                imagePaths = kotlin.collections.CollectionsKt.emptyList();
            }
            JSONArray filePathsJson = json.optJSONArray("filePaths");
            if (filePathsJson != null) {
                Iterable indices3 = kotlin.ranges.RangesKt.until(0, filePathsJson.length());
                ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(indices3, 10));
                Iterator it3 = indices3.iterator();
                while (it3.hasNext()) {
                    arrayList2.add(filePathsJson.getString(((IntIterator) it3).nextInt()));
                }
                filePaths = arrayList2;
            } else {
                filePaths = kotlin.collections.CollectionsKt.emptyList();
            }
            List fileMetas;
            JSONArray fileMetasJson = json.optJSONArray("fileMetas");
            if (fileMetasJson != null) {
                // All four attachment keys are required, so any missing one throws JSONException
                // and aborts the whole parse.
                List arrayList3 = new ArrayList();
                int length = fileMetasJson.length();
                for (int i = 0; i < length; i++) {
                    JSONObject metaJson = fileMetasJson.getJSONObject(i);
                    String name = metaJson.getString("name");
                    Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
                    long size = metaJson.getLong("size");
                    String mimeType = metaJson.getString("mimeType");
                    Intrinsics.checkNotNullExpressionValue(mimeType, "getString(...)");
                    String path = metaJson.getString("path");
                    Intrinsics.checkNotNullExpressionValue(path, "getString(...)");
                    arrayList3.add(new Attachment(name, size, mimeType, path));
                }
                fileMetas = arrayList3;
            } else {
                fileMetas = kotlin.collections.CollectionsKt.emptyList();
            }
            // The argument order must match the constructor's parameter list exactly, since
            // several neighbours share the type String or List.
            return new SessionMessage(id, role, content, timestamp, imagePaths, filePaths, fileMetas, toolCalls, toolCallId, toolName, toolArgs, toolResult, parentId, entryType, firstKeptEntryId, tokensBefore, tokensAfter, customType, customDisplay);
        }
    }

    /**
     * Checks the non-null parameters (id, role, content, timestamp and the three lists), then
     * stores every argument as given; the lists and the map are assigned directly, not copied.
     */
    public SessionMessage(String id, MessageRole role, String content, ZonedDateTime timestamp, List<String> imagePaths, List<String> filePaths, List<Attachment> fileMetas, List<ToolCall> toolCalls, String toolCallId, String toolName, Map<String, Object> toolArgs, String toolResult, String parentId, String entryType, String firstKeptEntryId, Integer tokensBefore, Integer tokensAfter, String customType, boolean customDisplay) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(role, "role");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(timestamp, "timestamp");
        Intrinsics.checkNotNullParameter(imagePaths, "imagePaths");
        Intrinsics.checkNotNullParameter(filePaths, "filePaths");
        Intrinsics.checkNotNullParameter(fileMetas, "fileMetas");
        this.id = id;
        this.role = role;
        this.content = content;
        this.timestamp = timestamp;
        this.imagePaths = imagePaths;
        this.filePaths = filePaths;
        this.fileMetas = fileMetas;
        this.toolCalls = toolCalls;
        this.toolCallId = toolCallId;
        this.toolName = toolName;
        this.toolArgs = toolArgs;
        this.toolResult = toolResult;
        this.parentId = parentId;
        this.entryType = entryType;
        this.firstKeptEntryId = firstKeptEntryId;
        this.tokensBefore = tokensBefore;
        this.tokensAfter = tokensAfter;
        this.customType = customType;
        this.customDisplay = customDisplay;
    }

    /**
     * Writes the four required keys always and each optional field only when set: nullable fields
     * are skipped when null, and the path and attachment lists when empty. fromJson turns those
     * gaps back into null and empty lists.
     */
    public final JSONObject toJson() throws org.json.JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", this.id);
        jsonObject.put("role", this.role.name());
        jsonObject.put("content", this.content);
        jsonObject.put("timestamp", this.timestamp.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        String parentId = this.parentId;
        if (parentId != null) {
            jsonObject.put("parentId", parentId);
        }
        String entryType = this.entryType;
        // A null entryType is written as "message", which fromJson maps back to null.
        jsonObject.put("type", entryType == null ? "message" : entryType);
        String firstKeptEntryId = this.firstKeptEntryId;
        if (firstKeptEntryId != null) {
            jsonObject.put("firstKeptEntryId", firstKeptEntryId);
        }
        Integer tokensBefore = this.tokensBefore;
        if (tokensBefore != null) {
            // Written as an int so that optInt in fromJson reads it back unchanged.
            jsonObject.put("tokensBefore", tokensBefore.intValue());
        }
        Integer tokensAfter = this.tokensAfter;
        if (tokensAfter != null) {
            jsonObject.put("tokensAfter", tokensAfter.intValue());
        }
        String customType = this.customType;
        if (customType != null) {
            jsonObject.put("customType", customType);
        }
        // customDisplay goes out only with a customType; without one, fromJson supplies true.
        if (this.customType != null) {
            jsonObject.put("customDisplay", this.customDisplay);
        }
        List<ToolCall> toolCalls = this.toolCalls;
        // A non-null list is always written, even when empty, so it reads back as an empty list
        // rather than null.
        if (toolCalls != null) {
            JSONArray jsonArray = new JSONArray();
            Iterator<ToolCall> it = toolCalls.iterator();
            while (it.hasNext()) {
                jsonArray.put(it.next().toJson());
            }
            Unit unit = Unit.INSTANCE;
            jsonObject.put("toolCalls", jsonArray);
        }
        String toolCallId = this.toolCallId;
        if (toolCallId != null) {
            jsonObject.put("toolCallId", toolCallId);
        }
        String toolName = this.toolName;
        if (toolName != null) {
            jsonObject.put("toolName", toolName);
        }
        Map<String, Object> toolArgs = this.toolArgs;
        if (toolArgs != null) {
            // The map becomes a nested object under toolArgs, which fromJson reads back into a
            // LinkedHashMap.
            jsonObject.put("toolArgs", new JSONObject(toolArgs));
        }
        String toolResult = this.toolResult;
        if (toolResult != null) {
            jsonObject.put("toolResult", toolResult);
        }
        // Empty lists are skipped here; the empty-list default in fromJson restores them.
        if (!this.imagePaths.isEmpty()) {
            jsonObject.put("imagePaths", new JSONArray(this.imagePaths));
        }
        if (!this.filePaths.isEmpty()) {
            jsonObject.put("filePaths", new JSONArray(this.filePaths));
        }
        if (!this.fileMetas.isEmpty()) {
            // Each attachment becomes an object with the same four keys fromJson requires.
            JSONArray metasArray = new JSONArray();
            for (Attachment attachment : this.fileMetas) {
                JSONObject metaJson = new JSONObject();
                metaJson.put("name", attachment.getName());
                metaJson.put("size", attachment.getSize());
                metaJson.put("mimeType", attachment.getMimeType());
                metaJson.put("path", attachment.getPath());
                metasArray.put(metaJson);
            }
            Unit unit2 = Unit.INSTANCE;
            jsonObject.put("fileMetas", metasArray);
        }
        return jsonObject;
    }

    /**
     * Applies the same null checks as the constructor and returns a new instance, leaving this one
     * unchanged. Any list or map passed in is shared, not copied.
     */
    public final SessionMessage copy(String id, MessageRole role, String content, ZonedDateTime timestamp, List<String> imagePaths, List<String> filePaths, List<Attachment> fileMetas, List<ToolCall> toolCalls, String toolCallId, String toolName, Map<String, Object> toolArgs, String toolResult, String parentId, String entryType, String firstKeptEntryId, Integer tokensBefore, Integer tokensAfter, String customType, boolean customDisplay) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(role, "role");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(timestamp, "timestamp");
        Intrinsics.checkNotNullParameter(imagePaths, "imagePaths");
        Intrinsics.checkNotNullParameter(filePaths, "filePaths");
        Intrinsics.checkNotNullParameter(fileMetas, "fileMetas");
        return new SessionMessage(id, role, content, timestamp, imagePaths, filePaths, fileMetas, toolCalls, toolCallId, toolName, toolArgs, toolResult, parentId, entryType, firstKeptEntryId, tokensBefore, tokensAfter, customType, customDisplay);
    }

    // Takes this message's value for each parameter whose bit is set in mask
    public static SessionMessage copy$default(SessionMessage sessionMessage, String id, MessageRole role, String content, ZonedDateTime timestamp, List<String> imagePaths, List<String> filePaths, List<Attachment> fileMetas, List<ToolCall> toolCalls, String toolCallId, String toolName, Map<String, Object> toolArgs, String toolResult, String parentId, String entryType, String firstKeptEntryId, Integer tokensBefore, Integer tokensAfter, String customType, boolean customDisplay, int mask, Object obj) {
        // Bit n matches parameter n counting from 0. For example, mask 1 keeps the id and mask 8
        // keeps the timestamp, so mask 524283 (all nineteen bits except 4) replaces only content.
        return sessionMessage.copy((mask & 1) != 0 ? sessionMessage.id : id, (mask & 2) != 0 ? sessionMessage.role : role, (mask & 4) != 0 ? sessionMessage.content : content, (mask & 8) != 0 ? sessionMessage.timestamp : timestamp, (mask & 16) != 0 ? sessionMessage.imagePaths : imagePaths, (mask & 32) != 0 ? sessionMessage.filePaths : filePaths, (mask & 64) != 0 ? sessionMessage.fileMetas : fileMetas, (mask & 128) != 0 ? sessionMessage.toolCalls : toolCalls, (mask & 256) != 0 ? sessionMessage.toolCallId : toolCallId, (mask & 512) != 0 ? sessionMessage.toolName : toolName, (mask & 1024) != 0 ? sessionMessage.toolArgs : toolArgs, (mask & 2048) != 0 ? sessionMessage.toolResult : toolResult, (mask & 4096) != 0 ? sessionMessage.parentId : parentId, (mask & 8192) != 0 ? sessionMessage.entryType : entryType, (mask & 16384) != 0 ? sessionMessage.firstKeptEntryId : firstKeptEntryId, (mask & 32768) != 0 ? sessionMessage.tokensBefore : tokensBefore, (mask & 65536) != 0 ? sessionMessage.tokensAfter : tokensAfter, (mask & 131072) != 0 ? sessionMessage.customType : customType, (mask & 262144) != 0 ? sessionMessage.customDisplay : customDisplay);
    }

    /**
     * Compares all nineteen fields. The timestamp uses ZonedDateTime.equals, which needs the same
     * zone as well as the same instant, so a region-zoned message and its offset-only JSON round
     * trip can differ.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionMessage)) {
            return false;
        }
        SessionMessage sessionMessage = (SessionMessage) other;
        return Intrinsics.areEqual(this.id, sessionMessage.id) && this.role == sessionMessage.role && Intrinsics.areEqual(this.content, sessionMessage.content) && Intrinsics.areEqual(this.timestamp, sessionMessage.timestamp) && Intrinsics.areEqual(this.imagePaths, sessionMessage.imagePaths) && Intrinsics.areEqual(this.filePaths, sessionMessage.filePaths) && Intrinsics.areEqual(this.fileMetas, sessionMessage.fileMetas) && Intrinsics.areEqual(this.toolCalls, sessionMessage.toolCalls) && Intrinsics.areEqual(this.toolCallId, sessionMessage.toolCallId) && Intrinsics.areEqual(this.toolName, sessionMessage.toolName) && Intrinsics.areEqual(this.toolArgs, sessionMessage.toolArgs) && Intrinsics.areEqual(this.toolResult, sessionMessage.toolResult) && Intrinsics.areEqual(this.parentId, sessionMessage.parentId) && Intrinsics.areEqual(this.entryType, sessionMessage.entryType) && Intrinsics.areEqual(this.firstKeptEntryId, sessionMessage.firstKeptEntryId) && Intrinsics.areEqual(this.tokensBefore, sessionMessage.tokensBefore) && Intrinsics.areEqual(this.tokensAfter, sessionMessage.tokensAfter) && Intrinsics.areEqual(this.customType, sessionMessage.customType) && this.customDisplay == sessionMessage.customDisplay;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getEntryType() {
        return this.entryType;
    }

    public final List<Attachment> getFileMetas() {
        return this.fileMetas;
    }

    public final List<String> getFilePaths() {
        return this.filePaths;
    }

    public final String getId() {
        return this.id;
    }

    public final List<String> getImagePaths() {
        return this.imagePaths;
    }

    /**
     * Folds the same fields as equals, in the same order, with a multiplier of 31, counting 0 for
     * each null field so that equal messages hash alike.
     */
    @Override
    public int hashCode() {
        int result = ((((((((((((this.id.hashCode() * 31) + this.role.hashCode()) * 31) + this.content.hashCode()) * 31) + this.timestamp.hashCode()) * 31) + this.imagePaths.hashCode()) * 31) + this.filePaths.hashCode()) * 31) + this.fileMetas.hashCode()) * 31;
        List<ToolCall> toolCalls = this.toolCalls;
        result = (result + (toolCalls == null ? 0 : toolCalls.hashCode())) * 31;
        String toolCallId = this.toolCallId;
        result = (result + (toolCallId == null ? 0 : toolCallId.hashCode())) * 31;
        String toolName = this.toolName;
        result = (result + (toolName == null ? 0 : toolName.hashCode())) * 31;
        Map<String, Object> toolArgs = this.toolArgs;
        result = (result + (toolArgs == null ? 0 : toolArgs.hashCode())) * 31;
        String toolResult = this.toolResult;
        result = (result + (toolResult == null ? 0 : toolResult.hashCode())) * 31;
        String parentId = this.parentId;
        result = (result + (parentId == null ? 0 : parentId.hashCode())) * 31;
        String entryType = this.entryType;
        result = (result + (entryType == null ? 0 : entryType.hashCode())) * 31;
        String firstKeptEntryId = this.firstKeptEntryId;
        result = (result + (firstKeptEntryId == null ? 0 : firstKeptEntryId.hashCode())) * 31;
        Integer tokensBefore = this.tokensBefore;
        result = (result + (tokensBefore == null ? 0 : tokensBefore.hashCode())) * 31;
        Integer tokensAfter = this.tokensAfter;
        result = (result + (tokensAfter == null ? 0 : tokensAfter.hashCode())) * 31;
        String customType = this.customType;
        return ((result + (customType != null ? customType.hashCode() : 0)) * 31) + Boolean.hashCode(this.customDisplay);
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final MessageRole getRole() {
        return this.role;
    }

    public final ZonedDateTime getTimestamp() {
        return this.timestamp;
    }

    public final Map<String, Object> getToolArgs() {
        return this.toolArgs;
    }

    public final String getToolCallId() {
        return this.toolCallId;
    }

    public final List<ToolCall> getToolCalls() {
        return this.toolCalls;
    }

    public final String getToolName() {
        return this.toolName;
    }

    public final String getToolResult() {
        return this.toolResult;
    }

    /**
     * Prints every field in full, including content, toolArgs and toolResult.
     */
    @Override
    public String toString() {
        return "SessionMessage(id=" + this.id + ", role=" + this.role + ", content=" + this.content + ", timestamp=" + this.timestamp + ", imagePaths=" + this.imagePaths + ", filePaths=" + this.filePaths + ", fileMetas=" + this.fileMetas + ", toolCalls=" + this.toolCalls + ", toolCallId=" + this.toolCallId + ", toolName=" + this.toolName + ", toolArgs=" + this.toolArgs + ", toolResult=" + this.toolResult + ", parentId=" + this.parentId + ", entryType=" + this.entryType + ", firstKeptEntryId=" + this.firstKeptEntryId + ", tokensBefore=" + this.tokensBefore + ", tokensAfter=" + this.tokensAfter + ", customType=" + this.customType + ", customDisplay=" + this.customDisplay + ")";
    }

    // Applies the default value of each parameter whose bit is set in mask
    public SessionMessage(String id, MessageRole role, String content, ZonedDateTime timestamp, List imagePaths, List filePaths, List fileMetas, List toolCalls, String toolCallId, String toolName, Map toolArgs, String toolResult, String parentId, String entryType, String firstKeptEntryId, Integer tokensBefore, Integer tokensAfter, String customType, boolean customDisplay, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Role and content (bits 2 and 4) have no default, so those arguments are always used as
        // given. For example, mask 9 gives a new random UUID as the id and the current time as the
        // timestamp, and keeps all other arguments.
        this((mask & 1) != 0 ? UUID.randomUUID().toString() : id, role, content, (mask & 8) != 0 ? ZonedDateTime.now() : timestamp, (mask & 16) != 0 ? kotlin.collections.CollectionsKt.emptyList() : imagePaths, (mask & 32) != 0 ? kotlin.collections.CollectionsKt.emptyList() : filePaths, (mask & 64) != 0 ? kotlin.collections.CollectionsKt.emptyList() : fileMetas, (mask & 128) != 0 ? null : toolCalls, (mask & 256) != 0 ? null : toolCallId, (mask & 512) != 0 ? null : toolName, (mask & 1024) != 0 ? null : toolArgs, (mask & 2048) != 0 ? null : toolResult, (mask & 4096) != 0 ? null : parentId, (mask & 8192) != 0 ? null : entryType, (mask & 16384) != 0 ? null : firstKeptEntryId, (32768 & mask) != 0 ? null : tokensBefore, (65536 & mask) != 0 ? null : tokensAfter, (131072 & mask) != 0 ? null : customType, (mask & 262144) != 0 ? true : customDisplay);
    }
}
