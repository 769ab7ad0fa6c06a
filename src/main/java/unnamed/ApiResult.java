/*
 * Two-case result type. Success holds optional data and a non-null message, Error holds a non-null
 * error text and an int code, and isSuccess tells them apart by class. Each case has value-based
 * equals, hashCode and toString over its fields. Each also has constructors that fill in
 * Kotlin-style defaults: -1 for a missing code and the empty string for a missing message.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

public abstract class ApiResult {
    public ApiResult() {
    }

    public final boolean isSuccess() {
        return this instanceof Success;
    }

    /**
     * Both cases call this with null; the marker is unused and only keeps the signature apart from
     * the no-argument one.
     */
    public ApiResult(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    public static final class Error extends ApiResult {
        public final String error;
        public final int code;

        public Error(String error, int code) {
            super(null);
            // A null error throws here, which is why hashCode can call error.hashCode() without a
            // check.
            Intrinsics.checkNotNullParameter(error, "error");
            this.error = error;
            this.code = code;
        }

        public final String getError() {
            return this.error;
        }

        @Override
        public int hashCode() {
            // Example: Error("x", 1) hashes to 120 * 31 + 1 = 3721, as "x".hashCode() is 120.
            return (this.error.hashCode() * 31) + Integer.hashCode(this.code);
        }

        @Override
        public String toString() {
            String error = this.error;
            int code = this.code;
            return "Error(error=" + error + ", code=" + code + ")";
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Error)) {
                return false;
            }
            Error error = (Error) obj;
            return Intrinsics.areEqual(this.error, error.error) && this.code == error.code;
        }

        /** Kotlin callers write Error(text) for the default code. */
        public Error(String error) {
            this(error, -1);
        }

        public Error(String error, int code, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            // Bit value 2 of mask marks code as omitted: mask 2 yields -1 whatever code holds, and
            // mask 0 keeps it.
            this(error, (mask & 2) != 0 ? -1 : code);
        }
    }

    public static final class Success extends ApiResult {
        public final Object data;

        public final String message;

        public Success(Object data, String message) {
            super(null);
            Intrinsics.checkNotNullParameter(message, "message");
            this.data = data;
            this.message = message;
        }

        public final Object getData() {
            return this.data;
        }

        public final String getMessage() {
            return this.message;
        }

        @Override
        public int hashCode() {
            Object obj = this.data;
            // Null data adds 0, so Success(null, "") hashes to 0.
            return ((obj == null ? 0 : obj.hashCode()) * 31) + this.message.hashCode();
        }

        @Override
        public String toString() {
            Object data = this.data;
            String message = this.message;
            return "Success(data=" + data + ", message=" + message + ")";
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Success)) {
                return false;
            }
            Success success = (Success) obj;
            return Intrinsics.areEqual(this.data, success.data) && Intrinsics.areEqual(this.message, success.message);
        }

        /** Kotlin callers write Success(data) for an empty message. */
        public Success(Object data) {
            this(data, "");
        }

        public Success(Object data, String message, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            // Same rule as in Error: bit value 2 swaps message for the empty string.
            this(data, (mask & 2) != 0 ? "" : message);
        }
    }
}
