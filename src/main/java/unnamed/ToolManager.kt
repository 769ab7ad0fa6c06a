package unnamed

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 工具管理器：创建并注册所有工具的单例
 */
class ToolManager private constructor(
    private val context: Context,
    private val deviceController: DeviceController,
    private val appScanner: AppScanner,
    private val storageResolver: ShizukuHelper?,
    private val vlmClient: VlmClient?
) {

    // ── 公共工具实例 ──────────────────────────────
    lateinit var readTool: ReadFileTool
        private set
    lateinit var writeTool: WriteTool
        private set
    lateinit var shellTool: ShellTool
        private set
    lateinit var imageTool: ImageAnalysisTool
        private set
    lateinit var searchTool: MemorySearchTool
        private set
    lateinit var webFetchTool: WebFetchTool
        private set
    lateinit var sessionsListTool: SessionsListTool
        private set
    lateinit var configTool: ConfigTool
        private set
    lateinit var cronTool: CronTool
        private set
    // WAITS ON VirtualDisplayTool (device helper): lateinit var virtualDisplayTool: VirtualDisplayTool
        // WAITS ON VirtualDisplayTool (device helper): private set
    
    // 无障碍工具
    lateinit var accessibilityTool: AccessibilityTool
        private set
    
    lateinit var editTool: EditTool
        private set
    lateinit var miniAppTool: MiniAppTool
        private set
    lateinit var prootTool: ProotTool
        private set
    lateinit var locationTool: LocationTool
        private set

    // ── MCP 管理器 ────────────────────────────────
    lateinit var mcpManager: McpManager
        private set

    // ── 工具列表 ──────────────────────────────────
    val tools: List<Tool>
        get() = ToolRegistry2.listTools()

    // ── 初始化工具 ──────────────────────────────────
    private fun setupTools() {
        // 1. 创建所有工具实例
        readTool = ReadFileTool(context, storageResolver)
        writeTool = WriteTool(context, storageResolver)
        // ShellTool 传入 DeviceController
        shellTool = ShellTool(deviceController, storageResolver)
        imageTool = ImageAnalysisTool(vlmClient)
        searchTool = MemorySearchTool(context)
        webFetchTool = WebFetchTool(context)
        sessionsListTool = SessionsListTool(context)
        configTool = ConfigTool(null, context)
        cronTool = CronTool(context)
        // WAITS ON VirtualDisplayTool (device helper): virtualDisplayTool = VirtualDisplayTool(context)
        accessibilityTool = AccessibilityTool()
        editTool = EditTool(context, storageResolver)
        miniAppTool = MiniAppTool()
        prootTool = ProotTool(context)
        locationTool = LocationTool(context)

        // 2. 手动注册所有工具
        ToolRegistry2.register(readTool)
        ToolRegistry2.register(writeTool)
        ToolRegistry2.register(shellTool)
        ToolRegistry2.register(imageTool)
        ToolRegistry2.register(searchTool)
        ToolRegistry2.register(webFetchTool)
        ToolRegistry2.register(sessionsListTool)
        ToolRegistry2.register(configTool)
        ToolRegistry2.register(cronTool)
        // WAITS ON VirtualDisplayTool (device helper): ToolRegistry2.register(virtualDisplayTool)
        ToolRegistry2.register(accessibilityTool)
        ToolRegistry2.register(editTool)
        ToolRegistry2.register(miniAppTool)
        ToolRegistry2.register(prootTool)
        ToolRegistry2.register(locationTool)

        // This count is taken before McpTool and any remote MCP tools are added, so it covers only
        // the built-in tools.
        println("[ToolManager] 已初始化 ${ToolRegistry2.listTools().size} 个工具")

        // 3. 初始化 MCP Manager
        mcpManager = McpManager.init(context)

        // 4. 将 MCP 远程工具也注册到 ToolRegistry
        ToolRegistry2.register(McpTool())

        // 5. 后台连接已配置的 MCP Servers（不阻塞启动）
        GlobalScope.launch(Dispatchers.IO) {
            // Runs after setupTools has returned, so remote MCP tools may not be registered yet
            // when the manager is first used. Failures are only logged and never reach the caller.
            try {
                val result = mcpManager.connectAllServers()
                if (result.isSuccess) {
                    // A successful result with no value is logged as 0.
                    Log.i("ToolManager", "MCP 已注册 ${result.getOrNull() ?: 0} 个远程工具")
                }
            } catch (e: Exception) {
                android.util.Log.e("ToolManager", "MCP 连接失败: ${e.message}")
            }
        }
    }

    /**
     * 供外部动态更新 VLM 客户端
     */
    fun updateVlmClient(vlmClient: VlmClient) {
        // Only imageTool receives the new client. The vlmClient constructor field and the other
        // tools keep what they were built with.
        this.imageTool.setVlmClient(vlmClient)
        android.util.Log.i("ToolManager", "VLMClient 已更新: ${vlmClient.currentModel()}")
    }

    companion object {
        // ── Instance ──────────────────────────────────

        @Volatile
        private var instance: ToolManager? = null

        fun init(
            context: Context,
            deviceController: DeviceController,
            appScanner: AppScanner,
            storageResolver: ShizukuHelper? = null,
            vlmClient: VlmClient? = null
        ): ToolManager {
            // Double-checked locking: setupTools runs before the instance is published, so other
            // threads never see a manager with unset tools. Later calls ignore their arguments and
            // return the existing instance.
            return instance ?: synchronized(this) {
                instance ?: ToolManager(
                    context, deviceController, appScanner, storageResolver, vlmClient
                ).also {
                    it.setupTools()
                    instance = it
                }
            }
        }

        fun isInitialized(): Boolean = instance != null

        /**
         * Throws until init() has finished, so check isInitialized() first if init may not have
         * run.
         */
        fun requireInstance(): ToolManager {
            return instance ?: throw IllegalStateException(
                "ToolManager 未初始化，请先调用 init()"
            )
        }
    }
}
