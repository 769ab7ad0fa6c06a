/*
 * Converts duration unit designators into cv constants, either from a single ISO-style letter or
 * from a short textual name. Anything else is rejected with IllegalArgumentException.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

public abstract class ev extends dv {
    /**
     * Outside the time part only 'D' is accepted; inside it, 'H', 'M' and 'S' are. For example,
     * 'M' with isTimePart true yields MINUTES, but 'M' with false throws, and so does 'D' with
     * true.
     */
    public static final cv d(char unitChar, boolean isTimePart) {
        cv unit;
        if (!isTimePart) {
            if (unitChar != 'D') {
                throw new IllegalArgumentException("Invalid or unsupported duration ISO non-time unit: " + unitChar);
            }
            unit = cv.DAYS;
        } else if (unitChar == 'H') {
            unit = cv.HOURS;
        } else if (unitChar == 'M') {
            unit = cv.MINUTES;
        } else {
            if (unitChar != 'S') {
                throw new IllegalArgumentException("Invalid duration ISO time unit: " + unitChar);
            }
            unit = cv.SECONDS;
        }
        return unit;
    }

    /**
     * Matching is exact and case-sensitive: "ms" gives MILLISECONDS, while "MS" or "sec" throws. A
     * null name throws at the parameter check.
     */
    public static final cv e(String shortName) {
        Intrinsics.checkNotNullParameter(shortName, "shortName");
        switch (shortName) {
            case "d":
                return cv.DAYS;
            case "h":
                return cv.HOURS;
            case "m":
                return cv.MINUTES;
            case "s":
                return cv.SECONDS;
            case "ms":
                return cv.MILLISECONDS;
            case "us":
                return cv.MICROSECONDS;
            case "ns":
                return cv.NANOSECONDS;
            default:
                throw new IllegalArgumentException("Unknown duration unit short name: " + shortName);
        }
    }
}
