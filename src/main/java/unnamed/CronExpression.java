/*
 * Finds the next fire time of a five- or six-field cron expression by stepping a LocalDateTime
 * forward one second at a time until every field passes matchesCronField. Five fields are minute,
 * hour, day of month, month and day of week; six put seconds first. Errors inside the search, such
 * as bad zones or unparsable numbers, return null instead of throwing.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Simple cron expression parser for fire time calculation and matching
 * Supports standard 5 and 6-field cron expressions
 */
public abstract class CronExpression {

    public static final Long nextFireTime(String expr, String zone) {
        Intrinsics.checkNotNullParameter(expr, "expr");
        try {
            String expr2 = StringsKt.trim(expr).toString();
            // An empty expression splits into one empty field and so returns null.
            List fields = new Regex("\\s+").split(expr2, 0);
            // A null zone means the system default.
            ZoneId zoneId = zone != null
                    ? ZoneId.of(zone)
                    : ZoneId.systemDefault();
            // Starts after the current whole second: 12:00:00.7 becomes 12:00:01. The clock is
            // read in the expression's zone.
            LocalDateTime now = LocalDateTime.now(zoneId).plusSeconds(1).withNano(0);
            // Five fields leave seconds unchecked, so the search starts at the next whole minute;
            // otherwise a job that just ran would fire again every second of its minute.
            if (fields.size() == 5) {
                // For example, 12:00:59.5 becomes 12:01:00; then minus a second, plus a minute and
                // second zero give 12:01:00 again, whereas without the minus it would skip to
                // 12:02:00.
                now = now.minusSeconds(1).plusMinutes(1).withSecond(0);
            }
            // Steps one second at a time over at most 366 days
            for (int i = 0; i < 31622400; i++) {
                // Any field count other than five or six returns null on the first pass.
                boolean matches;
                switch (fields.size()) {
                    case 5:
                        Intrinsics.checkNotNull(now);
                        matches = matchesFiveFieldCron(now, (String) fields.get(0), (String) fields.get(1), (String) fields.get(2), (String) fields.get(3), (String) fields.get(4));
                        break;
                    case 6:
                        Intrinsics.checkNotNull(now);
                        matches = matchesSixFieldCron(now, (String) fields.get(0), (String) fields.get(1), (String) fields.get(2), (String) fields.get(3), (String) fields.get(4), (String) fields.get(5));
                        break;
                    default:
                        return null;
                }
                if (matches) {
                    // The first matching second wins, so five-field searches land on second zero.
                    return Long.valueOf(now.atZone(zoneId).toInstant().toEpochMilli());
                }
                now = now.plusSeconds(1);
            }
            // No match within the window also gives null, for example day of month 31 with month
            // 2.
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    public static final boolean matchesFiveFieldCron(LocalDateTime time, String minute, String hour, String dayOfMonth, String month, String dayOfWeek) {
        // Every field must match, including both day fields; getValue() % 7 turns Sunday's 7 into
        // 0 and leaves Monday as 1.
        return matchesCronField(time.getMinute(), minute, 0, 59) && matchesCronField(time.getHour(), hour, 0, 23) && matchesCronField(time.getDayOfMonth(), dayOfMonth, 1, 31) && matchesCronField(time.getMonthValue(), month, 1, 12) && matchesCronField(time.getDayOfWeek().getValue() % 7, dayOfWeek, 0, 6);
    }
    public static final boolean matchesSixFieldCron(LocalDateTime time, String second, String minute, String hour, String dayOfMonth, String month, String dayOfWeek) {
        return matchesCronField(time.getSecond(), second, 0, 59) && matchesCronField(time.getMinute(), minute, 0, 59) && matchesCronField(time.getHour(), hour, 0, 23) && matchesCronField(time.getDayOfMonth(), dayOfMonth, 1, 31) && matchesCronField(time.getMonthValue(), month, 1, 12) && matchesCronField(time.getDayOfWeek().getValue() % 7, dayOfWeek, 0, 6);
    }
    public static final boolean matchesCronField(int value, String field, int min, int max) {
        if (Intrinsics.areEqual(field, "*")) {
            return true;
        }
        // Lists are checked first, so items may be ranges, steps or numbers; 1-10/2 reaches the
        // step branch.
        if (field.contains(",")) {
            // One matching item is enough: for 1,5-7 and value 6, item 1 fails and 5-7 matches.
            List list = StringsKt.split(field, new String[]{","}, false, 0);
            if (!list.isEmpty()) {
                Iterator it = list.iterator();
                do {
                    if (!it.hasNext()) {
                        return false;
                    }
                } while (!matchesCronField(value, StringsKt.trim((String) it.next()).toString(), min, max));
                return true;
            }
            return false;
        }
        // Both ends are inclusive; a reversed range like 7-5 matches nothing, and 5- throws
        // NumberFormatException on the empty end.
        if (field.contains("-") && !field.contains("/")) {
            Iterable parts = (Iterable) StringsKt.split(field, new String[]{"-"}, false, 0);
            List rangeParts = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
            Iterator it2 = parts.iterator();
            while (it2.hasNext()) {
                Object item = it2.next();
                rangeParts.add(Integer.valueOf(Integer.parseInt(StringsKt.trim((String) item).toString())));
            }
            return ((((Number) rangeParts.get(0)).intValue() > value ? 1 : (((Number) rangeParts.get(0)).intValue() == value ? 0 : -1)) > 0 ? false : (value > ((Number) rangeParts.get(1)).intValue() ? 1 : (value == ((Number) rangeParts.get(1)).intValue() ? 0 : -1)) <= 0);
        }
        if (field.contains("/")) {
            List stepParts = StringsKt.split(field, new String[]{"/"}, false, 0);
            String base = (String) stepParts.get(0);
            Object obj = stepParts.get(1);
            int step = Integer.parseInt((String) obj);
            if (Intrinsics.areEqual(base, "*")) {
                return (value - min) % step == 0;
            }
            if (base.contains("-")) {
                List bounds = StringsKt.split(base, new String[]{"-"}, false, 0);
                int start = Integer.parseInt(StringsKt.trim((String) bounds.get(0)).toString());
                int end = Integer.parseInt(StringsKt.trim((String) bounds.get(1)).toString());
                // 10-30/5 matches 10, 15 and so on up to 30, counting from the range start.
                return value >= start && value <= end && (value - start) % step == 0;
            }
            // A number with a step, such as 5/10, matches nothing.
            return false;
        }
        try {
            // Names such as MON fail to parse and give false.
            return value == Integer.parseInt(field);
        } catch (Exception e) {
            return false;
        }
    }
}
