/*
 * Exposes one tool from an MCP server through the Tool interface. The companion turns server and
 * tool names into a sanitized name and normalizes the input schema. Construction derives the name,
 * the prefixed description, a clamped timeout and a parameter list from the schema. execute
 * forwards the arguments to McpClient.callTool and turns results and exceptions into ApiResult
 * values.
 */
package unnamed

import java.net.ConnectException
import org.json.JSONObject
import java.net.SocketTimeoutException

/**
 * 将 MCP 服务器的工具包装为 [Tool]。
 *
 * 此类负责把 MCP 工具投影为统一的 [Tool]：参数映射、描述前缀、
 * 超时约束与异常捕获。
 *
 * MCP 命名格式：`{serverName}__{toolName}` （双下划线分隔）。
 * server name 和 tool name 均经过清洗（仅保留字母、数字、`_` 与 `-`，
 * 且以字母开头）；server 段 ≤ 30，tool 段 ≤ 62 减去 server 段长度。
 */
class McpToolWrapper(
    val client: McpClient,
    private val toolDef: McpClient.ToolDefinition
) : Tool {

    /** 工具名称构建：统一所有名称构造。 */
    companion object {
        private val INVALID_CHARS = Regex("[^A-Za-z0-9_-]")

        /**
         * Example: server "my server!" becomes "my-server-" and tool "1read" becomes "tool-1read",
         * giving "my-server-__tool-1read".
         */
        fun buildToolName(serverName: String, toolName: String): String {
            val safeServerName = sanitizeSegment(serverName, "mcp", 30)
            // The tool segment gets whatever is left of 62 after the server segment, and at least
            // 1; a 30-char server segment leaves 32.
            val maxToolNameLength = maxOf(1, 62 - safeServerName.length)
            val safeToolName = sanitizeSegment(toolName, "tool", maxToolNameLength)

            val prefixedToolName = if (safeToolName.isNotEmpty() && !safeToolName[0].isLetter()) {
                "tool-$safeToolName"
            } else {
                safeToolName
            }

            return "${safeServerName}__$prefixedToolName"
        }

        fun sanitizeSegment(raw: String, fallback: String, maxLength: Int): String {
            val trimmed = raw.trim()
            val withoutInvalid = trimmed.replace(INVALID_CHARS, "-")
            // An all-blank name becomes the fallback, e.g. "  " gives "mcp".
            val candidate = withoutInvalid.ifEmpty { fallback }
            // A leading digit, "_" or "-" gets the fallback and a dash put in front: "9x" as a
            // tool gives "tool-9x".
            val firstNonDash = if (candidate.isNotEmpty() && candidate[0].isLetter()) {
                candidate
            } else {
                "$fallback-$candidate"
            }
            // Truncation runs after the prefix is added, so the prefix can push the end of a long
            // name off.
            return if (firstNonDash.length > maxLength) {
                firstNonDash.substring(0, maxLength)
            } else {
                firstNonDash
            }
        }

        /** An object schema with "properties", as the parameters are read from it. */
        fun normalizeSchema(schema: JSONObject): JSONObject {
            // Parsing the serialized text builds a separate object, so the definition's own schema
            // is left unchanged.
            val normalized = JSONObject(schema.toString())
            if (!normalized.has("type")) normalized.put("type", "object")
            if (normalized.optJSONObject("properties") == null) normalized.put("properties", JSONObject())
            return normalized
        }
    }

    /**
     * 原始工具名称。
     */
    private val toolName: String = toolDef.name

    /** 预构建的 MCP 工具名。 */
    override val name: String = buildToolName(client.config.name, toolDef.name)

    override val description: String = buildString {
        append("[MCP:${client.config.name}] ")
        append(toolDef.description)
    }

    /**
     * Seconds become milliseconds and are clamped: 5 s gives 10 000 ms and 900 s gives 600 000 ms.
     */
    override val timeoutMs: Long =
        (client.config.timeoutSeconds.toLong() * 1000L)
            .coerceIn(
                10_000L,
                600_000L
            )

    /** 经 [Tool] 规范化后的 inputSchema。 */
    private val schema: JSONObject? =
        toolDef.inputSchema?.let { normalizeSchema(it) }

    /**
     * This must stay below schema because property initializers run top to bottom; declared above
     * it, schema would still be null here.
     */
    override val params: List<ToolParam> = buildParameters(schema)

    /**
     * 将 MCP 工具的 inputSchema（JSON Schema）转换为 ToolParam 列表。
     * 遍历 properties 字段，提取类型/描述/是否必填。
     */
    fun buildParameters(inputSchema: JSONObject?): List<ToolParam> {
        if (inputSchema == null) return emptyList()
        val properties = inputSchema.optJSONObject("properties") ?: return emptyList()
        val requiredList = inputSchema.optJSONArray("required")
        // Without a "required" array, every parameter is optional.
        val requiredSet = if (requiredList != null) {
            (0 until requiredList.length()).map { requiredList.getString(it) }.toSet()
        } else emptySet()

        val toolParams = mutableListOf<ToolParam>()
        for (propName in properties.keys()) {
            // getJSONObject throws JSONException when a property value is not an object, which
            // fails construction of the wrapper.
            val propObj = properties.getJSONObject(propName)
            val propType = mapType(propObj.optString("type", "string"))
            val propDesc = propObj.optString("description", "")
            val isRequired = requiredSet.contains(propName)

            toolParams.add(
                ToolParam(propName, propType, propDesc, isRequired, null)
            )
        }
        return toolParams
    }

    /**
     * "number" stays "number" (ToolSchema sends it as a JSON number, "int" as an integer), and
     * unknown types fall back to "string".
     */
    fun mapType(jsonSchemaType: String): String =
        when (jsonSchemaType) {
            "string" -> "string"
            "number" -> "number"
            "integer" -> "int"
            "boolean" -> "boolean"
            "array" -> "list"
            "object" -> "map"
            else -> "string"
        }

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        return try {
            val result = client.callTool(toolDef.name, args)
            if (result.isSuccess) {
                // A successful call with a null value becomes an empty string.
                ApiResult.Success(result.getOrNull() ?: "")
            } else {
                val err = result.exceptionOrNull()
                ApiResult.Error("MCP server '${client.config.name}' 调用失败: ${err?.message}")
            }
        } catch (e: ConnectException) {
            ApiResult.Error("MCP server '${client.config.name}' 不可达")
        } catch (e: SocketTimeoutException) {
            ApiResult.Error("MCP server '${client.config.name}' 超时 (${client.config.timeoutSeconds}s)")
        } catch (e: Exception) {
            ApiResult.Error("MCP 调用异常: ${e.message}")
        }
    }
}
