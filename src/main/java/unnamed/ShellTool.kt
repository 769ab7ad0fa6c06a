package unnamed

/** shell: runs a shell command on the device (through Shizuku when it runs) and returns its output. */
class ShellTool(
    private val deviceController: DeviceController,
    private val shell: ShizukuHelper?,
) : Tool {
    override val name = "shell"
    override val description = "执行 Shell 命令（Shizuku 可用时以特权权限运行），返回标准输出、错误输出和退出码。"
    override val timeoutMs = 600000L
    override val params = listOf(
        ToolParam("command", "string", "要执行的 Shell 命令", true, null),
        ToolParam("timeout", "integer", "超时秒数（默认 30，最大 600）", false, 30),
    )

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        val command = args["command"] as? String ?: return ApiResult.Error("缺少 command 参数")
        val seconds = ((args["timeout"] as? Number)?.toLong() ?: 30L).coerceIn(1L, 600L)
        val result = kotlinx.coroutines.runInterruptible(kotlinx.coroutines.Dispatchers.IO) {
            val s = shell
            if (s != null && s.isShizukuAvailable()) s.executeCommand(command, seconds * 1000)
            else deviceController.executeShell(command, seconds * 1000)
        }
        val output = buildString {
            append(result.stdout)
            if (result.stderr.isNotBlank()) append(if (isEmpty()) "" else "\n").append("[stderr]\n").append(result.stderr)
        }.ifEmpty { "(无输出)" }
        return if (result.isSuccess) ApiResult.Success(output, "exit code 0")
        else ApiResult.Error("exit code ${result.exitCode}\n$output", result.exitCode)
    }
}
