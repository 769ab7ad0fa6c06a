/*
 * An immutable value that pairs a configuration path with an error message and compares by both
 * fields.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigError {
    public final String message;
    public final String path;

    public ConfigError(String path, String message) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(message, "message");
        this.path = path;
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfigError)) {
            return false;
        }
        ConfigError that = (ConfigError) other;
        return Intrinsics.areEqual(this.path, that.path) && Intrinsics.areEqual(this.message, that.message);
    }

    @Override
    public int hashCode() {
        // Mixes path and then message with the multiplier 31, so two errors that are equal under
        // equals always get the same hash.
        return (this.path.hashCode() * 31) + this.message.hashCode();
    }

    @Override
    public String toString() {
        return "ConfigError(path=" + this.path + ", message=" + this.message + ")";
    }
}
