/*
 * Routes one proot tool call to exec, install, status or uninstall, based on the "action"
 * argument, and turns ProotManager's results into ApiResult text. The constructor gives
 * ProotManager the app files directory before any action runs, so every later call works against
 * that shared manager state. exec runs the command on the IO dispatcher with a caller-chosen
 * timeout. install starts a background coroutine and returns at once. status reports the manager's
 * progress and status values while it says an install is running, so callers poll status after
 * install.
 */
package unnamed

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single tool that covers all proot operations via an `action` parameter:
 *   exec, install, status, uninstall
 */
class ProotTool(private val context: Context) : Tool {

    override val name = "proot"
    val displayName = "Proot Linux 环境"
    /**
     * 300000 ms is 300 seconds, the same as the default timeout that exec passes when the caller
     * gives none.
     */
    override val timeoutMs: Long = 300000L

    init {
        // Runs once per instance, so the files path is set before execute can reach any
        // ProotManager call.
        ProotManager.setFilesDir(context.filesDir.absolutePath)
    }

    override val description = """
        Execute commands in an Ubuntu Linux environment via proot.

        **⚠️ CRITICAL: Choose the right tool!**
        - Use **shell** for Android operations (95% of cases)
        - Use **proot** ONLY when Android can't do it (Python, Node.js, apt, etc.)

        **Don't overuse proot!** Most tasks should use shell instead.

        **When to use PROOT (Linux environment):**
        - Python scripts: `python3 script.py`, `pip install`
        - Node.js: `node app.js`, `npm install`, `node -e "code"`
        - Linux packages: `apt-get install`, `apt update`
        - Linux tools: `grep -P`, `sed -E`, `awk`, `curl` with advanced features
        - Development: `git`, `npm`, `python`, `node`, `make`, `gcc`

        **When to use SHELL (Android environment):**
        - UI automation: `input tap 500 1000`, `input swipe 500 1000 500 500`
        - App control: `am start -n com.app/.MainActivity`, `pm list packages`
        - Settings: `settings get secure accessibility_enabled`
        - File operations: `screencap /sdcard/screen.png`, `cat /proc/meminfo`
        - System: `su`, `dumpsys`, `getprop`, `setprop`
        - ANYTHING Android-specific

        **Architecture:** Ubuntu 24.04.4 for ARM64

        **Path mapping:**
        | Proot Path | Description |
        |------------|-------------|
        | `/root` | Ubuntu system directory (internal storage, symlinks work) |
        | `/root/home` | User files → maps to sdcard workspace/proot/home |
        | `/root/.fensavio` | FensaVio config (proot-compat.js, node-wrapper.js, etc.) |
        | `/shared` | Shared folder → visible in file manager |
        | `/workspace` | Agent workspace (MEMORY.md, AGENTS.md, etc.) |
        | `/sdcard` | Full phone storage access |
        | `/tmp` | Temporary files (tmpfs, in-memory) |

        **Actions:**
        - exec: Execute command in Ubuntu environment
        - install: Download & install Ubuntu rootfs (~500MB, one-time)
        - status: Check if proot is installed
        - uninstall: Remove Ubuntu rootfs

        **Examples (correct usage):**
        ✅ proot exec "python3 bot.py"
        ✅ proot exec "pip install requests && python3 bot.py"
        ✅ proot exec "node -e 'console.log(1+1)'"
        ✅ proot exec "apt-get install -y neofetch && neofetch"
        ✅ proot install
        ✅ proot status

        **Examples (WRONG - should use shell instead):**
        ❌ proot exec "input tap 500 1000" → Use shell!
        ❌ proot exec "am start -n com.app/.Main" → Use shell!
        ❌ proot exec "screencap /sdcard/screen.png" → Use shell!
    """.trimIndent()

    /**
     * command is marked optional here because only exec needs it, and exec checks for it itself;
     * timeout may be any numeric type.
     */
    override val params = listOf(
        ToolParam("action", "string", "操作: exec/install/status/uninstall", true, null),
        ToolParam("command", "string", "要执行的命令（action=exec 时必填）", false, null),
        ToolParam("timeout", "integer", "超时秒数（可选，默认300）", false, null)
    )

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        // A missing action and a non-string action (for example the number 1) both fail the safe
        // cast and give this same error.
        val action = args["action"] as? String
            ?: return ApiResult.Error("缺少 action 参数。可用: exec/install/status/uninstall")

        return when (action) {
            "exec" -> exec(args)
            "install" -> install()
            "status" -> status()
            "uninstall" -> uninstall()
            else -> ApiResult.Error("未知操作: $action。可用: exec/install/status/uninstall")
        }
    }

    // --- status ---

    private fun status(): ApiResult {
        val details = ProotManager.getStatusDetails(context)
        // Each value falls back to false or 0 when its key is absent or holds another type; a size
        // stored as Int fails the Long cast and shows as 0 B.
        val installed = details["installed"] as? Boolean ?: false
        val installing = details["installing"] as? Boolean ?: false
        val rootfsSize = details["rootfsSize"] as? Long ?: 0L
        val python3 = details["python3Available"] as? Boolean ?: false
        val node = details["nodeAvailable"] as? Boolean ?: false

        val sb = StringBuilder()
        sb.appendLine("Proot 环境: ${if (installed) "✅ 已安装" else "❌ 未安装"}")

        if (installing) {
            // Treats progress as a fraction and truncates it: 0.426 becomes 42, and 0.999 becomes
            // 99, not 100.
            val progress = (ProotManager.progress.value * 100).toInt()
            sb.appendLine("安装进度: $progress%")
            sb.appendLine("当前状态: ${ProotManager.status.value}")
        }

        if (installed) {
            sb.appendLine("Rootfs 大小: ${formatBytes(rootfsSize)}")
            sb.appendLine("Python3: ${if (python3) "✅ 可用" else "❌ 未安装"}")
            sb.appendLine("Node.js: ${if (node) "✅ 可用" else "❌ 未安装"}")
        }

        sb.appendLine()
        sb.appendLine("使用 proot exec \"python3 script.py\" 执行命令")
        if (!installed) {
            sb.appendLine("使用 proot install 安装环境")
        }

        // trim drops the trailing newline left by the last appendLine.
        return ApiResult.Success(sb.toString().trim(), "Status checked")
    }

    /**
     * Uses 1000-based units, so 1_500_000 gives "1.5 MB" and 999 gives "999 B"; the decimal
     * separator follows the default locale.
     */
    fun formatBytes(bytes: Long): String {
        return when {
            bytes >= 1_000_000_000 -> "%.1f GB".format(bytes / 1e9)
            bytes >= 1_000_000 -> "%.1f MB".format(bytes / 1e6)
            bytes >= 1_000 -> "%.1f KB".format(bytes / 1e3)
            else -> "$bytes B"
        }
    }

    // --- exec ---

    suspend fun exec(args: Map<String, Any?>): ApiResult {
        val command = args["command"] as? String
            ?: return ApiResult.Error("action=exec 时需要 command 参数")

        if (!ProotManager.isInstalled()) {
            return ApiResult.Error(
                "Proot 环境未安装。需要先安装 Ubuntu rootfs（约500MB）。\n" +
                "你可以让我安装：调用 proot install\n" +
                "或在侧边栏「Proot 环境」页面手动安装。"
            )
        }

        // Accepts any Number, so 12.9 becomes 12 through toLong; a missing or non-numeric value
        // gives 300 seconds.
        val timeout = (args["timeout"] as? Number)?.toLong() ?: 300L

        return try {
            // Moves the blocking command run off the caller's dispatcher; the coroutine waits here
            // until ProotManager.execute returns.
            val result = withContext(Dispatchers.IO) {
                ProotManager.execute(context, command, timeoutSeconds = timeout)
            }

            if (result.isSuccess) {
                // Output made only of whitespace counts as empty and gets the placeholder success
                // text.
                val output = result.output.trim()
                ApiResult.Success(
                    if (output.isEmpty()) "命令执行成功（无输出）" else output,
                    "[proot] 执行完成"
                )
            } else {
                // Prefers errorMsg and falls back to the raw output when errorMsg is null.
                ApiResult.Error("[proot] ${result.errorMsg ?: result.output}")
            }
        } catch (e: Exception) {
            // Exceptions thrown while running the command become an Error result instead of
            // propagating out of execute.
            ApiResult.Error("[proot] 执行异常: ${e.message}")
        }
    }

    // --- install ---

    suspend fun install(): ApiResult {
        // The installed check comes before the installing check, so a finished install never
        // reports progress.
        if (ProotManager.isInstalled()) {
            return ApiResult.Success("Proot 环境已安装，无需重复安装。", "Already installed")
        }

        if (ProotManager.isInstalling()) {
            val progress = (ProotManager.progress.value * 100).toInt()
            val statusMsg = ProotManager.status.value
            return ApiResult.Success(
                "正在安装中... $statusMsg ($progress%)",
                "Installing"
            )
        }

        // Start installation in background, don't block the tool call
        GlobalScope.launch(Dispatchers.IO) {
            // GlobalScope ties this job to no caller, so it keeps running after the tool call
            // returns. A failure is only logged, which leaves status as the caller's only view of
            // the outcome.
            try {
                ProotManager.install(context)
            } catch (e: Exception) {
                Log.e("ProotTool", "Background install failed: ${e.message}")
            }
        }

        // Returns before the installation finishes; this success only means the job was launched.
        return ApiResult.Success(
            "Proot 安装已启动（后台进行，约需 10-20 分钟）。\n" +
            "请定期调用 proot status 查看进度，安装完成后即可使用 proot exec 执行命令。",
            "Install started"
        )
    }

    // --- uninstall ---

    fun uninstall(): ApiResult {
        // Uninstalling when nothing is installed counts as success, not as an error.
        if (!ProotManager.isInstalled()) {
            return ApiResult.Success("Proot 环境未安装，无需卸载。")
        }
        // The Boolean from ProotManager alone decides between the success and permission-failure
        // messages.
        val success = ProotManager.uninstall(context)
        return if (success) {
            ApiResult.Success("Proot 环境已卸载，存储空间已释放。")
        } else {
            ApiResult.Error("卸载失败，请检查文件权限。")
        }
    }
}
