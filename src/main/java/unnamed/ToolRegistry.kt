/*
 * Maps tool names to display metadata: an emoji plus Chinese and English titles and descriptions.
 * Lookups go through metaFor, which checks the fixed table first, then treats names containing a
 * double underscore as MCP tools, and otherwise builds a generic entry. emojiFor and titleEnFor
 * each return one field of that result, and toTitle builds titles for names not in the table.
 */
package unnamed

object ToolRegistry {
    data class ToolMeta(val emoji: String, val title: String, val titleEn: String, val desc: String, val descEn: String)

    /**
     * linkedMapOf keeps insertion order, so iterating tools yields them as written here; some
     * keys, such as shell and exec or search and memory_search, share titles.
     */
    val tools = linkedMapOf(
        "read"              to ToolMeta("📖", "读取", "Read", "读取文件内容，支持相对/绝对路径和行范围", "Read file contents, supports relative/absolute paths and line ranges"),
        "write"             to ToolMeta("✍️", "写入", "Write", "写入文件，自动创建父目录", "Write file, auto-create parent directories"),
        "edit"              to ToolMeta("📝", "编辑", "Edit", "精准替换文件内容，oldText→newText", "Precise text replacement, oldText→newText"),
        "shell"             to ToolMeta("💻", "Shell", "Shell", "执行 Shell 命令（特权权限）", "Execute Shell commands (privileged permission)"),
        "exec"              to ToolMeta("💻", "Shell", "Shell", "执行 Shell 命令", "Execute Shell commands"),
        "image"             to ToolMeta("👁️", "识图", "Image", "VLM 分析图片内容", "VLM analyze image content"),
        "search"            to ToolMeta("🧠", "记忆搜索", "Search", "BM25 搜索记忆文件", "BM25 search memory files"),
        "memory_search"     to ToolMeta("🧠", "记忆搜索", "Search", "BM25 搜索记忆文件", "BM25 search memory files"),
        "web_fetch"         to ToolMeta("🌐", "抓取网页", "Fetch", "提取网页可读文本", "Extract readable text from web pages"),
        "location"          to ToolMeta("📍", "定位", "Location", "GPS 精确定位（5-30m）", "GPS precise location (5-30m)"),
        "config"            to ToolMeta("⚙️", "配置", "Config", "读写应用配置", "Read/write app config"),
        "cron"              to ToolMeta("⏰", "定时", "Cron", "定时任务管理", "Cron job management"),
        "sessions_list"     to ToolMeta("📋", "会话", "Sessions", "会话记录列表", "Session records list"),
        "vdisplay"          to ToolMeta("🖥️", "虚拟屏", "VDisplay", "虚拟屏操作", "Virtual display operations"),
        "accessibility"     to ToolMeta("♿", "无障碍", "A11y", "无障碍服务操作", "Accessibility service operations"),
        "proot"             to ToolMeta("🐧", "Proot", "Proot", "Linux 环境命令", "Linux environment commands"),
        "miniapp"           to ToolMeta("🧩", "小程序", "MiniApp", "小程序管理", "Mini app management"),
        "mcp"               to ToolMeta("🔗", "MCP", "MCP", "MCP 服务管理", "MCP service management"),
        "make_call"         to ToolMeta("📞", "拨号", "Call", "AI语音通话，自动拨打并对话", "AI voice call, auto-dial and converse"),
    )

    fun emojiFor(name: String): String = metaFor(name).emoji

    fun metaFor(name: String): ToolMeta {
        tools[name]?.let { return it }
        // Example: "files__read_file" has no table entry, so the text before the first "__",
        // "files", becomes the server and the English title is "Files".
        if (name.contains("__")) {
            val server = name.split("__", limit = 2)[0]
            val serverTitle = toTitle(server)
            return ToolMeta("🔗", "MCP", serverTitle, "MCP 工具: $server", "MCP tool: $server")
        }
        // The fallback keeps the raw name as the Chinese title and leaves both descriptions empty.
        return ToolMeta("🔧", name, toTitle(name), "", "")
    }

    fun titleEnFor(name: String): String = metaFor(name).titleEn

    fun toTitle(name: String): String {
        val cleaned = name.replace("_", " ").trim()
        // An empty name, or one made only of underscores and spaces, yields "Tool".
        if (cleaned.isEmpty()) return "Tool"
        // Splits on whitespace runs, and parts of at most two characters that uppercasing leaves
        // unchanged stay as written, so "get_AI_reply" becomes "Get AI Reply".
        return cleaned.split("\\s+".toRegex()).joinToString(" ") { part ->
            if (part.length <= 2 && part.uppercase() == part) {
                part
            } else {
                part.replaceFirstChar { ch -> ch.uppercase() }
            }
        }
    }
}
