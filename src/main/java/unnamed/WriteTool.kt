/*
 * Implements the write tool. It checks the path and content arguments, maps the path to a file,
 * and tries a direct write or append first. Only if that throws does it fall back to the shell
 * helper, which copies or appends a temp file with shell commands. Results come back as ApiResult
 * values carrying the absolute path and the character count.
 */
package unnamed

import android.content.Context
import java.io.File

/**
 * write: writes text to a file, creating its parent folders. Paths follow read/edit: relative
 * paths and fensavio:// are in the app's FensaVio folder, absolute paths are taken as given; a
 * file the app may not write goes through Shizuku (temp file + cp).
 */
class WriteTool(
    private val context: Context,
    private val shell: ShizukuHelper?,
) : Tool {
    override val name = "write"
    override val description = "写入文件，自动创建父目录。path 为工作区相对路径（如 MEMORY.md、memory/2025-01-01.md）或绝对路径；append=true 时追加到文件末尾。"
    override val timeoutMs = 30000L
    override val params = listOf(
        ToolParam("path", "string", "文件路径", true, null),
        ToolParam("content", "string", "要写入的内容", true, null),
        ToolParam("append", "boolean", "追加而不是覆盖（默认 false）", false, false),
    )

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        val path = args["path"] as? String ?: return ApiResult.Error("缺少 path 参数")
        // Non-string content is written as its toString text. Only a missing or null value is
        // rejected.
        val content = args["content"]?.toString() ?: return ApiResult.Error("缺少 content 参数")
        // Accepts a boolean true or the string "true". Anything else overwrites the file.
        val append = args["append"] == true || args["append"] == "true"
        val file = resolvePath(path)
        return try {
            // The mkdirs result is not checked. If the folder cannot be made, the write below
            // throws and the shell fallback takes over.
            file.parentFile?.mkdirs()
            if (append) file.appendText(content) else file.writeText(content)
            ApiResult.Success(file.absolutePath, "${if (append) "已追加" else "已写入"} ${content.length} 字符: $path")
        } catch (e: Exception) {
            writeViaShell(file, content, append, e)
        }
    }

    private fun writeViaShell(file: File, content: String, append: Boolean, cause: Exception): ApiResult {
        val s = shell
        // With no shell helper, or one that reports itself unavailable, the direct-write
        // exception's message is returned.
        if (s == null || !s.isShizukuAvailable()) return ApiResult.Error("写入失败: ${cause.message}")
        // The timestamp in the name keeps the temp file apart from earlier ones. It lives in the
        // external cache when there is one, otherwise in the internal cache.
        val temp = File(context.externalCacheDir ?: context.cacheDir, "temp_write_" + System.currentTimeMillis())
        return try {
            temp.writeText(content)
            // Wraps the path in single quotes and writes any quote inside it as '\'' so the shell
            // reads it literally. For example, it's becomes 'it'\''s'.
            val target = "'" + file.absolutePath.replace("'", "'\\''") + "'"
            val parent = "'" + (file.parent ?: "/").replace("'", "'\\''") + "'"
            val op = if (append) "cat ${temp.absolutePath} >> $target" else "cp ${temp.absolutePath} $target"
            // mkdir -p runs first and && chains the copy or append, so it runs only if the folder
            // was made. The command has 30 s to finish.
            val result = s.executeCommand("mkdir -p $parent && $op", 30000L)
            if (result.isSuccess) ApiResult.Success(file.absolutePath, "已写入 ${content.length} 字符: ${file.absolutePath}")
            else ApiResult.Error("写入失败: ${result.stderr.ifBlank { cause.message ?: "" }}")
        } finally {
            // The temp file is deleted whether the command succeeded, failed or threw.
            temp.delete()
        }
    }

    /**
     * The checks run in order. The scheme prefix is stripped, absolute paths are kept as given,
     * paths already under workspace/ stay, and known workspace entries get workspace/ prepended.
     * Known root entries stay at the folder root, and anything else goes under workspace/. So
     * MEMORY.md resolves to workspace/MEMORY.md, while cron/jobs stays cron/jobs.
     */
    private fun resolvePath(path: String): File {
        val ws = WorkspaceManager.INSTANCE
        return when {
            path.startsWith("fensavio://") -> ws.resolveWorkspaceFile(path.removePrefix("fensavio://"))
            path.startsWith("/") -> File(path)
            path.startsWith("workspace/") -> ws.resolveWorkspaceFile(path)
            WORKSPACE_ENTRIES.any { path.startsWith(it) } -> ws.resolveWorkspaceFile("workspace/$path")
            ROOT_ENTRIES.any { path.startsWith(it) } -> ws.resolveWorkspaceFile(path)
            else -> ws.resolveWorkspaceFile("workspace/$path")
        }
    }

    companion object {
        /**
         * Matched with startsWith, so any path beginning with one of these strings, such as
         * memory/notes.md, takes that branch.
         */
        private val WORKSPACE_ENTRIES = listOf("memory/", "sessions/", "skills/", "AGENTS.md", "SOUL.md", "USER.md", "IDENTITY.md", "TOOLS.md", "HEARTBEAT.md", "BOOTSTRAP.md", "MEMORY.md")
        private val ROOT_ENTRIES = listOf("config/", "cron/", "media/", "miniapps/", "token-usage/", ".fensavio/")
    }
}
