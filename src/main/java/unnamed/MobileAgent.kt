package unnamed

import android.content.Context
import android.util.Base64
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.time.LocalDateTime
import kotlin.coroutines.cancellation.CancellationException

/** The callers' names for the agent: the activity holds it as a controller, cron and heartbeat as a handle. */
typealias AgentHandle = MobileAgent
typealias AgentController = MobileAgent

/**
 * How one turn runs: heartbeat turns use an isolated session; the other fields, when set,
 * override the configured provider, model and system prompt for this turn.
 */
data class RunConfig(
    val isHeartbeat: Boolean = false,
    val providerId: String? = null,
    val model: String? = null,
    val baseUrl: String? = null,
    val apiKey: String? = null,
    val systemPrompt: String? = null,
) {
    companion object {
        fun create(isHeartbeat: Boolean = false): RunConfig = RunConfig(isHeartbeat = isHeartbeat)

        /**
         * Reads a model reference as "provider/model" or "model". A blank reference means the
         * configured model: null, or an exception when throwIfUnconfigured is set.
         */
        fun fromModel(model: String?, throwIfUnconfigured: Boolean = true): RunConfig? {
            if (model.isNullOrBlank()) {
                if (throwIfUnconfigured) throw IllegalStateException("No model configured")
                return null
            }
            val parts = model.trim().split("/", limit = 2)
            return if (parts.size == 2) RunConfig(providerId = parts[0], model = parts[1]) else RunConfig(model = parts[0])
        }
    }
}

/**
 * The agent's turn loop: the user's text goes into the session, the session and the registered
 * tools go to the model, each tool call the model asks for runs through ToolRegistry2 and its
 * result goes back to the model, until the model answers in text.
 */
class MobileAgent(
    private val context: Context,
    private var client: VlmClient,
    private val settingsManager: SettingsManager? = null,
) {
    data class TurnResult(val success: Boolean, val content: String) {
        val ok: Boolean get() = success
        val text: String get() = content
    }

    /** Receives every StreamEvent of a turn; cron runs clear it while they work in the background. */
    var eventListener: ((StreamEvent) -> Unit)? = null

    private val events = MutableSharedFlow<StreamEvent>(extraBufferCapacity = 256)

    fun eventFlow(): SharedFlow<StreamEvent> = events

    @Volatile
    var isRunning: Boolean = false
        private set

    val isBusy: Boolean get() = isRunning

    /** "idle", "running", "stopped" or "error". */
    @Volatile
    var status: String = "idle"
        private set

    val sessionStore: SessionStore

    private val pruner = ContextPruner()

    private val activeMemory by lazy { ActiveMemoryCache(context) }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var currentJob: Job? = null

    init {
        WorkspaceManager.INSTANCE.initWorkspace(context)
        sessionStore = SessionStore(context)
        sessionStore.initMemoryHook(client)
    }

    fun updateClient(newClient: VlmClient) {
        client = newClient
        sessionStore.initMemoryHook(newClient)
    }

    /** The messages of the current chat session, oldest first. */
    fun getMessages(): List<SessionMessage> = sessionStore.getOrRestoreSession().getMessages()

    /** Runs a turn in the agent's own scope; stop/cancel end it. */
    fun startTurn(message: String, runConfig: RunConfig = RunConfig.create(), imagePaths: List<String> = emptyList(),
                  filePaths: List<String> = emptyList(), fileMetas: List<Attachment> = emptyList()): Job {
        val job = scope.launch { runTurn(message, runConfig, null, imagePaths, filePaths, fileMetas) }
        currentJob = job
        return job
    }

    suspend fun runSimpleTurnDefaults(message: String): TurnResult = runTurn(message)

    fun stop() {
        currentJob?.cancel()
        status = "stopped"
    }

    fun cancel() = stop()

    /** Starts a new, empty chat session. */
    fun reset() {
        sessionStore.rotateSession(SessionTrigger.NEW)
        status = "idle"
    }

    suspend fun runTurn(
        message: String,
        runConfig: RunConfig = RunConfig.create(),
        resolvedModel: RunConfig? = null,
        imagePaths: List<String> = emptyList(),
        filePaths: List<String> = emptyList(),
        fileMetas: List<Attachment> = emptyList(),
        sessionKey: String? = null,
    ): TurnResult = withContext(Dispatchers.IO) {
        val config = if (resolvedModel != null) resolvedModel.copy(isHeartbeat = runConfig.isHeartbeat) else runConfig
        isRunning = true
        status = "running"
        // The turn's session and the reply text streamed in the current round, kept when the turn fails or is stopped.
        var turnSession: ChatSession? = null
        val partial = StringBuilder()
        try {
            val turnClient = clientFor(config)
            // The image tool calls the provider of this turn too.
            if (ToolManager.isInitialized()) ToolManager.requireInstance().updateVlmClient(turnClient)
            // The chat session starts anew after the daily reset hour; heartbeat sessions are isolated,
            // and a turn with a session key (a cron run) goes to the session of that key.
            if (!config.isHeartbeat && sessionKey == null) sessionStore.checkAndReset()
            val session = sessionKey?.let { key -> ChatSession(key, LocalDateTime.now(), null).also { sessionStore.bindMessageListener(it) } }
                ?: sessionStore.resolveSession(config.isHeartbeat)
            session.appendUserMessage(message, imagePaths, filePaths, fileMetas)
            turnSession = session
            val contextWindow = settingsManager?.settings?.value?.currentProviderContextWindow
            val window = contextWindow ?: DEFAULT_CONTEXT_WINDOW
            // The recent messages kept by a compaction must fit in the window, also in one smaller than maxKeptTokens.
            val compactor = SessionCompactor(context, turnClient, CompactionConfig().run { copy(maxKeptTokens = minOf(maxKeptTokens, window - reserveTokens(window))) })
            if (compactor.needsCompaction(session, window)) compactor.compact(session)
            var rounds = 0
            var compactedForOverflow = false
            while (true) {
                if (++rounds > MAX_TOOL_ROUNDS) {
                    return@withContext fail("工具调用轮数超过上限 ($MAX_TOOL_ROUNDS)", session)
                }
                val messages = buildMessages(session, config.systemPrompt)
                val tools = ToolRegistry2.listTools().map { it.toSchema() }
                partial.setLength(0)
                val result = turnClient.chatWithFallback(
                    messages, tools,
                    { chunk -> partial.append(chunk); emit(StreamEvent.TextChunk(chunk)) },
                    { chunk -> emit(StreamEvent.Thinking(chunk)) }
                )
                val response = result.getOrElse { e ->
                    // A context overflow compacts the session once and asks again.
                    if (!compactedForOverflow && compactor.isContextOverflowError(e.message)) {
                        compactedForOverflow = true
                        if (compactor.compact(session).success) continue
                    }
                    return@withContext fail(e.message ?: e.toString(), session)
                }
                partial.setLength(0)
                recordUsage(session, response.usage, turnClient.currentModel())
                val toolCalls = response.toolCalls.filterIsInstance<ToolCall>()
                if (toolCalls.isEmpty()) {
                    val content = response.content ?: ""
                    session.appendAssistantMessage(content)
                    sessionStore.saveSession(session)
                    emit(StreamEvent.Complete(content))
                    status = "idle"
                    return@withContext TurnResult(true, content)
                }
                session.appendAssistantMessageWithToolCalls(response.content ?: "", toolCalls)
                for (call in toolCalls) {
                    val args = parseArguments(call.function.arguments)
                    emit(StreamEvent.ToolCallStart(call.function.name, args))
                    val toolResult = try {
                        ToolRegistry2.execute(call.function.name, args, contextWindow)
                    } catch (e: CancellationException) {
                        // Stopped: each call left unanswered still gets a result, as the model's API asks.
                        toolCalls.drop(toolCalls.indexOf(call)).forEach { session.appendToolResult(it.id, it.function.name, "Error: 已停止") }
                        throw e
                    }
                    val (text, hasError) = resultText(toolResult)
                    session.appendToolResult(call.id, call.function.name, text)
                    emit(StreamEvent.ToolCallResult(call.function.name, text, hasError))
                }
            }
            @Suppress("UNREACHABLE_CODE")
            TurnResult(false, "")
        } catch (e: CancellationException) {
            status = "stopped"
            if (partial.isNotEmpty()) turnSession?.appendAssistantMessage(partial.toString())
            throw e
        } catch (e: Exception) {
            Log.e("MobileAgent", "Turn failed", e)
            fail(e.message ?: e.toString(), turnSession)
        } finally {
            isRunning = false
        }
    }

    /** Ends the turn with an error; the reason stays in the session as the reply. */
    private fun fail(message: String, session: ChatSession?): TurnResult {
        session?.appendAssistantMessage(message)
        emit(StreamEvent.Error(message))
        status = "error"
        return TurnResult(false, message)
    }

    private fun emit(event: StreamEvent) {
        try {
            eventListener?.invoke(event)
        } catch (e: Exception) {
            Log.w("MobileAgent", "eventListener failed: ${e.message}")
        }
        events.tryEmit(event)
    }

    /**
     * A client for the settings as they hold now (with the provider's fallbacks and options), for the
     * provider/model/key the run config names; without settings or a run config, the agent's own client.
     */
    private fun clientFor(config: RunConfig): VlmClient {
        val settings = settingsManager?.settings?.value
        if (settings == null && config.model == null && config.baseUrl == null && config.apiKey == null && config.providerId == null) return client
        val providerConfig = config.providerId?.let { settings?.providerConfigs?.get(it) }
        val provider = config.providerId?.let { id -> (ProviderInfo.getAll() + (settings?.customProviders ?: emptyList())).firstOrNull { it.id == id } }
        val baseUrl = config.baseUrl
            ?: providerConfig?.customBaseUrl?.takeIf { it.isNotEmpty() }
            ?: provider?.baseUrl
            ?: settings?.effectiveProviderUrl
            ?: ""
        val apiKey = config.apiKey ?: providerConfig?.apiKey ?: settings?.currentProviderApiKey ?: ""
        val model = config.model ?: providerConfig?.model ?: settings?.effectiveModel ?: client.currentModel()
        return settings?.let { clientFromSettings(it, apiKey, baseUrl, model, providerConfig ?: it.currentProviderConfig) }
            ?: VlmClient(apiKey, baseUrl, model)
    }

    private fun recordUsage(session: ChatSession, usage: Usage?, model: String) {
        if (usage == null) return
        session.inputTokens = session.inputTokens + usage.inputTokens
        session.outputTokens = session.outputTokens + usage.outputTokens
        session.cacheReadTokens = session.cacheReadTokens + usage.cacheRead
        session.cacheWriteTokens = session.cacheWriteTokens + usage.cacheWrite
        session.totalTokens = session.totalTokens + usage.inputTokens + usage.outputTokens
        session.contextTokens = usage.inputTokens + usage.outputTokens
        try {
            TokenUsageRepository(context).recordUsage(
                TokenUsage(LocalDateTime.now(), session.id, usage.inputTokens, usage.outputTokens, usage.cacheRead,
                    usage.cacheWrite, usage.reasoningTokens, usage.inputTokens + usage.outputTokens, model)
            )
        } catch (e: Exception) {
            Log.w("MobileAgent", "recordUsage failed: ${e.message}")
        }
    }

    /** System prompt, then the session's messages as OpenAI chat messages. */
    suspend fun buildMessages(session: ChatSession, extraSystemPrompt: String? = null): JSONArray {
        val array = JSONArray()
        val system = buildSystemPrompt(extraSystemPrompt, session.getMessages().lastOrNull { it.role == MessageRole.USER }?.content)
        if (system.isNotBlank()) array.put(JSONObject().put("role", "system").put("content", system))
        for (msg in pruner.prune(session.getEffectiveMessages())) {
            if (msg.entryType != null && msg.entryType != "compaction") continue
            array.put(toApiMessage(msg))
        }
        return array
    }

    private suspend fun buildSystemPrompt(extra: String?, userMessage: String?): String {
        val sb = StringBuilder()
        // Memory notes that match the user's message come first, wrapped by ActiveMemoryCache.
        val memory = if (userMessage.isNullOrBlank()) "" else activeMemory.wrapForPrompt(activeMemory.searchOnIo(userMessage).memoryContext)
        if (memory.isNotEmpty()) sb.append(memory).append("\n\n")
        if (!extra.isNullOrBlank()) sb.append(extra.trim()).append("\n\n")
        for (name in PROMPT_FILES) {
            val text = WorkspaceManager.INSTANCE.readWorkspaceFile("workspace/$name")
            if (!text.isNullOrBlank()) sb.append("## ").append(name).append("\n").append(text.trim()).append("\n\n")
        }
        // Skills the model may use: it reads a skill's SKILL.md with the read tool when it needs it.
        val skills = try {
            val registry = SkillRegistry.initialize(context)
            if (registry.allSkills.isEmpty()) registry.reloadAll()
            // A skill's required binaries (on PATH), environment variables and config keys are checked for real.
            registry.filterEligible({ pkg: String -> registry.isPackageInstalled(pkg) }, { _: String -> true }, true,
                { name: String -> System.getenv(name) != null }, { key: String -> ConfigManager.INSTANCE.getOrNull(key) != null },
                { bin: String -> (System.getenv("PATH") ?: "").split(':').any { File(it, bin).canExecute() } }, null, null)
        } catch (e: Exception) {
            emptyList()
        }
        if (skills.isNotEmpty()) {
            sb.append("## Skills\n")
            for (skill in skills) sb.append("- ").append(skill.name).append(": ").append(skill.description)
                .append(" (").append(skill.directoryPath).append("/SKILL.md)\n")
        }
        return sb.toString().trim()
    }

    private fun toApiMessage(msg: SessionMessage): JSONObject {
        val json = JSONObject().put("role", msg.role.name.lowercase())
        when (msg.role) {
            MessageRole.TOOL -> {
                json.put("tool_call_id", msg.toolCallId ?: "")
                json.put("content", msg.toolResult ?: msg.content)
            }
            MessageRole.ASSISTANT -> {
                val calls = msg.toolCalls
                json.put("content", if (msg.content.isEmpty() && !calls.isNullOrEmpty()) JSONObject.NULL else msg.content)
                if (!calls.isNullOrEmpty()) json.put("tool_calls", JSONArray().apply { calls.forEach { put(it.toJson()) } })
            }
            MessageRole.USER -> {
                val text = if (msg.filePaths.isEmpty()) msg.content
                else msg.content + msg.filePaths.joinToString("") { "\n[file: $it]" }
                if (msg.imagePaths.isEmpty()) {
                    json.put("content", text)
                } else {
                    val parts = JSONArray().put(JSONObject().put("type", "text").put("text", text))
                    for (path in msg.imagePaths) {
                        val url = imageDataUrl(path) ?: continue
                        parts.put(JSONObject().put("type", "image_url").put("image_url", JSONObject().put("url", url)))
                    }
                    json.put("content", parts)
                }
            }
            MessageRole.SYSTEM -> json.put("content", msg.content)
        }
        return json
    }

    private fun imageDataUrl(path: String): String? {
        val file = File(path)
        if (!file.isFile) return null
        val mime = when (file.extension.lowercase()) {
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
        return "data:$mime;base64," + Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    }

    companion object {
        const val MAX_TOOL_ROUNDS = 50
        const val DEFAULT_CONTEXT_WINDOW = 128000
        val PROMPT_FILES = listOf("AGENTS.md", "SOUL.md", "IDENTITY.md", "USER.md", "TOOLS.md", "MEMORY.md")

        /** A client for the current provider of the settings (or the key, URL, model and config given), with its fallbacks and options. */
        fun clientFromSettings(
            settings: AppSettings,
            apiKey: String = settings.currentProviderApiKey,
            baseUrl: String = settings.effectiveProviderUrl,
            model: String = settings.effectiveModel,
            cfg: ProviderConfig = settings.currentProviderConfig,
        ): VlmClient {
            return VlmClient(
                apiKey,
                baseUrl,
                model,
                cfg.fallbackProviders.map { VlmClient.FallbackProvider(it.id, it.apiKey, it.baseUrl, it.model) },
                cfg.thinkingEnabled,
                cfg.thinkingLevel,
                cfg.reasoningDefault,
                cfg.streamingEnabled,
                cfg.temperature,
                cfg.maxTokens
            )
        }

        /** Tool-call arguments (a JSON text) as the map the tools read; bad JSON gives an empty map. */
        fun parseArguments(arguments: String): Map<String, Any?> {
            if (arguments.isBlank()) return emptyMap()
            return try {
                toMap(JSONObject(arguments))
            } catch (e: Exception) {
                emptyMap()
            }
        }

        private fun toMap(obj: JSONObject): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            for (key in obj.keys()) map[key] = unwrap(obj.opt(key))
            return map
        }

        private fun unwrap(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> toMap(value)
            is JSONArray -> (0 until value.length()).map { unwrap(value.opt(it)) }
            else -> value
        }

        /** The text a tool result goes back to the model as, and whether it is an error. */
        fun resultText(result: ApiResult): Pair<String, Boolean> = when (result) {
            is ApiResult.Success -> {
                val data = result.data
                val text = when {
                    data == null -> result.message
                    result.message.isEmpty() || data.toString().contains(result.message) -> data.toString()
                    else -> result.message + "\n" + data
                }
                text to false
            }
            is ApiResult.Error -> "Error: ${result.error}" to true
            else -> result.toString() to false
        }
    }
}
