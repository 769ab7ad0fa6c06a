/*
 * Checks a JSON configuration at a few fixed dotted paths and returns the problems as ConfigError
 * entries. buildValidationIssues runs the checks in a fixed order over one shared list. Each check
 * walks its path one key at a time through nested JSONObjects. An absent key is never an issue,
 * since defaults apply; only broken nesting, badly formatted colors and out-of-range heartbeat
 * intervals are reported.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates configuration values at known paths and collects the issues found.
 */
public final class ConfigValidator {

    public static final ConfigValidator INSTANCE = new ConfigValidator();

    public final List buildValidationIssues(JSONObject config) throws org.json.JSONException {
        Intrinsics.checkNotNullParameter(config, "config");
        ArrayList issues = new ArrayList<>();

        // Validate common paths
        validatePath(config, "agents.defaults.model", issues);
        // primaryColor is both structure-checked and format-checked. A broken nesting on that path
        // is reported once by validatePath, while validateColor returns quietly; accentColor gets
        // only the format check.
        validatePath(config, "ui.theme.primaryColor", issues);
        validateColor(config, "ui.theme.primaryColor", issues);
        validateColor(config, "ui.theme.accentColor", issues);
        validateHeartbeatInterval(config, issues);

        return issues;
    }

    /**
     * An issue is added only when a non-JSONObject value sits where another part still follows. A failed
     * m check only logs and returns without adding an issue.
     */
    public final void validatePath(JSONObject config, String path, List issues) throws org.json.JSONException {
        Object current = config;
        // Splitting on "." with no limit yields each key in turn; for example,
        // "agents.defaults.model" gives three parts.
        List<String> parts = (List<String>) kotlin.text.StringsKt.split(path, new String[]{"."}, false, 0);

        for (String part : parts) {
            if (current instanceof JSONObject) {
                if (!((JSONObject) current).has(part)) {
                    // Missing path falls back to the default value
                    Log.d("ConfigValidator", "Path not found: " + path + " (will use default)");
                    return;
                }
                current = ((JSONObject) current).get(part);
            } else {
                // Example: with {"ui":{"theme":"dark"}}, the walk for ui.theme.primaryColor
                // reaches the string "dark" while the part primaryColor remains. One issue is
                // added and the loop stops.
                issues.add(new ConfigError(path, "Invalid path structure"));
                break;
            }
        }
    }

    /**
     * An absent path or a non-JSONObject value before the end returns quietly. Errors are logged, never
     * reported as issues.
     */
    public final void validateColor(JSONObject config, String path, List issues) {
        try {
            Object current = config;
            for (String part : (List<String>) kotlin.text.StringsKt.split(path, new String[]{"."}, false, 0)) {
                if (current instanceof JSONObject) {
                    if (!((JSONObject) current).has(part)) return;
                    current = ((JSONObject) current).get(part);
                } else return;
            }
            // Non-string values are checked through toString, so a number such as 123 fails the
            // pattern. An empty string is skipped and raises no issue.
            String colorStr = current.toString();
            if (colorStr.length() > 0 && !isValidHexColor(colorStr)) {
                issues.add(new ConfigError(path, "Invalid color format: " + colorStr + " (expected #RRGGBB)"));
            }
        } catch (Exception e) {
            Log.w("ConfigValidator", "Failed to validate color: " + path, e);
        }
    }

    public final void validateHeartbeatInterval(JSONObject config, List issues) {
        try {
            Object current = config;
            for (String part : (List<String>) kotlin.text.StringsKt.split("agents.defaults.heartbeat.intervalMinutes", new String[]{"."}, false, 0)) {
                if (current instanceof JSONObject) {
                    if (!((JSONObject) current).has(part)) return;
                    current = ((JSONObject) current).get(part);
                } else return;
            }

            // A value whose text is not a plain integer, such as 30.0 or "abc", ends the check
            // silently with no issue.
            Integer interval = kotlin.text.StringsKt.toIntOrNull(current.toString());
            if (interval == null) return;

            // Accepts 1 through 720 inclusive: 720 passes, while 0 or 721 adds an issue.
            if (interval < 1 || interval >= 721) {
                issues.add(new ConfigError(
                    "agents.defaults.heartbeat.intervalMinutes",
                    "Invalid intervalMinutes: " + interval + " (expected 1~720)"
                ));
            }
        } catch (Exception e) {
            Log.w("ConfigValidator", "Failed to validate heartbeat interval", e);
        }
    }

    public final boolean isValidHexColor(String color) {
        // Requires # and exactly six hex digits of either case: #1a2B3c matches, while #fff and
        // 1a2b3c do not. A new Regex is built on each call.
        return new kotlin.text.Regex("^#[0-9A-Fa-f]{6}$").matches(color);
    }
}
