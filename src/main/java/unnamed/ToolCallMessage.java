/*
 * Immutable record of one tool call: its id, tool name, argument map, optional result text,
 * whether it is executing, whether it has an error, and a timestamp. equals, hashCode and toString
 * cover all seven fields in the same order, so two messages are equal only when every field
 * matches. describe hands the name and arguments to ToolDescriber for a readable line.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ToolCallMessage {

    public final String messageId;
    public final String toolName;
    /**
     * Stored as given, not copied, so changes the caller later makes to the map also change equals
     * and hashCode results.
     */
    public final Map args;
    public final String result;
    public final boolean isExecuting;
    public final boolean hasError;
    public final long timestamp;

    /**
     * id, toolName and args are checked for null, while result may be null.
     */
    public ToolCallMessage(String id, String toolName, Map args, String result, boolean isExecuting, boolean hasError, long timestamp) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(toolName, "toolName");
        Intrinsics.checkNotNullParameter(args, "args");

        this.messageId = id;
        this.toolName = toolName;
        this.args = args;
        this.result = result;
        this.isExecuting = isExecuting;
        this.hasError = hasError;
        this.timestamp = timestamp;
    }

    public final Map getArgs() {
        return this.args;
    }

    public final String describe() {
        return ToolDescriber.INSTANCE.describeTool(this.toolName, this.args);
    }

    public final String getResult() {
        return this.result;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean isExecuting() {
        return this.isExecuting;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ToolCallMessage)) {
            return false;
        }

        ToolCallMessage toolCallMessage = (ToolCallMessage) other;
        // Fields are compared in declaration order, and the first mismatch returns false.
        // Intrinsics.areEqual handles a null result on either side.
        if (!Intrinsics.areEqual(this.messageId, toolCallMessage.messageId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.toolName, toolCallMessage.toolName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.args, toolCallMessage.args)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.result, toolCallMessage.result)) {
            return false;
        }
        if (this.isExecuting != toolCallMessage.isExecuting) {
            return false;
        }
        if (this.hasError != toolCallMessage.hasError) {
            return false;
        }
        if (this.timestamp != toolCallMessage.timestamp) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the fields in order with multiplier 31: h =
        // ((((((id*31+name)*31+args)*31+result)*31+executing)*31+error)*31)+timestamp. A null
        // result adds 0, and Boolean.hashCode gives 1231 for true and 1237 for false.
        int messageIdHash = this.messageId.hashCode();
        int value = messageIdHash * 31;
        int toolNameHash = this.toolName.hashCode();
        int afterToolName = (value + toolNameHash) * 31;
        int argsHash = this.args.hashCode();
        int afterArgs = (afterToolName + argsHash) * 31;
        String str = this.result;
        int resultHash;
        if (str == null) {
            resultHash = 0;
        } else {
            resultHash = str.hashCode();
        }
        int afterResult = (afterArgs + resultHash) * 31;
        int executingHash = Boolean.hashCode(this.isExecuting);
        int afterExecuting = (afterResult + executingHash) * 31;
        int errorHash = Boolean.hashCode(this.hasError);
        return ((afterExecuting + errorHash) * 31) + Long.hashCode(this.timestamp);
    }

    public String toString() {
        String id = this.messageId;
        String tool = this.toolName;
        Map argMap = this.args;
        String resultText = this.result;
        boolean executing = this.isExecuting;
        boolean error = this.hasError;
        long time = this.timestamp;
        return "ToolCallMessage(id=" + id + ", toolName=" + tool + ", args=" + argMap + ", result=" + resultText + ", isExecuting=" + executing + ", hasError=" + error + ", timestamp=" + time + ")";
    }


}
