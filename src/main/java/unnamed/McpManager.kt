/*
 * Keeps one shared registry of MCP server connections, backed by a JSON config file in the
 * workspace directory, and copies each connected server's tools into ToolRegistry2. Configs are
 * read by loadServerConfigs and written by saveServers. connectServer first drops any connection
 * with the same name, then connects a new client on the IO dispatcher. On success it records the
 * client and one wrapper per tool, and disconnectServer undoes that by name. The batch paths call
 * connectServer or registerServer for each config and collect errors per server instead of
 * stopping.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * MCP 服务器管理器 — 注册、管理所有 MCP 服务器
 *
 * 从 mcp_servers.json 读取配置，自动连接并注册工具到 ToolRegistry2
 */
class McpManager private constructor(private val context: Context) {

    /**
     * Keyed by server name. It holds only clients whose connect call succeeded.
     */
    private val clients = mutableMapOf<String, McpClient>()
    /**
     * Every wrapper this manager has put into ToolRegistry2. disconnectServer picks entries by the
     * wrapper's client config name.
     */
    private val tools = mutableListOf<McpToolWrapper>()

    companion object {
        // Volatile, so the unlocked first reads in init and getInstance see an instance published
        // inside the synchronized block.
        @Volatile private var instance: McpManager? = null

        fun getInstance(): McpManager {
            // Never creates an instance, so init must have run first.
            return instance ?: throw IllegalStateException("McpManager 未初始化，请先调用 init()")
        }

        fun init(context: Context): McpManager {
            // Double-checked locking: the fast path returns without locking, and the second check
            // stops two racing callers from both constructing. Once an instance exists, the
            // context passed to later init calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: McpManager(context).also { instance = it }
            }
        }

        fun isInitialized(): Boolean = instance != null
    }

    // ── 配置文件路径 ────────────────────────────────────────────

    private fun getConfigFile(): File =
        File(WorkspaceManager.INSTANCE.getWorkspaceDir(), "mcp_servers.json")

    // ── 加载和保存配置 ────────────────────────────────────────

    fun loadServerConfigs(): List<McpServerConfig> {
        val file = getConfigFile()
        // A missing file gives the same empty result as an unreadable one.
        if (!file.exists()) {
            Log.d("McpManager", "配置文件不存在: ${file.absolutePath}")
            return emptyList()
        }
        return try {
            val json = JSONObject(file.readText())
            // A file without a "servers" array yields no configs. Because the catch wraps the
            // whole mapping, one bad entry discards every entry.
            val servers = json.optJSONArray("servers") ?: return emptyList()
            (0 until servers.length()).map { i ->
                McpServerConfig.Companion.fromJson(servers.getJSONObject(i))
            }
        } catch (e: Exception) {
            Log.e("McpManager", "加载配置失败: ${e.message}")
            emptyList()
        }
    }

    fun saveServers(servers: List<McpServerConfig>) {
        val file = getConfigFile()
        val json = JSONObject().apply {
            put("servers", JSONArray().apply {
                servers.forEach { put(it.toJson()) }
            })
        }
        // Rewrites the whole file. An empty list still writes a "servers" key with an empty array,
        // indented two spaces.
        file.writeText(json.toString(2))
        Log.i("McpManager", "配置已保存: ${servers.size} 个服务器")
    }

    // ── 批量连接所有服务器 ──────────────────────────────────────

    suspend fun connectAllServers(): Result<Int> {
        // Disabled configs are never connected here.
        val servers = loadServerConfigs().filter { it.enabled }
        var totalTools = 0
        val errors = mutableListOf<String>()

        for (server in servers) {
            val result = connectServer(server)
            if (result.isSuccess) {
                // A successful result always carries the tool list, so the non-null assertion
                // holds.
                totalTools += result.getOrNull()!!.size
            } else {
                errors.add("${server.name}: ${result.exceptionOrNull()?.message}")
                Log.w("McpManager", "连接 ${server.name} 失败: ${result.exceptionOrNull()?.message}")
            }
        }

        Log.i("McpManager", "MCP 连接完成: $totalTools 个工具, ${errors.size} 个失败")
        // Always success, even when every server fails, because failures are only logged. For
        // example, one server with 3 tools and one failing server return success(3).
        return Result.success(totalTools)
    }

    /** Reconnects every enabled server (the screen's refresh); each failure is "name: message". */
    suspend fun refreshConnections(): RefreshResult = RefreshResult(
        loadServerConfigs().filter { it.enabled }.mapNotNull { server ->
            connectServer(server).exceptionOrNull()?.let { "${server.name}: ${it.message}" }
        }
    )

    /**
     * An empty list means every enabled server reconnected.
     */
    data class RefreshResult(val errors: List<String>)

    // ── 连接指定服务器 ──────────────────────────────────────────

    suspend fun connectServer(config: McpServerConfig): Result<List<McpToolWrapper>> {
        // 如果已存在，先断开
        disconnectServer(config.name)

        val client = McpClient(config, context)
        // connect may block, so it runs on the IO dispatcher.
        val tools = withContext(Dispatchers.IO) {
            client.connect()
        }

        // The new client is not stored on failure, and the earlier disconnectServer call has
        // already dropped any old connection under this name.
        if (tools.isFailure) {
            return Result.failure(tools.exceptionOrNull()!!)
        }

        clients[config.name] = client
        // Wrappers are built from client.tools rather than from the value returned by connect.
        val wrappers = client.tools.map { tool ->
            val wrapper = McpToolWrapper(client, tool)
            ToolRegistry2.register(wrapper)
            this@McpManager.tools.add(wrapper)
            wrapper
        }

        Log.i("McpManager", "已连接 ${config.name}: ${wrappers.size} 个工具")
        return Result.success(wrappers)
    }

    // ── 按名称连接服务器 ────────────────────────────────────────

    suspend fun connectNamedServer(name: String): Result<List<McpToolWrapper>> {
        val servers = loadServerConfigs()
        // Takes the first config with a matching name, and connects it even if it is disabled.
        val config = servers.firstOrNull { it.name == name }
            ?: return Result.failure(Exception("未找到服务器: $name"))
        return connectServer(config)
    }

    // ── 断开服务器 ──────────────────────────────────────────────

    fun disconnectServer(name: String) {
        // An unknown name returns here without touching the registry.
        val client = clients.remove(name) ?: return
        // 注销对应的工具
        tools.removeAll { wrapper ->
            if (wrapper.client.config.name == name) {
                ToolRegistry2.unregister(wrapper.name)
                true
            } else false
        }
        // The client is closed only after its tools leave the registry.
        client.disconnect()
        Log.i("McpManager", "已断开: $name")
    }

    // ── 通过 JSON 加载服务器 ────────────────────────────────────

    suspend fun loadServers(json: String): Pair<Int, List<String>> {
        val errors = mutableListOf<String>()
        val servers = mutableListOf<McpServerConfig>()

        try {
            val root = JSONObject(json)
            // Each key under mcpServers becomes the server name.
            val mcpServers = root.optJSONObject("mcpServers")
                ?: return Pair(0, listOf("JSON 格式错误：缺少 mcpServers 字段"))

            for (key in mcpServers.keys()) {
                try {
                    val entry = mcpServers.getJSONObject(key)
                    val type = entry.optString("type", "")
                    val transport = entry.optString("transport", "")
                    val url = entry.optString("url", "")
                    val command = entry.optString("command", "")

                    // 自动检测传输类型
                    val effectiveTransport = when {
                        // An explicit transport or type wins over auto-detection, checked in this
                        // order. {"type":"streamableHttp"} gives "http", {"command":"npx"} alone
                        // gives "stdio", and an entry with no command or url falls back to "http".
                        transport.equals("sse", ignoreCase = true) || type.equals("sse", ignoreCase = true) -> "sse"
                        type.equals("streamablehttp", ignoreCase = true) -> "http"
                        transport.equals("stdio", ignoreCase = true) || type.equals("stdio", ignoreCase = true) -> "stdio"
                        // 自动检测
                        command.isNotEmpty() -> "stdio"
                        url.isNotEmpty() -> "http"
                        else -> "http"
                    }

                    val args = mutableListOf<String>()
                    entry.optJSONArray("args")?.let { arr ->
                        for (j in 0 until arr.length()) args.add(arr.getString(j))
                    }

                    val env = mutableMapOf<String, String>()
                    entry.optJSONObject("env")?.let { envObj ->
                        for (k in envObj.keys()) env[k] = envObj.getString(k)
                    }

                    val headers = mutableMapOf<String, String>()
                    entry.optJSONObject("headers")?.let { hObj ->
                        for (k in hObj.keys()) headers[k] = hObj.getString(k)
                    }

                    // Arguments are positional in McpServerConfig's constructor order.
                    // timeoutSeconds defaults to 30 when it is absent.
                    val config = McpServerConfig(
                        key, url, effectiveTransport, command, args, env, headers,
                        true, entry.optString("description", ""), "",
                        entry.optInt("timeoutSeconds", 30), true
                    )
                    servers.add(config)
                } catch (e: Exception) {
                    // A malformed entry is reported under its key and skipped, and later entries
                    // are still parsed.
                    errors.add("$key: ${e.message}")
                }
            }

            // 注册所有服务器
            var registered = 0
            for (server in servers) {
                // registerServer saves before it connects, so a server that fails to connect still
                // stays in the config file.
                val result = registerServer(server)
                if (result.isSuccess) {
                    registered++
                } else {
                    errors.add("${server.name}: 连接失败 - ${result.exceptionOrNull()?.message}")
                }
            }

            // The count includes only servers that connected; parse and connect errors share one
            // list.
            return Pair(registered, errors)
        } catch (e: Exception) {
            // Any failure at the top level reports zero registered and discards earlier per-entry
            // errors.
            return Pair(0, listOf("JSON 解析失败: ${e.message}"))
        }
    }

    // ── 注册服务器 ──────────────────────────────────────────────

    suspend fun registerServer(config: McpServerConfig): Result<List<McpToolWrapper>> {
        val servers = loadServerConfigs().toMutableList()
        // Replaces any config with the same name and moves the new one to the end of the list.
        servers.removeAll { it.name == config.name }
        servers.add(config)
        saveServers(servers)
        return connectServer(config)
    }

    // ── 移除服务器 ──────────────────────────────────────────────

    fun removeServer(name: String) {
        // Disconnects first, then drops the entry. An unknown name still rewrites the file
        // unchanged.
        disconnectServer(name)
        val servers = loadServerConfigs().toMutableList()
        servers.removeAll { it.name == name }
        saveServers(servers)
    }

    // ── 安装 Proot 包 ──────────────────────────────────────────

    suspend fun installPackages(pipPackage: String? = null, npmPackage: String? = null): Result<String> {
        // Checked before switching dispatchers, so a missing Proot environment fails at once.
        if (!ProotManager.isInstalled()) {
            return Result.failure(Exception("Proot 环境未安装。请先安装 Proot 环境。"))
        }

        return withContext(Dispatchers.IO) {
            try {
                val results = StringBuilder()
                if (!pipPackage.isNullOrBlank()) {
                    Log.i("McpManager", "安装 pip 包: $pipPackage")
                    // Each whitespace-separated token is quoted separately, and only the first 500
                    // characters of output are kept.
                    val result = ProotManager.execute(context, "pip install ${quoteShellArgs(pipPackage)}", 300)
                    if (result.isSuccess) {
                        results.append("pip install $pipPackage: ✅\n${result.output.take(500)}")
                    } else {
                        // A pip failure returns before npm is attempted.
                        return@withContext Result.failure(Exception("pip install 失败: ${result.errorMsg}"))
                    }
                }
                if (!npmPackage.isNullOrBlank()) {
                    Log.i("McpManager", "安装 npm 包: $npmPackage")
                    val result = ProotManager.execute(context, "npm install -g ${quoteShellArgs(npmPackage)}", 300)
                    if (result.isSuccess) {
                        results.append("npm install $npmPackage: ✅\n${result.output.take(500)}")
                    } else {
                        return@withContext Result.failure(Exception("npm install 失败: ${result.errorMsg}"))
                    }
                }
                // Reached with an empty builder only when both package arguments are null or
                // blank.
                if (results.isEmpty()) {
                    return@withContext Result.failure(Exception("请指定 pipPackage 或 npmPackage"))
                }
                Result.success(results.toString())
            } catch (e: Exception) {
                Result.failure(Exception("安装失败: ${e.message}"))
            }
        }
    }

    /**
     * Wraps each token in single quotes and turns any embedded quote into '\'' so the shell reads
     * it literally. For example, "requests  flask" becomes 'requests' 'flask', and it's becomes
     * 'it'\''s'.
     */
    private fun quoteShellArgs(spec: String): String =
        spec.trim().split(Regex("\\s+")).joinToString(" ") { "'" + it.replace("'", "'\\''") + "'" }

    // ── 状态查询 ────────────────────────────────────────────────

    fun getClient(name: String): McpClient? = clients[name]

    fun getServerStatuses(): Map<String, ServerStatus> {
        // Reports only servers with a stored client. Configured servers that never connected are
        // absent.
        return clients.mapValues {
            ServerStatus(
                connected = it.value.connected,
                toolCount = it.value.tools.size,
                serverInfo = it.value.serverInfo
            )
        }
    }

    data class ServerStatus(val connected: Boolean, val toolCount: Int, val serverInfo: String)
}
