/*
 * Exposes MCP server management as one tool: a string action plus a loose argument map is turned
 * into calls on the McpManager singleton, and each outcome becomes ApiResult text. execute gets
 * the manager and passes control to one private handler per action. Each handler reads its own
 * keys with safe casts and returns an Error when a key it requires is missing or not a string. add
 * and add_local build a McpServerConfig and give it to registerServer; add_local first checks the
 * args JSON and runs any pip install, so a failed install stops registration. The JSON helpers
 * turn parse failures into empty collections.
 */
package unnamed

/**
 * MCP 管理工具 — 让 AI 管理 MCP 服务器连接和 Proot 中的 MCP 包。
 *
 * 支持操作：
 * - list: 查看已配置的服务器和状态
 * - add: 添加服务器（远程 HTTP/SSE）
 * - add_local: 添加本地 MCP 服务器（stdio，命令在 Proot 中运行）
 * - remove: 删除服务器
 * - connect: 连接服务器
 * - disconnect: 断开服务器
 * - reconnect: 重连服务器
 * - tools: 查看服务器提供的工具列表
 * - install: 在 Proot 中安装 MCP 包（pip install / npm install）
 * - import: 导入标准 MCP JSON 配置
 */
class McpTool : Tool {

    override val name = "mcp"
    /**
     * Sixty seconds; a single add_local call can run a pip install and then a server registration.
     */
    override val timeoutMs = 60_000L
    private val title = "MCP 服务管理"
    override val description = """
        Manage MCP (Model Context Protocol) server connections to extend your capabilities.

        MCP servers provide additional tools you can use. Two types:
        - Remote (HTTP/SSE): Connect to hosted MCP servers (e.g., ModelScope Hosted)
        - Local (stdio): Install and run MCP servers in the Proot Linux environment

        Actions:
        - list: List all configured MCP servers and their status
        - add: Add a remote MCP server (HTTP/SSE)
        - add_local: Add a local MCP server (stdio, runs in Proot)
        - remove: Remove an MCP server
        - connect: Connect to a server
        - disconnect: Disconnect a server
        - reconnect: Reconnect a server
        - tools: List tools provided by a server
        - install: Install an MCP package in Proot (pip or npm)

        Examples:
        - mcp action=list
        - mcp action=add name=amap url=https://mcp.amap.com/sse?key=YOUR_KEY transport=sse
        - mcp action=add_local name=weather pip_package=weather-mcp-server command=python3 args=["-m","weather_mcp"]
        - mcp action=install pip_package=amap-maps-mcp-server
        - mcp action=remove name=amap
        - mcp action=tools name=amap
    """.trimIndent()

    /**
     * Only action passes true in the fourth position; each handler checks for itself the other
     * keys it needs.
     */
    override val params = listOf(
        ToolParam("action", "string", "操作: list|add|add_local|remove|connect|disconnect|reconnect|tools|install|import", true, null),
        ToolParam("name", "string", "服务器名称（唯一标识，工具名自动用 服务器名__工具名 格式）", false, null),
        ToolParam("url", "string", "服务器 URL（add 时必填）", false, null),
        ToolParam("transport", "string", "传输类型: http|sse|stdio（默认 http）", false, null),
        ToolParam("command", "string", "stdio 启动命令（add_local 时用，如 python3）", false, null),
        ToolParam("args", "string", "stdio 命令参数，JSON 数组格式（如 [\"-m\",\"amap_mcp\"]）", false, null),
        ToolParam("env", "string", "环境变量，JSON 对象格式（如 {\"API_KEY\":\"xxx\"}）", false, null),
        ToolParam("headers", "string", "HTTP 请求头，JSON 对象格式（如 {\"Authorization\":\"***\"}）", false, null),
        ToolParam("description", "string", "服务器描述", false, null),
        ToolParam("timeoutSeconds", "int", "超时秒数（默认 30）", false, null),
        ToolParam("pip_package", "string", "pip 包名（install 或 add_local 时用）", false, null),
        ToolParam("npm_package", "string", "npm 包名（install 时用）", false, null),
        ToolParam("json", "string", "MCP JSON 配置（import 时用，标准 mcpServers 格式）", false, null)
    )

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        val action = args["action"] as? String ?: return ApiResult.Error("缺少 action 参数")
        // Any exception from getInstance is reported as an uninitialized manager rather than
        // thrown on.
        val manager = try {
            McpManager.getInstance()
        } catch (e: Exception) {
            return ApiResult.Error("McpManager 未初始化")
        }

        // Matching is exact and case-sensitive, so "List" falls through to the unknown-action
        // error.
        return when (action) {
            "list" -> listServers(manager)
            "add" -> addServer(manager, args)
            "add_local" -> addLocalServer(manager, args)
            "remove" -> removeServer(manager, args)
            "connect" -> connectServer(manager, args)
            "disconnect" -> disconnectServer(manager, args)
            "reconnect" -> reconnectServer(manager, args)
            "tools" -> listTools(manager, args)
            "install" -> installPackage(manager, args)
            "import" -> importConfig(manager, args)
            else -> ApiResult.Error("未知操作: $action")
        }
    }

    private fun listServers(manager: McpManager): ApiResult {
        val configs = manager.loadServerConfigs()
        val statuses = manager.getServerStatuses()
        if (configs.isEmpty()) {
            return ApiResult.Success("未配置任何 MCP 服务器。使用 action=add 或 action=add_local 添加。")
        }
        // Statuses are looked up by config name; a config with no status entry counts as not
        // connected.
        val lines = configs.joinToString("\n") { cfg ->
            val s = statuses[cfg.name]
            // Connection is checked before enabled, so a disabled config whose status says
            // connected still shows green; only unconnected configs are split into red (enabled)
            // and paused (disabled).
            val status = if (s?.connected == true) "🟢 已连接 (${s.toolCount} 工具)" else if (cfg.enabled) "🔴 未连接" else "⏸️ 已禁用"
            // Any transport other than stdio or sse, including unrecognised values, is shown as
            // remote HTTP.
            val type = when (cfg.transport) {
                "stdio" -> "本地(Proot)"
                "sse" -> "远程(SSE)"
                else -> "远程(HTTP)"
            }
            "  - ${cfg.name}: $status | $type | ${cfg.url.ifEmpty { cfg.command }}"
        }
        return ApiResult.Success("MCP 服务器列表:\n$lines")
    }

    private suspend fun addServer(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val name = args["name"] as? String ?: return ApiResult.Error("缺少 name 参数")
        val url = args["url"] as? String ?: return ApiResult.Error("缺少 url 参数")

        // transport is not checked against http|sse|stdio and defaults to http. Headers go through
        // parseEnv, so malformed headers JSON quietly yields no headers. timeoutSeconds takes any
        // Number and truncates it: 12.9 becomes 12, and a missing value gives 30.
        val config = McpServerConfig(
            name, url, (args["transport"] as? String) ?: "http", "", emptyList<String>(), emptyMap<String, String>(),
            parseEnv(args["headers"] as? String), true, (args["description"] as? String) ?: "", "",
            (args["timeoutSeconds"] as? Number)?.toInt() ?: 30, true
        )

        val result = manager.registerServer(config)
        return if (result.isSuccess) {
            // getOrThrow returns the value here because isSuccess was checked first; the tool list
            // is read twice, once for the count and once for the names.
            ApiResult.Success("✅ MCP 服务器 '$name' 已添加并连接\n注册了 ${result.getOrThrow().size} 个工具: ${result.getOrThrow().map { it.name }}")
        } else {
            ApiResult.Error("添加失败: ${result.exceptionOrNull()?.message}")
        }
    }

    private suspend fun addLocalServer(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val name = args["name"] as? String ?: return ApiResult.Error("缺少 name 参数")
        val command = args["command"] as? String ?: return ApiResult.Error("缺少 command 参数（如 python3）")
        val argsJson = args["args"] as? String
        // The args JSON is checked before any install, so bad args are reported without installing
        // packages.
        if (!argsJson.isNullOrBlank()) {
            try {
                // The parsed array is discarded; parseArgs parses the string again later.
                org.json.JSONArray(argsJson)
            } catch (e: Exception) {
                return ApiResult.Error("args 参数格式错误: ${e.message}")
            }
        }

        val pipPkg = args["pip_package"] as? String
        // Only pip is offered here. A failed install returns before registerServer, so no config
        // is added.
        if (!pipPkg.isNullOrBlank()) {
            val installResult = manager.installPackages(pipPackage = pipPkg)
            if (installResult.isFailure) {
                return ApiResult.Error("安装 pip 包失败: ${installResult.exceptionOrNull()?.message}")
            }
        }

        // Blank args JSON gives an empty list, and the command then starts with no arguments.
        // Malformed args JSON was already reported as an error above.
        val argsList = parseArgs(argsJson)

        // The url is empty and headers are empty for stdio; env values come from parseEnv as raw
        // JSON values.
        val config = McpServerConfig(
            name, "", "stdio", command, argsList, parseEnv(args["env"] as? String), emptyMap<String, String>(),
            true, (args["description"] as? String) ?: "", "",
            (args["timeoutSeconds"] as? Number)?.toInt() ?: 30, true
        )

        val result = manager.registerServer(config)
        return if (result.isSuccess) {
            ApiResult.Success("✅ 本地 MCP 服务器 '$name' 已添加并连接\n注册了 ${result.getOrThrow().size} 个工具: ${result.getOrThrow().map { it.name }}")
        } else {
            ApiResult.Error("添加失败: ${result.exceptionOrNull()?.message}")
        }
    }

    private fun removeServer(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val name = args["name"] as? String ?: return ApiResult.Error("缺少 name 参数")
        // Success is reported whenever name is present; the reply does not reflect whether a
        // server with that name existed.
        manager.removeServer(name)
        return ApiResult.Success("✅ MCP 服务器 '$name' 已删除")
    }

    private suspend fun connectServer(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val name = args["name"] as? String ?: return ApiResult.Error("缺少 name 参数")
        // The saved config is found by exact name and passed whole; reconnect instead passes only
        // the name to connectNamedServer.
        val cfg = manager.loadServerConfigs().find { it.name == name } ?: return ApiResult.Error("未找到服务器: $name")
        val result = manager.connectServer(cfg)
        return if (result.isSuccess) ApiResult.Success("✅ 已连接 '$name'，注册 ${result.getOrThrow().size} 个工具")
        else ApiResult.Error("连接失败: ${result.exceptionOrNull()?.message}")
    }

    private fun disconnectServer(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val name = args["name"] as? String ?: return ApiResult.Error("缺少 name 参数")
        manager.disconnectServer(name)
        return ApiResult.Success("✅ 已断开 '$name'")
    }

    private suspend fun reconnectServer(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val name = args["name"] as? String ?: return ApiResult.Error("缺少 name 参数")
        val result = manager.connectNamedServer(name)
        return if (result.isSuccess) ApiResult.Success("✅ 已重连 '$name'，注册 ${result.getOrThrow().size} 个工具")
        else ApiResult.Error("重连失败: ${result.exceptionOrNull()?.message}")
    }

    private fun listTools(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val name = args["name"] as? String ?: return ApiResult.Error("缺少 name 参数")
        // A missing client and a client that exists but is disconnected give two different errors.
        val client = manager.getClient(name) ?: return ApiResult.Error("未找到服务器: $name")
        if (!client.connected) return ApiResult.Error("服务器未连接: $name")
        // An empty tool list still succeeds, with only the header line.
        val lines = client.tools.joinToString("\n") { tool -> "  - ${tool.name}: ${tool.description.ifEmpty { "(无描述)" }}" }
        return ApiResult.Success("'$name' 的工具列表:\n$lines")
    }

    private suspend fun importConfig(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val json = args["json"] as? String ?: return ApiResult.Error("缺少 json 参数。请粘贴标准 MCP JSON 配置（含 mcpServers 字段）")
        // loadServers returns the imported count and a list of failure messages.
        val (imported, failures) = manager.loadServers(json)
        // Example: 2 imported and 1 failure gives a warning that is still a Success. Zero imported
        // is always an Error, even with no failures, and then the text after the colon is empty.
        return when {
            imported > 0 && failures.isEmpty() -> ApiResult.Success("✅ 成功导入 $imported 个 MCP 服务器")
            imported > 0 -> ApiResult.Success("⚠️ 导入 $imported 个服务器，${failures.size} 个失败:\n${failures.joinToString("\n")}")
            else -> ApiResult.Error("导入失败: ${failures.joinToString("\n")}")
        }
    }

    private suspend fun installPackage(manager: McpManager, args: Map<String, Any?>): ApiResult {
        val pipPkg = args["pip_package"] as? String
        val npmPkg = args["npm_package"] as? String

        // Blank counts as absent. If one package name is blank and the other is set, both are
        // still passed through as they are.
        if (pipPkg.isNullOrBlank() && npmPkg.isNullOrBlank()) {
            return ApiResult.Error("请指定 pip_package 或 npm_package")
        }

        val result = manager.installPackages(pipPackage = pipPkg, npmPackage = npmPkg)
        return if (result.isSuccess) {
            ApiResult.Success("✅ 安装成功\n" + result.getOrThrow())
        } else {
            // A failure without a message falls back to the generic install-failed text.
            ApiResult.Error(result.exceptionOrNull()?.message ?: "安装失败")
        }
    }

    // --- Helpers ---

    private fun parseArgs(json: String?): List<Any?> {
        // Elements keep the types JSONArray.get returns (strings, numbers, nested JSON), not
        // strings. Any parse error gives an empty list, the same as blank input.
        if (json.isNullOrBlank()) return emptyList()
        return try {
            val arr = org.json.JSONArray(json)
            (0 until arr.length()).map { arr.get(it) }
        } catch (e: Exception) { emptyList() }
    }

    private fun parseEnv(json: String?): Map<String, Any?> {
        if (json.isNullOrBlank()) return emptyMap()
        return try {
            val obj = org.json.JSONObject(json)
            // Both env and headers use this parser. Values are not converted to strings, so
            // {"API_KEY":"x","N":3} gives API_KEY to "x" and N to the integer 3; a parse error
            // gives an empty map.
            obj.keys().asSequence().associateWith { obj.get(it) }
        } catch (e: Exception) { emptyMap() }
    }

    companion object

}
