/*
 * Represents one conversation message: who sent it, its text and time, step and tool-call lists,
 * attached image and file paths, file metadata, a compaction-summary flag, and optional thinking
 * text and token usage. The mask constructor fills skipped arguments with defaults, such as a
 * random UUID id, the current time and empty lists, then passes everything to the plain
 * constructor, which stores each reference as given. The static copy picks each field from either
 * the source or the new arguments and builds the result through the instance copy and the plain
 * constructor, so a copy shares its list objects with its source. Equality compares all twelve
 * fields, while the hash leaves out token usage.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.UUID;

/**
 * Every field is final except tokenUsage.
 */
public final class ConversationMessage {
    public static final int $stable = 8;
    /**
     * Compared in equals and hashed first; set to a fresh random UUID string when bit 1 is given
     * to the mask constructor.
     */
    private final String id;
    private final Role role;
    private final String content;
    /**
     * Epoch milliseconds when defaulted by the mask constructor; equals compares it exactly, so
     * two messages built a millisecond apart are never equal.
     */
    private final long timestamp;
    private final List<RecordEntry> steps;
    private final List<ProfileItem> toolCalls;
    /**
     * Nullable, defaulting to null under bit 64. It takes part in equals and toString but adds
     * nothing to hashCode, so reassigning it leaves the hash unchanged.
     */
    private TokenUsage tokenUsage;
    private final List<String> imagePaths;
    private final List<String> filePaths;
    private final List<FileItem> fileMetas;
    private final boolean isCompactionSummary;
    /**
     * Nullable, defaulting to null under bit 2048; hashCode counts a null here as 0.
     */
    private final String thinking;

    /**
     * Role and content always come from the arguments. The mask bits 1, 8, 16 to 512, 1024 and
     * 2048 replace the id, timestamp, lists, flag and thinking with defaults.
     */
    public ConversationMessage(String id, Role role, String content, long timestamp,
                               List steps, List toolCalls,
                               TokenUsage tokenUsage, List imagePaths,
                               List filePaths, List fileMetas,
                               boolean isCompactionSummary, String thinking,
                               int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // For example, mask 9 sets bits 1 and 8, so the id becomes a new UUID and the timestamp
        // becomes the current time, while every other value, nulls included, comes straight from
        // the arguments. Mask 4089 sets every bit except 2 and 4, which leaves only role and
        // content to the caller. Bits 2 and 4 are never tested here.
        this(
                (mask & 1) != 0 ? UUID.randomUUID().toString() : id,
                role,
                content,
                (mask & 8) != 0 ? System.currentTimeMillis() : timestamp,
                (mask & 16) != 0 ? kotlin.collections.CollectionsKt.emptyList() : steps,
                (mask & 32) != 0 ? kotlin.collections.CollectionsKt.emptyList() : toolCalls,
                (mask & 64) != 0 ? null : tokenUsage,
                (mask & 128) != 0 ? kotlin.collections.CollectionsKt.emptyList() : imagePaths,
                (mask & 256) != 0 ? kotlin.collections.CollectionsKt.emptyList() : filePaths,
                (mask & 512) != 0 ? kotlin.collections.CollectionsKt.emptyList() : fileMetas,
                (mask & 1024) != 0 ? false : isCompactionSummary,
                (mask & 2048) != 0 ? null : thinking
        );
    }

    public ConversationMessage(String id, Role role, String content, long timestamp,
                               List steps, List toolCalls,
                               TokenUsage tokenUsage, List imagePaths,
                               List filePaths, List fileMetas,
                               boolean isCompactionSummary, String thinking) {
        // Nothing is copied or checked, so any list passed in becomes the field itself, and later
        // changes made through another reference to that list show up in this message.
        this.id = id;
        this.role = role;
        this.content = content;
        this.timestamp = timestamp;
        this.steps = steps;
        this.toolCalls = toolCalls;
        this.tokenUsage = tokenUsage;
        this.imagePaths = imagePaths;
        this.filePaths = filePaths;
        this.fileMetas = fileMetas;
        this.isCompactionSummary = isCompactionSummary;
        this.thinking = thinking;
    }

    public final String getContent() {
        return this.content;
    }

    public final List getFileMetas() {
        return this.fileMetas;
    }

    public final List getImagePaths() {
        return this.imagePaths;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(other instanceof ConversationMessage)) return false;
        ConversationMessage that = (ConversationMessage) other;
        // Intrinsics.areEqual treats two nulls as equal and one null as unequal, and otherwise
        // calls equals. Lists therefore match when they hold equal elements in the same order.
        if (!Intrinsics.areEqual(this.id, that.id)) return false;
        // Role is compared by reference, not through equals.
        if (this.role != that.role) return false;
        if (!Intrinsics.areEqual(this.content, that.content)) return false;
        if (this.timestamp != that.timestamp) return false;
        if (!Intrinsics.areEqual(this.steps, that.steps)) return false;
        if (!Intrinsics.areEqual(this.toolCalls, that.toolCalls)) return false;
        if (!Intrinsics.areEqual(this.tokenUsage, that.tokenUsage)) return false;
        if (!Intrinsics.areEqual(this.imagePaths, that.imagePaths)) return false;
        if (!Intrinsics.areEqual(this.filePaths, that.filePaths)) return false;
        if (!Intrinsics.areEqual(this.fileMetas, that.fileMetas)) return false;
        if (this.isCompactionSummary != that.isCompactionSummary) return false;
        if (!Intrinsics.areEqual(this.thinking, that.thinking)) return false;
        return true;
    }

    public final Role getRole() {
        return this.role;
    }

    public final String getThinking() {
        return this.thinking;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int hashCode() {
        // id, role, content and all four lists must be non-null here. Only thinking may be null.
        int result = this.id.hashCode();
        result = result * 31 + this.role.hashCode();
        result = result * 31 + this.content.hashCode();
        // Long.hashCode folds the upper and lower 32 bits of the timestamp into one int.
        result = result * 31 + java.lang.Long.hashCode(this.timestamp);
        result = result * 31 + this.steps.hashCode();
        result = result * 31 + this.toolCalls.hashCode();
        // Multiplies without adding anything, so tokenUsage's slot stays empty. Equal messages
        // still get equal hashes, because equals checks every field that is hashed here.
        result = result * 31;
        result = result * 31 + this.imagePaths.hashCode();
        result = result * 31 + this.filePaths.hashCode();
        result = result * 31 + this.fileMetas.hashCode();
        result = result * 31 + java.lang.Boolean.hashCode(this.isCompactionSummary);
        // Together with the next line this equals result * 31 + the hash of thinking, split into
        // two steps so that a null can count as 0.
        result = result * 31;
        result = result + (this.thinking == null ? 0 : this.thinking.hashCode());
        return result;
    }

    public final List getToolCalls() {
        return this.toolCalls;
    }

    /**
     * The list fields must be non-null. The mask constructor supplies empty lists when they are
     * left out.
     */
    public final boolean hasFilePaths() {
        return !this.filePaths.isEmpty();
    }

    public final boolean hasImagePaths() {
        return !this.imagePaths.isEmpty();
    }

    /**
     * A message built through the mask constructor with bit 32 set gets an empty list here, so it
     * reports false.
     */
    public final boolean hasToolCalls() {
        return !this.toolCalls.isEmpty();
    }

    @Override
    public String toString() {
        // Prints every field, including tokenUsage and the full content and thinking text, and
        // shows the lists through their own toString.
        return "ConversationMessage(id=" + this.id + ", role=" + this.role + ", content=" + this.content + ", timestamp=" + this.timestamp + ", steps=" + this.steps + ", toolCalls=" + this.toolCalls + ", tokenUsage=" + this.tokenUsage + ", imagePaths=" + this.imagePaths + ", filePaths=" + this.filePaths + ", fileMetas=" + this.fileMetas + ", isCompactionSummary=" + this.isCompactionSummary + ", thinking=" + this.thinking + ")";
    }

    /**
     * Each set bit keeps the source's field instead of the argument. For example, mask 1 keeps the
     * source id and takes everything else from the arguments. Mask 4095 sets all twelve bits and
     * returns a field-for-field duplicate.
     */
    public static ConversationMessage copy(ConversationMessage source, String id, Role role,
                                            String content, long timestamp,
                                            List steps, List toolCalls,
                                            TokenUsage tokenUsage, List imagePaths,
                                            List filePaths, List fileMetas,
                                            boolean isCompactionSummary, String thinking,
                                            int mask, Object marker) {
        // Both masks give the same bit to the same field, but here a set bit chooses the source
        // value and never a default. With mask 0 every argument is used, and the source only
        // serves as the receiver of the copy call.
        String id_ = (mask & 1) != 0 ? source.id : id;
        Role role_ = (mask & 2) != 0 ? source.role : role;
        String content_ = (mask & 4) != 0 ? source.content : content;
        long timestamp_ = (mask & 8) != 0 ? source.timestamp : timestamp;
        List steps_ = (mask & 16) != 0 ? source.steps : steps;
        List toolCalls_ = (mask & 32) != 0 ? source.toolCalls : toolCalls;
        TokenUsage tokenUsage_ = (mask & 64) != 0 ? source.tokenUsage : tokenUsage;
        List imagePaths_ = (mask & 128) != 0 ? source.imagePaths : imagePaths;
        List filePaths_ = (mask & 256) != 0 ? source.filePaths : filePaths;
        List fileMetas_ = (mask & 512) != 0 ? source.fileMetas : fileMetas;
        boolean isCompactionSummary_ = (mask & 1024) != 0 ? source.isCompactionSummary : isCompactionSummary;
        String thinking_ = (mask & 2048) != 0 ? source.thinking : thinking;
        // The instance copy calls the plain constructor, so an argument that is null stays null
        // and is not replaced by a default.
        return source.copy(id_, role_, content_, timestamp_, steps_, toolCalls_,
                tokenUsage_, imagePaths_, filePaths_, fileMetas_, isCompactionSummary_, thinking_);
    }

    /**
     * The lists are passed by reference, so the copy shares them with the source.
     */
    public final ConversationMessage copy(String id, Role role, String content,
                                          long timestamp, List steps, List toolCalls,
                                          TokenUsage tokenUsage, List imagePaths,
                                          List filePaths, List fileMetas,
                                          boolean isCompactionSummary, String thinking) {
        // Because this builds a new instance, the copy has its own tokenUsage field, and
        // reassigning it on either message does not change the other.
        return new ConversationMessage(id, role, content, timestamp, steps, toolCalls,
                tokenUsage, imagePaths, filePaths, fileMetas, isCompactionSummary, thinking);
    }
}
