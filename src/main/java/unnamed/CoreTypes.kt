package unnamed

import org.json.JSONArray
import org.json.JSONObject

/** Role of a persisted session message (SessionMessage, ChatSession, compactor, flusher). */
enum class MessageRole { USER, ASSISTANT, SYSTEM, TOOL }

/** Why a session was rotated (SessionStore.rotateSession). */
enum class SessionTrigger { NEW, RESET, DAILY, IDLE }

/** A file attached to a user message (SessionMessage.fileMetas). */
data class Attachment(val name: String, val size: Long, val mimeType: String, val path: String)

/** One row of SessionStore.listSessions2. */
data class SessionInfo(val id: String, val createdAt: java.time.LocalDateTime, val title: String?, val messageCount: Int, val updatedAt: Long)

/** Function part of a model tool call; arguments is the JSON text the model sent. */
data class FunctionCall(val name: String, val arguments: String)

/** A tool call as the OpenAI chat-completions API sends it and as sessions store it. */
data class ToolCall(val id: String, val type: String = "function", val function: FunctionCall) {
    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", type)
        .put("function", JSONObject().put("name", function.name).put("arguments", function.arguments))

    companion object {
        fun fromJson(json: JSONObject): ToolCall {
            val fn = json.optJSONObject("function") ?: JSONObject()
            return ToolCall(json.optString("id"), json.optString("type", "function"),
                FunctionCall(fn.optString("name"), fn.optString("arguments", "{}")))
        }
    }
}

/** Fragments of one streamed tool call, merged by index (VlmClient.streamWithTools). */
class ToolCallAccumulator(var id: String? = null, var type: String? = null, var name: String? = null,
                          val arguments: StringBuilder = StringBuilder())

/** API token usage of one model answer (`usage` of a chat-completions response). */
data class Usage(val inputTokens: Int, val outputTokens: Int, val cacheRead: Int, val cacheWrite: Int, val reasoningTokens: Int = 0) {
    companion object {
        fun parse(json: JSONObject): Usage {
            val prompt = json.optJSONObject("prompt_tokens_details")
            val completion = json.optJSONObject("completion_tokens_details")
            return Usage(
                json.optInt("prompt_tokens", json.optInt("input_tokens", 0)),
                json.optInt("completion_tokens", json.optInt("output_tokens", 0)),
                prompt?.optInt("cached_tokens", 0) ?: json.optInt("cache_read_input_tokens", 0),
                json.optInt("cache_creation_input_tokens", 0),
                completion?.optInt("reasoning_tokens", 0) ?: 0
            )
        }
    }
}

/** Function schema of a tool as sent in the `tools` array of a chat-completions request. */
data class ToolSchema(val name: String, val description: String, val params: List<ToolParam>) {
    fun toJson(): JSONObject {
        val properties = JSONObject()
        val required = JSONArray()
        for (p in params) {
            val prop = JSONObject().put("type", jsonType(p.type)).put("description", p.description)
            if (prop.getString("type") == "array") prop.put("items", JSONObject())
            properties.put(p.name, prop)
            if (p.isRequired) required.put(p.name)
        }
        val parameters = JSONObject().put("type", "object").put("properties", properties).put("required", required)
        return JSONObject().put("type", "function")
            .put("function", JSONObject().put("name", name).put("description", description).put("parameters", parameters))
    }

    private fun jsonType(type: String): String = when (type.lowercase()) {
        "int", "integer", "long" -> "integer"
        "number", "float", "double" -> "number"
        "bool", "boolean" -> "boolean"
        "list", "array" -> "array"
        "map", "object" -> "object"
        else -> "string"
    }
}

/** One shape for every tool the model may call (ToolRegistry2 keeps and runs them). */
interface Tool {
    val name: String
    val description: String
    val params: List<ToolParam>
    val timeoutMs: Long get() = 30000L

    @Throws(Exception::class)
    suspend fun execute(args: Map<String, Any?>): ApiResult

    /** Names the required parameters that are missing or blank. */
    fun validate(args: Map<String, Any?>): List<String> =
        params.filter { it.isRequired && (args[it.name] == null || args[it.name].toString().isBlank()) }
            .map { "缺少必需参数: ${it.name}" }

    fun describe(): String = buildString {
        append("$name: $description")
        for (p in params) append("\n  - ${p.name} (${p.type}${if (p.isRequired) ", required" else ""}): ${p.description}")
    }

    fun toSchema(): ToolSchema = ToolSchema(name, description, params)
}

enum class ThemeMode { LIGHT, DARK, SYSTEM }

/** A fallback model of one provider (settings `fallback_providers`). */
data class FallbackEntry(val id: String, val name: String, val baseUrl: String, val apiKey: String, val model: String)

/** A model provider: built-in or added by the user (settings `custom_providers`). */
data class ProviderInfo(
    val id: String,
    val name: String,
    val baseUrl: String,
    val defaultModel: String,
    val isGUIAgent: Boolean = false,
    val isFallback: Boolean = false,
    val nameResId: Int = 0,
) {
    val defaultUrl: String get() = baseUrl

    companion object {
        val builtinProviders: List<ProviderInfo> = listOf(
            ProviderInfo("aliyun", "Aliyun", "https://dashscope.aliyuncs.com/compatible-mode/v1", "qwen-plus"),
            ProviderInfo("openai", "OpenAI", "https://api.openai.com/v1", "gpt-4o"),
            ProviderInfo("deepseek", "DeepSeek", "https://api.deepseek.com/v1", "deepseek-chat"),
            ProviderInfo("mai_ui", "MAI-UI", "", "", isGUIAgent = true),
            ProviderInfo("custom", "Custom", "", ""),
        )
        val defaultProvider: ProviderInfo get() = builtinProviders[0]
        val secondaryProvider: ProviderInfo get() = builtinProviders[1]
        val tertiaryProvider: ProviderInfo get() = builtinProviders[2]
        fun getAll(): List<ProviderInfo> = builtinProviders
        fun getDefault(): ProviderInfo = defaultProvider
    }
}

/** Base of the app's own exceptions (ToolError). */
open class BaseException(message: String?) : Exception(message)

/** A file saved from the chat's file picker (WorkspaceManager.saveChatFile). */
data class ChatFileInfo(val name: String, val size: Long, val mimeType: String, val path: String)

/** Date ranges of the cache-statistics screen (TokenUsageRepository.getPresetStats). */
enum class CacheStatsPreset(val label: String) {
    TODAY("Today"), LAST_3_DAYS("3 days"), LAST_7_DAYS("7 days"), LAST_30_DAYS("30 days"), ALL_TIME("All time")
}
