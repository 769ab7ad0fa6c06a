/*
 * Immutable holder for a model reply: optional text, a list of tool calls, an optional finish
 * reason and optional usage, with value equality over all four.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Response containing content and/or tool calls.
 *
 * @property content Text content (may be null)
 * @property toolCalls List of tool calls requested
 * @property finishReason Reason for completion (may be null)
 * @property usage Usage statistics (may be null)
 */
public final class ToolCallResponse {
    public final String content;
    /**
     * Raw list with no element type; hashCode dereferences it, so it is expected to be non-null,
     * unlike the three other fields.
     */
    public final List toolCalls;
    public final String finishReason;
    public final Usage usage;

    public ToolCallResponse(String content, List toolCalls, String finishReason, Usage usage) {
        this.content = content;
        this.toolCalls = toolCalls;
        this.finishReason = finishReason;
        this.usage = usage;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getFinishReason() {
        return this.finishReason;
    }

    public final List getToolCalls() {
        return this.toolCalls;
    }

    public final Usage getUsage() {
        return this.usage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ToolCallResponse)) {
            return false;
        }
        ToolCallResponse toolCallResponse = (ToolCallResponse) obj;
        // Intrinsics.areEqual compares null-safely, so two responses whose nullable fields are
        // both null are equal.
        return Intrinsics.areEqual(this.content, toolCallResponse.content) && Intrinsics.areEqual(this.toolCalls, toolCallResponse.toolCalls) && Intrinsics.areEqual(this.finishReason, toolCallResponse.finishReason) && Intrinsics.areEqual(this.usage, toolCallResponse.usage);
    }

    @Override
    public int hashCode() {
        String str = this.content;
        // Null content, finishReason and usage each hash as 0, and each step multiplies the
        // running total by 31 before adding the next field.
        int i = ((str == null ? 0 : str.hashCode()) * 31 + this.toolCalls.hashCode()) * 31;
        String str2 = this.finishReason;
        int i2 = (i + (str2 == null ? 0 : str2.hashCode())) * 31;
        Usage usageValue = this.usage;
        return i2 + (usageValue != null ? usageValue.hashCode() : 0);
    }

    @Override
    public String toString() {
        String str = this.content;
        List list = this.toolCalls;
        String str2 = this.finishReason;
        Usage usageValue = this.usage;
        return "ToolCallResponse(content=" + str + ", toolCalls=" + list + ", finishReason=" + str2 + ", usage=" + usageValue + ")";
    }
}
