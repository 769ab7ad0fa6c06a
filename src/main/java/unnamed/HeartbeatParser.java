/*
 * Parses heartbeat replies and heartbeat task definitions. processHeartbeatReply decides whether a
 * reply carrying the HEARTBEAT_OK token can be dropped; it runs stripHeartbeatOk on both the raw
 * text and the stripMarkdown text and prefers the raw result. isEffectivelyEmpty tells whether a
 * document holds only headings, fences, empty list items, comment lines or blanks. parseTasks
 * reads name, interval and prompt entries from an indented tasks block, and isDue uses
 * parseIntervalMs to tell whether a task's interval has passed since its last run.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public final class HeartbeatParser {
    /**
     * Shared singleton; the parser keeps no state between calls.
     */
    public static final HeartbeatParser INSTANCE;

    static {
        INSTANCE = new HeartbeatParser();
    }

    /**
     * shouldSkip is true for a blank reply, for a reply that is nothing but the token, or in
     * "heartbeat" mode when at most maxAckLength characters remain. For example, "HEARTBEAT_OK all
     * good" with maxAckLength 20 strips to "all good" (8 chars), so it gives (true, "", true).
     */
    public final StripResult processHeartbeatReply(String reply, String mode, int maxAckLength) {
        if (reply == null || StringsKt.isBlank(reply)) {
            return new StripResult(true, "", false);
        }
        String trimmed = StringsKt.trim(reply).toString();
        if (StringsKt.isBlank(trimmed)) {
            return new StripResult(true, "", false);
        }
        String withoutMarkdown = stripMarkdown(trimmed);
        // The token check ignores case and looks at both forms; a reply with no token is passed on
        // unchanged and is not skipped.
        if (!StringsKt.contains(trimmed, "HEARTBEAT_OK", true) && !StringsKt.contains(withoutMarkdown, "HEARTBEAT_OK", true)) {
            return new StripResult(false, trimmed, false);
        }
        StripResult stripped = stripHeartbeatOk(trimmed);
        StripResult strippedMarkdown = stripHeartbeatOk(withoutMarkdown);
        // The raw result wins unless it removed nothing or left only blanks; in either case the
        // markdown-stripped result is used instead.
        if (!stripped.getDidStrip() || StringsKt.isBlank(stripped.getText())) {
            stripped = strippedMarkdown;
        }
        // A token that is neither leading nor trailing is not stripped, so "x HEARTBEAT_OK y"
        // comes back unchanged with didStrip false.
        if (!stripped.getDidStrip()) {
            return new StripResult(false, trimmed, false);
        }
        String remaining = StringsKt.trim(stripped.getText()).toString();
        if (StringsKt.isBlank(remaining)) {
            return new StripResult(true, "", true);
        }
        // In other modes any leftover text is returned for delivery, with shouldSkip false.
        if (Intrinsics.areEqual(mode, "heartbeat") && remaining.length() <= maxAckLength) {
            return new StripResult(true, "", true);
        }
        return new StripResult(false, remaining, true);
    }

    /**
     * Turns HTML tags, &nbsp; and runs of * ` ~ _ at the start or end of the text into spaces,
     * then collapses whitespace. "**HEARTBEAT_OK**" becomes "HEARTBEAT_OK"; underscores inside a
     * word stay.
     */
    public static final String stripMarkdown(String text) {
        // Tags are replaced before whitespace is collapsed, so "a<br>b" becomes "a b".
        return StringsKt.trim(new Regex("\\s+").replace(new Regex("<[^>]*>|&nbsp;|^[*`~_]+|[*`~_]+$").replace(text, " "), " ")).toString();
    }

    /**
     * Returns false at the first line with real content. A line inside a multi-line comment that
     * neither starts with "<!--" nor ends with "-->" counts as content. "- [ ]" is ignored, but "-
     * [x] done" is content, since only an empty checkbox matches.
     */
    public final boolean isEffectivelyEmpty(String content) {
        if (content == null || StringsKt.isBlank(content)) {
            return true;
        }
        for (Object line : StringsKt.lines(content)) {
            String trimmedLine = StringsKt.trim((String) line).toString();
            if (!StringsKt.isBlank(trimmedLine) && !StringsKt.startsWith(trimmedLine, "#", false) && !StringsKt.startsWith(trimmedLine, "```", false) && !new Regex("^[-*+]\\s*(\\[[ ]\\])?\\s*$").matches(trimmedLine) && !StringsKt.startsWith(trimmedLine, "<!--", false) && !StringsKt.endsWith(trimmedLine, "-->", false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A task with no recorded run is due at once, and an unparseable interval (0 ms) is never due.
     * For "30m" (1,800,000 ms) with last run 0, it is due once nowMs reaches 1,800,000.
     */
    public final boolean isDue(Long lastRunMs, String interval, long nowMs) {
        if (lastRunMs == null) {
            return true;
        }
        long intervalMs = parseIntervalMs(interval);
        if (intervalMs == 0) {
            return false;
        }
        return nowMs - lastRunMs.longValue() >= intervalMs;
    }

    public final long parseIntervalMs(String interval) {
        MatchResult match;
        // Uses the first number-and-unit pair found anywhere, so "every 2h" gives 2 and "h", and
        // "1h30m" reads only "1h". More digits than a long holds make parseLong throw
        // NumberFormatException.
        match = new Regex("(\\d+)([mhd])").find(interval, 0);
        if (match == null) {
            return 0L;
        }
        long value = Long.parseLong((String) match.getGroupValues().get(1));
        String unit = (String) match.getGroupValues().get(2);
        // 100, 104 and 109 are the hash codes of "d", "h" and "m"
        int unitHash = unit.hashCode();
        if (unitHash != 100) {
            if (unitHash != 104) {
                if (unitHash == 109) {
                    if (unit.equals("m")) {
                        // For example, 5m is 5 × 60 × 1000 = 300,000 ms.
                        return value * 60 * 1000;
                    }
                    return 0L;
                }
            } else {
                if (unit.equals("h")) {
                    // For example, 2h is 2 × 3,600,000 = 7,200,000 ms.
                    return value * 60 * 60 * 1000;
                }
                return 0L;
            }
            return 0L;
        }
        if (unit.equals("d")) {
            // For example, 1d is 86,400,000 ms.
            return value * 24 * 60 * 60 * 1000;
        }
        return 0L;
    }

    /**
     * Loops until neither a leading token nor a trailing token pattern is left. The returned
     * shouldSkip is always false and is left for the caller to decide.
     */
    public final StripResult stripHeartbeatOk(String text) {
        Regex trailingToken;
        String current;
        String trimmed = StringsKt.trim(text).toString();
        if (StringsKt.isBlank(trimmed)) {
            return new StripResult(false, trimmed, false);
        }
        // This pattern is case-sensitive, unlike the contains, startsWith and indexOf calls around
        // it. It needs the token at the end, followed by at most four non-word characters.
        trailingToken = new Regex(Regex.Companion.escape("HEARTBEAT_OK") + "[^\\w]{0,4}$");
        if (!StringsKt.contains(trimmed, "HEARTBEAT_OK", true)) {
            return new StripResult(false, trimmed, false);
        }
        current = trimmed;
        boolean keepGoing = true;
        boolean didStrip = false;
        while (keepGoing) {
            keepGoing = false;
            String currentTrimmed = StringsKt.trim(current).toString();
            if (!StringsKt.startsWith(currentTrimmed, "HEARTBEAT_OK", true)) {
                if (trailingToken.find(currentTrimmed, 0) != null) {
                    // indexOf takes the first occurrence, which need not be the trailing one. The
                    // loop then runs again: "a HEARTBEAT_OK b HEARTBEAT_OK." becomes "a b
                    // HEARTBEAT_OK." and then "a b .".
                    int tokenIndex = StringsKt.indexOf((CharSequence) currentTrimmed, "HEARTBEAT_OK", 0, true);
                    String before = currentTrimmed.substring(0, tokenIndex);
                    // 12 is the length of "HEARTBEAT_OK"
                    String after = currentTrimmed.substring(tokenIndex + 12);
                    // The single space keeps the words on each side apart, so "All fine.
                    // HEARTBEAT_OK!" becomes "All fine. !".
                    current = StringsKt.trim(StringsKt.trimEnd(before).toString() + " " + StringsKt.trimStart(after).toString()).toString();
                    keepGoing = true;
                    didStrip = true;
                }
            } else {
                // Repeats for stacked tokens: "HEARTBEAT_OK HEARTBEAT_OK done" takes two passes to
                // reach "done".
                current = StringsKt.trimStart(StringsKt.removePrefix(currentTrimmed, (CharSequence) "HEARTBEAT_OK")).toString();
                keepGoing = true;
                didStrip = true;
            }
        }
        return new StripResult(false, StringsKt.trim(new Regex("\\s+").replace(current, " ")).toString(), didStrip);
    }

    /**
     * shouldSkip tells the caller to drop the reply, text is what remains, and didStrip records
     * whether the token was removed. Equality and hash use all three fields.
     */
    public static final class StripResult {
        public final boolean didStrip;
        public final boolean shouldSkip;
        public final String text;

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof StripResult)) {
                return false;
            }
            StripResult other = (StripResult) obj;
            return this.shouldSkip == other.shouldSkip && Intrinsics.areEqual(this.text, other.text) && this.didStrip == other.didStrip;
        }

        public int hashCode() {
            return (((Boolean.hashCode(this.shouldSkip) * 31) + this.text.hashCode()) * 31) + Boolean.hashCode(this.didStrip);
        }

        public String toString() {
            return "StripResult(shouldSkip=" + this.shouldSkip + ", text=" + this.text + ", didStrip=" + this.didStrip + ')';
        }

        public StripResult(boolean shouldSkip, String text, boolean didStrip) {
            this.shouldSkip = shouldSkip;
            this.text = text;
            this.didStrip = didStrip;
        }

        public final boolean getShouldSkip() {
            return this.shouldSkip;
        }

        public final String getText() {
            return this.text;
        }

        public final boolean getDidStrip() {
            return this.didStrip;
        }
    }

    /**
     * A task read from the tasks block of HEARTBEAT.md.
     */
    public static final class HeartbeatTask {
        public final String interval;
        /**
         * Null means the task never ran, which isDue treats as due. This is the only mutable
         * field, yet equals and hashCode use it, so changing it moves a task held in a hash-based
         * collection to a different hash.
         */
        public Long lastRunMs;
        public final String name;
        public final String prompt;

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof HeartbeatTask)) {
                return false;
            }
            HeartbeatTask other = (HeartbeatTask) obj;
            return Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.interval, other.interval) && Intrinsics.areEqual(this.prompt, other.prompt) && Intrinsics.areEqual(this.lastRunMs, other.lastRunMs);
        }

        public int hashCode() {
            int hash = ((((this.name.hashCode() * 31) + this.interval.hashCode()) * 31) + this.prompt.hashCode()) * 31;
            Long lastRun = this.lastRunMs;
            return hash + (lastRun == null ? 0 : lastRun.hashCode());
        }

        public String toString() {
            return "HeartbeatTask(name=" + this.name + ", interval=" + this.interval + ", prompt=" + this.prompt + ", lastRunMs=" + this.lastRunMs + ')';
        }

        public HeartbeatTask(String name, String interval, String prompt, Long lastRunMs) {
            this.name = name;
            this.interval = interval;
            this.prompt = prompt;
            this.lastRunMs = lastRunMs;
        }

        public final String getInterval() {
            return this.interval;
        }

        public final String getName() {
            return this.name;
        }

        public final String getPrompt() {
            return this.prompt;
        }
    }

    public final List<HeartbeatTask> parseTasks(String content) {
        List tasks;
        MatchResult tasksBlock;
        List result;
        tasks = new ArrayList();
        // Group 1 captures the lines right after "tasks:" that start with spaces or tabs followed
        // by a non-space; the first unindented line ends the block.
        tasksBlock = new Regex("tasks:\\s*\\n((?:[ \\t]+\\S.*\\n?)+)", RegexOption.MULTILINE).find(content, 0);
        if (tasksBlock == null) {
            Log.d("HeartbeatTaskParser", "No tasks block found in HEARTBEAT.md");
            // This list is immutable, while the success path returns an ArrayList, so callers must
            // not add to the result.
            result = CollectionsKt.emptyList();
        } else {
            // Each entry needs "- name:", "interval:" and a double-quoted "prompt:" on consecutive
            // lines in that order; entries that differ are skipped without a log. For example,
            // name "inbox", interval "30m" and prompt "Check mail" give HeartbeatTask(inbox, 30m,
            // Check mail, null).
            for (Iterator iterator = new Regex("\\s*-\\s*name:\\s*(.+)\\n\\s*interval:\\s*(.+)\\n\\s*prompt:\\s*\"(.+)\"", RegexOption.MULTILINE).findAll((String) tasksBlock.getGroupValues().get(1), 0).iterator(); iterator.hasNext();) {
                MatchResult match = (MatchResult) iterator.next();
                String name = StringsKt.trim((String) match.getGroupValues().get(1)).toString();
                String interval = StringsKt.trim((String) match.getGroupValues().get(2)).toString();
                // lastRunMs starts null, so every freshly parsed task is due on its first check.
                tasks.add(new HeartbeatTask(name, interval, StringsKt.trim((String) match.getGroupValues().get(3)).toString(), null));
                Log.d("HeartbeatTaskParser", "Parsed task: " + name + ", interval=" + interval);
            }
            result = tasks;
        }
        return result;
    }
}
