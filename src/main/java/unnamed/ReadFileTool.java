/*
 * Reads a file's text, optionally cut to a line range and a character limit, and returns it as an
 * ApiResult for a tool call. execute routes by path: the custom scheme prefix first, then
 * workspace paths, then external-storage paths, and any other absolute path goes to the shell
 * helper. The file routes resolve a File and share readFileText for slicing and truncation; the
 * shell route runs cat and slices its output with sliceLines. Failures come back as error results
 * rather than exceptions.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.io.File;
import kotlin.coroutines.Continuation;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ReadFileTool implements Tool {
    public final Context context;
    public final ShizukuHelper shell;
    public final List<ToolParam> params;
    public final String name = "read";
    public final String title = "Read File";
    public final String description = "Read file contents.\n\nUsage:\n" +
        "- Read any file from workspace or external storage\n" +
        "- Supports relative and absolute paths\n" +
        "- Optional line range (from, lines)\n" +
        "- Paths are auto-resolved: no need to specify full directory structure\n\n" +
        "Path formats:\n" +
        "- Relative path: \"MEMORY.md\" → workspace/MEMORY.md\n" +
        "- Workspace subdir: \"memory/2026-05-23.md\" → workspace/memory/2026-05-23.md\n" +
        "- FensaVio root dir: \"config/model.json\" → FensaVio/config/model.json (auto-detected)\n" +
        "- Absolute path: \"/sdcard/notes.txt\" → External storage\n" +
        "- FensaVio protocol: \"fensavio://media/chat/img.jpg\" → FensaVio root\n\n" +
        "Auto-resolved directories:\n" +
        "- workspace/: memory/, sessions/, skills/, MEMORY.md, AGENTS.md, etc.\n" +
        "- FensaVio root/: config/, cron/, media/, token-usage/\n\n" +
        "Parameters:\n" +
        "- path: File path\n" +
        "- from: Start line (optional, 1-indexed)\n" +
        "- lines: Number of lines to read (optional)";
    public final long timeoutMillis = 30000L;

    public ReadFileTool(Context context, ShizukuHelper shell) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.shell = shell;
        this.params = kotlin.collections.CollectionsKt.listOf(new ToolParam[]{
            new ToolParam("path", "string", "文件路径", true, null, 16, null),
            new ToolParam("from", "integer", "起始行号(1-indexed,可选)", false, null, 16, null),
            new ToolParam("lines", "integer", "读取行数(可选)", false, null, 16, null),
            new ToolParam("maxBytes", "integer", "最大读取字节数(可选,默认32KB,最大128KB)", false, null, 16, null)
        });
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public List<ToolParam> getParams() {
        return this.params;
    }

    @Override
    public long getTimeoutMs() {
        return this.timeoutMillis;
    }

    @Override
    public Object execute(Map<String, ? extends Object> map, Continuation<? super ApiResult> continuation) {
        Object pathArg = map.get("path");
        String path = pathArg instanceof String ? (String) pathArg : null;
        if (path == null) {
            return new ApiResult.Error("缺少 path 参数", 0, 2, null);
        }
        Object fromArg = map.get("from");
        // Only Integer values count for from, lines and maxBytes; a Long or Double is treated as
        // absent. The conversion clamps, so from 1 and from 0 both give offset 0.
        Number fromNumber = fromArg instanceof Integer ? (Integer) fromArg : null;
        // "from" is 1-indexed; convert it to a 0-based line offset
        Integer from = fromNumber != null ? kotlin.coroutines.jvm.internal.Boxing.boxInt(kotlin.ranges.RangesKt.coerceAtLeast(fromNumber.intValue() - 1, 0)) : null;
        Object linesArg = map.get("lines");
        Integer lines = linesArg instanceof Integer ? (Integer) linesArg : null;
        Object maxBytesArg = map.get("maxBytes");
        Integer maxBytes = maxBytesArg instanceof Integer ? (Integer) maxBytesArg : null;
        try {
            // The scheme test must come first: such a path does not start with "/", so
            // isWorkspacePath would claim it. Only the workspace and external routes receive
            // maxBytes.
            if (kotlin.text.StringsKt.startsWith(path, "fensavio://", false)) {
                return readFensavioPath(path, from, lines);
            }
            if (isWorkspacePath(path)) {
                return readWorkspacePath(path, from, lines, maxBytes);
            }
            if (isExternalPath(path)) {
                return readExternal(path, from, lines, maxBytes);
            }
            return readViaShell(path, from, lines);
        } catch (Exception e) {
            return new ApiResult.Error("读取失败: " + e.getMessage(), 0, 2, null);
        }
    }

    /**
     * A missing file is reported together with the absolute path resolvePath chose.
     */
    public final ApiResult readWorkspacePath(String path, Integer from, Integer lines, Integer maxBytes) throws FileNotFoundException {
        File file = resolvePath(path);
        if (file.exists()) {
            String text = readFileText(file, from, lines, maxBytes);
            // readFileText already truncated and appended the marker, so an over-long result
            // exceeds maxBytes again; this trims it back to maxBytes characters plus one marker.
            // For maxBytes 100 on a 500-character file, the result is 100 characters and one
            // marker.
            if (maxBytes != null) {
                if (text.length() > maxBytes) {
                    text = kotlin.text.StringsKt.take(text, maxBytes) + "\n\n[... 文件内容已截断 ...]";
                }
            }
            return new ApiResult.Success(text, "读取成功: " + path);
        }
        return new ApiResult.Error("文件不存在: " + path + " (解析路径: " + file.getAbsolutePath() + ")", 0, 2, null);
    }

    public final ApiResult readExternal(String path, Integer from, Integer lines, Integer maxBytes) {
        File file = new File(path);
        // File.exists is false for a file the app cannot see, and that case returns an error
        // without trying the shell; only a failure while reading falls back.
        if (!file.exists()) {
            return new ApiResult.Error("文件不存在: " + path, 0, 2, null);
        }
        try {
            String text = readFileText(file, from, lines, maxBytes);
            if (maxBytes != null) {
                if (text.length() > maxBytes) {
                    text = kotlin.text.StringsKt.take(text, maxBytes) + "\n\n[... 文件内容已截断 ...]";
                }
            }
            return new ApiResult.Success(text, "读取成功: " + path);
        } catch (Exception e) {
            // Fall back to the shell when direct access to external storage fails
            if (this.shell != null && this.shell.isShizukuAvailable()) {
                return readViaShell(path, from, lines);
            }
            return new ApiResult.Error("读取外部存储失败: " + e.getMessage(), 0, 2, null);
        }
    }

    /**
     * The text after the scheme prefix goes to WorkspaceManager unchanged; from and lines apply,
     * but maxBytes never does on this route.
     */
    public final ApiResult readFensavioPath(String path, Integer from, Integer lines) {
        String relativePath = kotlin.text.StringsKt.removePrefix(path, "fensavio://");
        File file = WorkspaceManager.INSTANCE.resolveWorkspaceFile(relativePath);
        if (!file.exists()) {
            return new ApiResult.Error("文件不存在: " + path + "(完整路径: " + file.getAbsolutePath() + ")", 0, 2, null);
        }
        try {
            return new ApiResult.Success(readFileTextWithDefaults(this, file, from, lines, null, 8, null), "读取成功: " + path);
        } catch (Exception e) {
            return new ApiResult.Error("读取失败: " + e.getMessage(), 0, 2, null);
        }
    }

    public final String readFileText(File file, Integer from, Integer lines, Integer maxBytes) throws FileNotFoundException {
        String text;
        List<String> allLines = kotlin.io.FilesKt.readLines(file, kotlin.text.Charsets.UTF_8);
        if (from == null && lines == null) {
            text = kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8);
        } else {
            int offset = from != null ? from.intValue() : 0;
            // A negative lines makes take throw; the limit of -1 means the "..." argument is never
            // used. maxBytes counts characters, not encoded bytes, and null disables truncation.
            text = kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.take(kotlin.collections.CollectionsKt.drop(allLines, offset), lines != null ? lines.intValue() : Math.max(0, allLines.size() - offset)), "\n", "", "", -1, "...", null);
        }
        if (maxBytes != null) {
            if (text.length() > maxBytes) {
                return kotlin.text.StringsKt.take(text, maxBytes) + "\n\n[... 文件内容已截断 ...]";
            }
        }
        return text;
    }

    /**
     * Needs an available shell helper; runs cat with a 30 second timeout, reports stderr when the
     * result is not a success, and slices stdout without any size limit.
     */
    public final ApiResult readViaShell(String path, Integer from, Integer lines) {
        if (this.shell != null && this.shell.isShizukuAvailable()) {
            try {
                // The "--" keeps a path beginning with "-" from being read as a cat option.
                ShizukuHelper.CommandResult result = this.shell.executeCommand("cat -- " + quoteShellArg(path), 30000L);
                if (!result.isSuccess()) {
                    return new ApiResult.Error("Shell 读取失败: " + result.getStderr(), 0, 2, null);
                }
                return new ApiResult.Success(sliceLines(result.getStdout(), from, lines), "读取成功(通过 Shell): " + path);
            } catch (Exception e) {
                return new ApiResult.Error("Shell 读取异常: " + e.getMessage(), 0, 2, null);
            }
        }
        return new ApiResult.Error("需要 Shell 权限才能读取: " + path, 0, 2, null);
    }

    /**
     * Single-quotes the argument and turns each embedded quote into '\'' (close, escaped quote,
     * reopen), so it's becomes 'it'\''s'.
     */
    private static String quoteShellArg(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Only bit 8 of mask is checked, and it replaces maxBytes with null; marker is not read.
     */
    public static String readFileTextWithDefaults(ReadFileTool readFileTool, File file, Integer from, Integer lines, Integer maxBytes, int mask, Object marker) throws FileNotFoundException {
        if ((mask & 8) != 0) {
            maxBytes = null;
        }
        return readFileTool.readFileText(file, from, lines, maxBytes);
    }

    /**
     * Absolute paths are used as given, and workspace/ paths go straight to WorkspaceManager.
     * Known workspace entries get workspace/ prefixed, so MEMORY.md becomes workspace/MEMORY.md,
     * while root entries such as config/model.json are resolved bare. Matching is a case-sensitive
     * prefix test, so MEMORY.md.bak also counts as a workspace entry.
     */
    private final File resolvePath(String path) {
        if (kotlin.text.StringsKt.startsWith(path, "/", false)) {
            return new File(path);
        }
        if (kotlin.text.StringsKt.startsWith(path, "workspace/", false)) {
            return WorkspaceManager.INSTANCE.resolveWorkspaceFile(path);
        }
        List<String> workspaceEntries = kotlin.collections.CollectionsKt.listOf(new String[]{"memory/", "sessions/", "skills/", "AGENTS.md", "SOUL.md", "USER.md", "IDENTITY.md", "TOOLS.md", "HEARTBEAT.md", "BOOTSTRAP.md", "MEMORY.md"});
        List<String> rootEntries = kotlin.collections.CollectionsKt.listOf(new String[]{"config/", "cron/", "media/", "token-usage/", ".fensavio/"});
        // Known workspace entries live under workspace/
        if (!workspaceEntries.isEmpty()) {
            Iterator<String> it = workspaceEntries.iterator();
            while (it.hasNext()) {
                if (kotlin.text.StringsKt.startsWith(path, it.next(), false)) {
                    return WorkspaceManager.INSTANCE.resolveWorkspaceFile("workspace/" + path);
                }
            }
        }
        // Known root entries live directly under the app root
        if (!rootEntries.isEmpty()) {
            for (String prefix : rootEntries) {
                if (kotlin.text.StringsKt.startsWith(path, prefix, false)) {
                    return WorkspaceManager.INSTANCE.resolveWorkspaceFile(path);
                }
            }
        }
        // An unknown path tries workspace/ first, then the bare path; if neither exists, the
        // workspace candidate is returned, so a not-found error names that location.
        WorkspaceManager workspaceManager = WorkspaceManager.INSTANCE;
        File workspaceFile = workspaceManager.resolveWorkspaceFile("workspace/" + path);
        if (workspaceFile.exists()) {
            return workspaceFile;
        }
        File rootFile = workspaceManager.resolveWorkspaceFile(path);
        if (rootFile.exists()) {
            return rootFile;
        }
        return workspaceFile;
    }

    /**
     * True for every relative path; among absolute paths only the /data/data package prefix
     * qualifies, and resolvePath then uses such a path as given.
     */
    public final boolean isWorkspacePath(String path) {
        return !kotlin.text.StringsKt.startsWith(path, "/", false) || kotlin.text.StringsKt.startsWith(path, "workspace/", false) || kotlin.text.StringsKt.startsWith(path, "skills/", false) || kotlin.text.StringsKt.startsWith(path, "/data/data/com.fensavio/", false);
    }

    /**
     * Absolute paths that are neither workspace nor external fall through to the shell route.
     */
    public final boolean isExternalPath(String path) {
        return kotlin.text.StringsKt.startsWith(path, "/sdcard/", false) || kotlin.text.StringsKt.startsWith(path, "/storage/emulated/", false);
    }

    /**
     * Slices shell output like readFileText, but lines also splits on \r\n and \r, so cat output
     * "a\nb\n" becomes three lines, the last one empty, once a range is given.
     */
    public final String sliceLines(String text, Integer from, Integer lines) {
        if (from == null && lines == null) {
            return text;
        }
        List<String> allLines = kotlin.text.StringsKt.lines(text);
        int offset = from != null ? from.intValue() : 0;
        return kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.take(kotlin.collections.CollectionsKt.drop(allLines, offset), lines != null ? lines.intValue() : Math.max(0, allLines.size() - offset)), "\n", "", "", -1, "...", null);
    }

        public ToolSchema getSchema() {
        return Tool.super.toSchema();
    }

        public String getSummary() {
        return Tool.super.describe();
    }

        /**
         * Returns one entry built from the tool name and the map's toString, such as read
         * {path=MEMORY.md}.
         */
        public List<String> describeCall(Map<String, ? extends Object> map) {
        return java.util.Collections.singletonList(getName() + " " + map);
    }
}
