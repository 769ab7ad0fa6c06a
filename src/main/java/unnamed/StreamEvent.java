/*
 * Family of event values a stream produces: Thinking, TextChunk, ToolCallStart, ToolCallResult,
 * HeartbeatResult, Complete and Error. Each subclass keeps its payload in public final fields that
 * are checked non-null at construction. Each also gives value-based equals, hashCode and toString
 * over those fields, so events with equal fields are interchangeable as set members or map keys.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * 流事件类型
 */
public abstract class StreamEvent {
    public static final int $stable = 0;

    /**
     * Every subclass picks this overload with super(null); it carries nothing and only delegates
     * to the no-argument constructor.
     */
    public StreamEvent(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    public StreamEvent() {
    }

    /**
     * 思考内容
     */
    public static final class Thinking extends StreamEvent {
        public final String thought;

        public Thinking(String thought) {
            super(null);
            // checkNotNullParameter throws on null, so thought is never null and hashCode can call
            // it directly.
            Intrinsics.checkNotNullParameter(thought, "thought");
            this.thought = thought;
        }

        public final String getThought() {
            return thought;
        }

        /**
         * Equal only when other is a Thinking with an equal thought; instanceof also makes a null
         * other false.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Thinking)) {
                return false;
            }
            Thinking thinking = (Thinking) other;
            if (!Intrinsics.areEqual(thought, thinking.thought)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // The hash is just the thought's hash, e.g. "a" gives 97, which matches equals
            // comparing only that field.
            return thought.hashCode();
        }

        @Override
        public String toString() {
            // Prints the raw thought with no quoting or escaping, e.g. Thinking(thought=a).
            return "Thinking(thought=" + thought + ")";
        }
    }

    /**
     * 文本片段
     */
    public static final class TextChunk extends StreamEvent {
        public final String text;

        public TextChunk(String text) {
            super(null);
            Intrinsics.checkNotNullParameter(text, "text");
            this.text = text;
        }

        public final String getText() {
            return text;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // The subclass type must match exactly, so a Thinking and a TextChunk holding the same
            // string are never equal.
            if (!(other instanceof TextChunk)) {
                return false;
            }
            TextChunk textChunk = (TextChunk) other;
            if (!Intrinsics.areEqual(text, textChunk.text)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public String toString() {
            return "TextChunk(text=" + text + ")";
        }
    }

    /**
     * 工具调用开始
     */
    public static final class ToolCallStart extends StreamEvent {
        public final String toolName;
        public final Map<String, Object> args;

        public ToolCallStart(String toolName, Map<String, Object> args) {
            super(null);
            Intrinsics.checkNotNullParameter(toolName, "toolName");
            Intrinsics.checkNotNullParameter(args, "args");
            this.toolName = toolName;
            // The map is stored by reference, so later changes made through the caller's reference
            // show up in getArgs, equals and hashCode.
            this.args = args;
        }

        public Map<String, Object> getArgs() {
            return args;
        }

        public String getToolName() {
            return toolName;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ToolCallStart)) {
                return false;
            }
            ToolCallStart toolCallStart = (ToolCallStart) other;
            if (!Intrinsics.areEqual(toolName, toolCallStart.toolName)) {
                return false;
            }
            // Map equality follows the Map contract: the same keys with equal values, whatever the
            // map's implementation or order.
            if (!Intrinsics.areEqual(args, toolCallStart.args)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two field hashes with multiplier 31, e.g. toolName "a" and an empty map
            // give 97 * 31 + 0 = 3007.
            return toolName.hashCode() * 31 + args.hashCode();
        }

        @Override
        public String toString() {
            return "ToolCallStart(toolName=" + toolName + ", args=" + args + ")";
        }
    }

    /**
     * 工具调用结果
     */
    public static final class ToolCallResult extends StreamEvent {
        public final String toolName;
        public final String result;
        /**
         * The boolean flag takes part in equality, so the same name and text with and without the
         * flag are different events.
         */
        public final boolean hasError;

        public ToolCallResult(String toolName, String result, boolean hasError) {
            super(null);
            // Only the two strings are null-checked; hasError is a primitive and cannot be null.
            Intrinsics.checkNotNullParameter(toolName, "toolName");
            Intrinsics.checkNotNullParameter(result, "result");
            this.toolName = toolName;
            this.result = result;
            this.hasError = hasError;
        }

        public boolean getHasError() {
            return hasError;
        }

        public String getResult() {
            return result;
        }

        public String getToolName() {
            return toolName;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ToolCallResult)) {
                return false;
            }
            ToolCallResult toolCallResult = (ToolCallResult) other;
            if (!Intrinsics.areEqual(toolName, toolCallResult.toolName)) {
                return false;
            }
            if (!Intrinsics.areEqual(result, toolCallResult.result)) {
                return false;
            }
            return hasError == toolCallResult.hasError;
        }

        @Override
        public int hashCode() {
            // Folds three field hashes with 31. Boolean.hashCode is 1231 for true and 1237 for
            // false, so "a", "b", true gives (97 * 31 + 98) * 31 + 1231 = 97486.
            return (toolName.hashCode() * 31 + result.hashCode()) * 31 + Boolean.hashCode(hasError);
        }

        @Override
        public String toString() {
            return "ToolCallResult(toolName=" + toolName + ", result=" + result + ", hasError=" + hasError + ")";
        }
    }

    /**
     * 心跳消息
     */
    public static final class HeartbeatResult extends StreamEvent {
        public final String message;

        public HeartbeatResult(String message) {
            super(null);
            Intrinsics.checkNotNullParameter(message, "message");
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof HeartbeatResult)) {
                return false;
            }
            HeartbeatResult heartbeatResult = (HeartbeatResult) other;
            if (!Intrinsics.areEqual(message, heartbeatResult.message)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return message.hashCode();
        }

        @Override
        public String toString() {
            return "HeartbeatResult(message=" + message + ")";
        }
    }

    /**
     * 完成消息
     */
    public static final class Complete extends StreamEvent {
        /**
         * Unlike the other subclasses, Complete has no getter; message is read through the public
         * field.
         */
        public final String message;

        public Complete(String message) {
            super(null);
            Intrinsics.checkNotNullParameter(message, "message");
            this.message = message;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Complete)) {
                return false;
            }
            Complete complete = (Complete) other;
            if (!Intrinsics.areEqual(message, complete.message)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return message.hashCode();
        }

        @Override
        public String toString() {
            return "Complete(message=" + message + ")";
        }
    }

    /**
     * 错误信息
     */
    public static final class Error extends StreamEvent {
        /**
         * Inside StreamEvent, an unqualified Error means this class rather than java.lang.Error.
         */
        public final String error;

        public Error(String error) {
            super(null);
            Intrinsics.checkNotNullParameter(error, "error");
            this.error = error;
        }

        public String getError() {
            return error;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Error)) {
                return false;
            }
            Error that = (Error) other;
            if (!Intrinsics.areEqual(error, that.error)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return error.hashCode();
        }

        @Override
        public String toString() {
            return "Error(error=" + error + ")";
        }
    }
}
