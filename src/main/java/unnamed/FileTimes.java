package unnamed;

import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

/**
 * Utility for creating {@link FileTime} values from seconds since the Unix epoch.
 */
public abstract class FileTimes {
    /**
     * One millisecond in nanoseconds divided by 100: 1000000 / 100 = 10000.
     */
    public static final long NANOS_PER_TICK = TimeUnit.MILLISECONDS.toNanos(1) / 100;


    /**
     * Takes whole seconds since the epoch; for example, 60 gives one minute past the epoch.
     */
    public static FileTime toFileTime(long seconds) {
        return FileTime.from(seconds, TimeUnit.SECONDS);
    }
}
