/*
 * Handles one action, "status", by reading two secure settings through the Shizuku shell helper
 * and returning a text report plus a short Chinese summary. A missing or unknown action, or an
 * unavailable Shizuku, returns an error before any command runs.
 */
package unnamed

/**
 * accessibility: reports whether accessibility is on and which services are enabled (read from
 * the secure settings through Shizuku; the app ships no accessibility service of its own).
 */
class AccessibilityTool : Tool {
    override val name = "accessibility"
    override val description = "无障碍服务操作：action=status 查看无障碍是否开启及已启用的服务。"
    override val params = listOf(
        ToolParam("action", "string", "操作类型：status", true, null),
    )

    private val shell = ShizukuHelper()

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        val action = args["action"] as? String ?: return ApiResult.Error("缺少 action 参数")
        if (action != "status") return ApiResult.Error("未知操作: $action (支持: status)")
        if (!shell.isShizukuAvailable()) return ApiResult.Error("Shizuku 未运行或未授权，无法读取无障碍设置")
        val enabled = shell.executeCommand("settings get secure accessibility_enabled", 10000L)
        val services = shell.executeCommand("settings get secure enabled_accessibility_services", 10000L)
        if (!enabled.isSuccess) return ApiResult.Error("读取失败: ${enabled.stderr.ifBlank { enabled.stdout }}")
        // Only an exact "1" counts as on. The services value is split on colons, so "a/.S:b/.T"
        // gives the lines "- a/.S" and "- b/.T". A blank result or a literal "null" gives
        // "(none)".
        val on = enabled.stdout.trim() == "1"
        val list = services.stdout.trim().takeUnless { it.isEmpty() || it == "null" }?.split(":") ?: emptyList()
        return ApiResult.Success(
            "accessibility_enabled=${if (on) 1 else 0}\nservices:\n" + list.joinToString("\n") { "- $it" }.ifEmpty { "(none)" },
            "无障碍: ${if (on) "已开启" else "未开启"}"
        )
    }
}
