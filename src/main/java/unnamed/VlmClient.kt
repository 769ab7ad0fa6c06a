/*
 * Talks to OpenAI-compatible chat completion endpoints over OkHttp: text and image requests, tool
 * calling in one response or as a server-sent event stream, and, in the companion, listing,
 * pinging and probing models. chatWithFallback drives the main path. It builds the primary
 * candidate and one candidate per fallback provider, swaps each candidate's key, URL and model
 * into the shared mutable fields, runs streamWithTools and restores the fields before judging the
 * result. streamWithTools splits <think> reasoning from visible text as chunks arrive, assembles
 * tool calls from indexed fragments and hands a plain JSON body to parseJsonResponse. Failures
 * come back as Result values. Their messages, such as "API error: 429 - ...", are parsed again to
 * choose between trying the next provider and stopping.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * VLM cloud client.
 * Client for OpenAI-compatible chat completion endpoints with tool calling,
 * streaming responses and a chain of fallback providers.
 */
class VlmClient(
    apiKey: String,
    baseUrl: String = "https://api.openai.com/v1",
    model: String = "gpt-4-vision-preview",
    private val fallbackProviders: List<FallbackProvider> = emptyList(),
    private val thinkingDefault: Boolean = false,
    private val thinkingLevel: String = "low",
    private val reasoningDefault: String = "off",
    private val streamingDefault: Boolean = true,
    private val defaultTemperature: Float = 0.0f,
    maxTokens: Int = 8192
) {
    /**
     * apiKey, baseUrl and model are vars because chatWithFallback swaps them per candidate and
     * restores them in a finally block; every request builder reads them when it runs.
     */
    private var apiKey: String = apiKey
    /**
     * Stored normalized, with a scheme and no trailing slash, so request URLs can append
     * "/chat/completions" without doubling a slash.
     */
    private var baseUrl = normalizeUrl(baseUrl)
    private var model: String = model
    /**
     * Sent as max_tokens in every chat request the instance builds; the companion helpers use
     * their own small limits instead.
     */
    private var maxTokens = maxTokens

    /**
     * Reads the field live, so while chatWithFallback is running a fallback candidate it returns
     * that candidate's model.
     */
    fun currentModel(): String = model
    /**
     * These settings start from the constructor defaults and are read as each request body is
     * built. Only streamWithTools reads thinkingEnabled, which adds reasoning_effort set to
     * activeThinkingLevel, and streamingEnabled, which chooses between SSE and a single JSON
     * reply. Temperature goes into every chat request the instance sends.
     */
    private var thinkingEnabled = thinkingDefault
    private var activeThinkingLevel = thinkingLevel
    private var reasoningEffort = reasoningDefault
    private var streamingEnabled = streamingDefault
    private var temperature: Float = defaultTemperature

    /**
     * One extra provider that chatWithFallback tries after the primary, in list order; its baseUrl
     * is normalized when its candidate is built.
     */
    data class FallbackProvider(
        val providerId: String,
        val apiKey: String,
        val baseUrl: String,
        val model: String
    )

    /**
     * Provider candidate: credentials, endpoint and model.
     * primary only changes log output.
     */
    private data class Candidate(
        val providerId: String,
        val apiKey: String,
        val baseUrl: String,
        val model: String,
        val primary: Boolean
    )

    /**
     * Serves the non-streamed calls: vision, callWithTools and sendRequest. The 90 s read timeout
     * bounds each socket read, and the pool keeps up to 5 idle connections for 1 minute.
     * Connection-failure retries inside OkHttp come on top of the methods' own retry loops.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .connectionPool(ConnectionPool(5, 1, TimeUnit.MINUTES))
        .build()

    /**
     * A read timeout of 0 turns off OkHttp's read limit; a streamed call to a non-local endpoint
     * sets its idle limit instead. With retry off, OkHttp will not resend the request after a connection failure.
     */
    private val streamClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .connectionPool(ConnectionPool(5, 1, TimeUnit.MINUTES))
        .build()

    // Local endpoints get no idle timeout while streaming
    val idleTimeout: Long
        get() = if (isLocalEndpoint()) 0L else 120_000L

    /**
     * Compresses at JPEG quality 70 and Base64-encodes without line breaks, because a data URL
     * must be one unbroken string. The log shows whole kilobytes, e.g. 150000 bytes logs as 146KB.
     */
    private fun toDataUrl(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)
        val bytes = baos.toByteArray()
        println("[VLMClient] 图片压缩: ${bitmap.width}x${bitmap.height}, ${bytes.size / 1024}KB")
        return "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Maps a status code and error text to the class that chatWithFallback acts on: auth skips to
     * the next provider, format stops the chain, and every other class also moves on to the next
     * candidate. The detail passed in is the whole failure message.
     */
    private fun classifyHttpError(code: Int, detail: String): String {
        return when (code) {
            400 -> when {
                // For a 400 the keyword checks run in order. "model" together with "not found" or
                // "not available" wins, then context or token words give format, then rate or
                // quota words give rate_limit. E.g. "model token limit" gives format.
                detail.lowercase().contains("model") &&
                    (detail.lowercase().contains("not found") || detail.lowercase().contains("not available")) -> "model_not_found"
                detail.lowercase().contains("context") || detail.lowercase().contains("token") -> "format"
                detail.lowercase().contains("rate") || detail.lowercase().contains("quota") -> "rate_limit"
                else -> "unknown"
            }
            // 500, 502 and 503 give overloaded and 504 gives timeout; chatWithFallback treats
            // these like model_not_found and rate_limit, as a reason to try the next candidate.
            401, 403 -> "auth"
            404 -> "model_not_found"
            429 -> "rate_limit"
            500, 502, 503 -> "overloaded"
            504 -> "timeout"
            else -> "unknown"
        }
    }

    /**
     * Finds provider errors hidden in the text of a reply that arrived as a success. The checks
     * run in the order model, auth, rate, empty, format, so the first match wins; null means the
     * reply counts as a real answer.
     */
    private fun classifyResponseError(response: ToolCallResponse, code: Int): String? {
        val text = response.content ?: ""
        // Text the model generated (it reports output tokens) is its answer, even where it
        // mentions one of the phrases below.
        val lower = if ((response.usage?.outputTokens ?: 0) > 0) "" else text.lowercase()
        // Each list holds English and Chinese phrases that are matched as substrings of the
        // lowercased text.
        val modelErrors = listOf("model not found","model_not_found","does not exist","is not available","model not available","invalid model","unknown model","model is currently loading","no such model","该模型不存在","模型不存在","模型不可用")
        if (modelErrors.any { lower.contains(it) }) return "model_not_found"
        val authErrors = listOf("invalid api key","incorrect api key","api key not valid","authentication error","unauthorized","invalid x-api-key","api key expired","密钥无效","认证失败")
        if (authErrors.any { lower.contains(it) }) return "auth"
        val rateErrors = listOf("rate limit","rate_limit","too many requests","quota exceeded","overloaded","server is overloaded","capacity","请求过于频繁","配额用尽")
        if (rateErrors.any { lower.contains(it) }) return "rate_limit"
        // No text, no tool calls and a finish reason other than tool_calls count as an empty
        // reply. This test uses text rather than lower, so it still applies when usage reports
        // output tokens.
        if (text.isEmpty() && response.toolCalls.isEmpty() && response.finishReason != "tool_calls") return "empty_response"
        val formatErrors = listOf("context length exceeded","maximum context length","token limit exceeded","too many tokens","上下文长度超出")
        if (formatErrors.any { lower.contains(it) }) return "format"
        return null
    }

    /**
     * Hashes the content of the first system message with SHA-256. Identical system prompts give
     * identical keys, which streamWithTools sends as prompt_cache_key. A missing or blank system
     * message, or any exception, gives null.
     */
    private fun computePrefixHash(messages: JSONArray): String? {
        try {
            var systemContent: String? = null
            for (i in 0 until messages.length()) {
                val msg = messages.optJSONObject(i)
                if (msg != null && msg.optString("role") == "system") {
                    systemContent = msg.optString("content")
                    break
                }
            }
            if (systemContent.isNullOrBlank()) return null
            val digest = MessageDigest.getInstance("SHA-256").digest(systemContent.toByteArray(Charsets.UTF_8))
            // Keeps the first 8 digest bytes as two hex digits each, so the key is always 16
            // lowercase hex characters.
            return digest.take(8).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log.w("VLMClient", "computePrefixHash failed: ${e.message}")
            return null
        }
    }

    /** Splits text into its visible content and the reasoning inside a think block. */
    suspend fun tokenizeText(text: String): Pair<String, String> {
        // Takes only the first <think>...</think> pair; 7 and 8 are the lengths of the opening and
        // closing tags. E.g. "a<think>b</think>c" gives ("ac", "b"). An opening tag without a
        // closing tag returns the text unchanged with empty reasoning.
        return withContext(Dispatchers.Default) {
            val start = text.indexOf("<think>")
            if (start < 0) return@withContext Pair(text, "")
            val end = text.indexOf("</think>", start)
            if (end < 0) return@withContext Pair(text, "")
            val reasoning = text.substring(start + 7, end)
            val content = text.substring(0, start) + text.substring(end + 8)
            Pair(content, reasoning)
        }
    }

    /**
     * Extract <think>...</think> blocks and remove them from text.
     * Returns (cleaned, extractedThinking).
     */
    suspend fun stripThinkTags(text: String): Pair<String, String> = withContext(Dispatchers.Default) {
        // A trailing unclosed block is cut first, so the lazy regex sees only closed pairs; every
        // pair is removed, their trimmed bodies are joined with newlines, and the cleaned text is
        // trimmed. E.g. "<think> x </think>hi<think>y</think>" gives ("hi", "x\ny"). Without any
        // pair the normalized text returns untrimmed.
        val normalized = ResponseTextCleaner.stripTrailingReasoning(text)
        val pattern = Regex("<think>([\\s\\S]*?)</think>")
        val matches = pattern.findAll(normalized).toList()
        if (matches.isEmpty()) {
            return@withContext normalized to ""
        }
        val thinking = matches.joinToString("\n") { it.groupValues[1].trim() }
        val cleaned = pattern.replace(normalized, "").trim()
        return@withContext cleaned to thinking
    }

    /**
     * Vision request with 3x retry (DNS, timeout, IO errors).
     */
    private suspend fun visionRequestWithRetries(
        images: List<Bitmap>,
        prompt: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // The images are encoded once, outside the loop, so every attempt resends the same data
        // URLs without compressing them again.
        val encodedImages = images.map { toDataUrl(it) }
        var lastError: Exception? = null
        // The loop makes three attempts. DNS, timeout and other IO errors wait before the next
        // attempt; an HTTP error or empty choices loops again at once. Any other exception, such
        // as a JSON parse error, returns a failure immediately.
        repeat(3) { attempt ->
            try {
                val content = JSONArray().apply {
                    put(JSONObject().apply {
                        put("type", "text")
                        put("text", prompt)
                    })
                    for (image in encodedImages) {
                        put(JSONObject().apply {
                            put("type", "image_url")
                            put("image_url", JSONObject().apply {
                                put("url", image)
                            })
                        })
                    }
                }
                val body = JSONObject().apply {
                    put("model", model)
                    put("messages", JSONArray().apply {
                        put(JSONObject().apply {
                            put("role", "user")
                            put("content", content)
                        })
                    })
                    put("max_tokens", maxTokens)
                    put("temperature", temperature)
                    // Only this vision request sets top_p and frequency_penalty; the other request
                    // builders leave these settings to the server.
                    put("top_p", 0.85)
                    put("frequency_penalty", 0.2)
                }

                val request = Request.Builder()
                    .url("$baseUrl/chat/completions")
                    .apply { if (apiKey.isNotBlank()) addHeader("Authorization", "Bearer $apiKey") }
                    .addHeader("Content-Type", "application/json")
                    .post(body.toString().toRequestBody("application/json".toMediaType()))
                    .build()

                val response = client.newCall(request).execute()
                val responseText = response.body?.string().orEmpty()
                if (response.isSuccessful) {
                    val json = JSONObject(responseText)
                    val choices = json.getJSONArray("choices")
                    if (choices.length() > 0) {
                        // The first choice's message content is the result. getString throws when
                        // content is missing, and the generic catch turns that into an immediate
                        // failure.
                        return@withContext Result.success(
                            choices.getJSONObject(0)
                                .getJSONObject("message")
                                .getString("content")
                        )
                    }
                    lastError = Exception("No response from model")
                } else {
                    lastError = Exception("API error: ${response.code} - $responseText")
                }
            } catch (e: UnknownHostException) {
                lastError = e
                println("[VLMClient] DNS 解析失败,重试 ${attempt + 1}/3...")
                // The wait is 1000 ms times the attempt number plus one: 1 s after the first
                // failure, 2 s after the second, and none after the third, which ends the loop.
                if (attempt < 2) delay(1000L * (attempt + 1))
            } catch (e: SocketTimeoutException) {
                lastError = e
                println("[VLMClient] 请求超时,重试 ${attempt + 1}/3...")
                if (attempt < 2) delay(1000L * (attempt + 1))
            } catch (e: IOException) {
                lastError = e
                println("[VLMClient] IO 错误: ${e.message},重试 ${attempt + 1}/3...")
                if (attempt < 2) delay(1000L * (attempt + 1))
            } catch (e: Exception) {
                return@withContext Result.failure(e)
            }
        }
        return@withContext Result.failure(lastError ?: Exception("Unknown error"))
    }

    /**
     * Handles a streamed call that the server answered with one JSON object instead of SSE. It
     * reads either a message or a delta from the first choice. Visible text and think-block
     * reasoning are split with tokenizeText and each is passed once to the same callbacks the
     * stream would use.
     */
    private suspend fun parseJsonResponse(
        json: String,
        onTextChunk: ((String) -> Unit)?,
        onReasoningChunk: ((String) -> Unit)?
    ): Result<ToolCallResponse> {
        try {
            // A body that still starts with an SSE "data:" prefix is accepted, with the whitespace
            // after the colon removed.
            val jsonStr = if (json.startsWith("data:")) {
                json.removePrefix("data:").trimStart()
            } else {
                json
            }
            val obj = JSONObject(jsonStr)
            // An error object fails the call with "API error: <message>". Unless the message
            // itself begins with a three-digit number, this carries no status code, so
            // chatWithFallback classifies it as unknown.
            if (obj.has("error")) {
                val errMsg = obj.getJSONObject("error").optString("message", "Unknown error")
                println("[VLMClient] JSON response contains error: $errMsg")
                return Result.failure(Exception("API error: $errMsg"))
            }
            var parsedUsage: Usage? = null
            // Usage is optional, and a malformed usage object only logs; the reply still succeeds
            // with null usage.
            if (obj.has("usage") && !obj.isNull("usage")) {
                try {
                    parsedUsage = Usage.parse(obj.getJSONObject("usage"))
                    println("[VLMClient] JSON response usage: input=${parsedUsage?.inputTokens}, output=${parsedUsage?.outputTokens}")
                    Log.i("VLMUsage", "JSON-as-stream has usage, parsed=${parsedUsage?.inputTokens}/${parsedUsage?.outputTokens}/${parsedUsage?.cacheRead}/${parsedUsage?.cacheWrite}, model=${model}")
                } catch (e: Exception) {
                    Log.w("VLMUsage", "JSON-as-stream usage parse failed: ${e.message}")
                }
            } else {
                Log.w("VLMUsage", "JSON-as-stream response has NO usage field, model=${model}")
            }
            val choices = obj.optJSONArray("choices")
            if (choices == null || choices.length() == 0) {
                return Result.failure(Exception("Empty choices in response"))
            }
            val choice = choices.getJSONObject(0)
            // finish_reason defaults to "stop" when the key is missing.
            val finishReason = choice.optString("finish_reason", "stop")
            var content: String? = null
            var toolCalls: List<ToolCall> = emptyList()
            if (choice.has("message") && !choice.isNull("message")) {
                val message = choice.getJSONObject("message")
                // The isNull guard makes a JSON null content count as no content.
                val msgContent = if (message.isNull("content")) "" else message.optString("content")
                if (msgContent.isNotEmpty()) {
                    val (text, reasoning) = tokenizeText(msgContent)
                    if (reasoning.isNotEmpty()) {
                        onReasoningChunk?.invoke(reasoning)
                    }
                    // Empty visible text becomes null content, matching the streamed path, where a
                    // reply without text also has null content.
                    content = if (text.isNotEmpty()) text else null
                    if (text.isNotEmpty()) {
                        onTextChunk?.invoke(text)
                    }
                }
                if (message.has("tool_calls") && !message.isNull("tool_calls")) {
                    val tcArray = message.getJSONArray("tool_calls")
                    toolCalls = parseToolCalls(tcArray)
                }
            } else if (choice.has("delta") && !choice.isNull("delta")) {
                val delta = choice.getJSONObject("delta")
                val deltaContent = if (delta.isNull("content")) "" else delta.optString("content")
                if (deltaContent.isNotEmpty()) {
                    val (text, reasoning) = tokenizeText(deltaContent)
                    if (reasoning.isNotEmpty()) {
                        onReasoningChunk?.invoke(reasoning)
                    }
                    content = if (text.isNotEmpty()) text else null
                    if (text.isNotEmpty()) {
                        onTextChunk?.invoke(text)
                    }
                }
                if (delta.has("tool_calls") && !delta.isNull("tool_calls")) {
                    val tcArray = delta.getJSONArray("tool_calls")
                    toolCalls = parseToolCalls(tcArray)
                }
            }
            val response = ToolCallResponse(content, toolCalls, finishReason, parsedUsage)
            val usageText = parsedUsage?.let { "input=${it.inputTokens}, output=${it.outputTokens}" }
            println("[VLMClient] JSON-as-stream response: finishReason=$finishReason, toolCalls=${toolCalls.size}, contentLen=${content?.length ?: 0}, usage=$usageText")
            return Result.success(response)
        } catch (e: Exception) {
            // Every parse error, including a body that is not JSON or a choice element that is not
            // an object, becomes a failure rather than an exception.
            println("[VLMClient] Failed to parse JSON response: ${e.message}")
            return Result.failure(Exception("JSON 解析失败: ${e.message}"))
        }
    }

    /**
     * Gives the length of the longest proper prefix of "<think>" that ends the text, at most 6;
     * indexOf finds the full tag instead. E.g. "hello<thi" gives 4, "a<" gives 1 and "abc" gives
     * 0. streamWithTools holds those characters back until the next chunk shows whether a tag
     * follows.
     */
    private fun partialThinkTagLength(text: String): Int {
        for (len in minOf(6, text.length) downTo 1) {
            if (text.endsWith("<think>".substring(0, len))) return len
        }
        return 0
    }

    fun isLocalEndpoint(): Boolean {
        val hostPort = baseUrl.removePrefix("http://").removePrefix("https://")
        val host = hostPort.split(":").firstOrNull() ?: return false
        val hostname = host.split("/").firstOrNull() ?: return false
        return hostname == "localhost" ||
            hostname == "127.0.0.1" ||
            hostname == "0.0.0.0" ||
            hostname.startsWith("10.") ||
            hostname.startsWith("192.168.")
    }

    /**
     * Parses a non-streamed reply. Unlike parseJsonResponse it throws on a missing choices array
     * or message object, and the callers' catches turn that into a failure.
     */
    private fun parseChatResponse(json: String): ToolCallResponse {
        val obj = JSONObject(json)
        val choices = obj.getJSONArray("choices")
        if (choices.length() == 0) {
            // An empty choices array gives a response with no content, no tool calls and a null
            // finish reason, which classifyResponseError would call empty_response.
            return ToolCallResponse(null, emptyList<ToolCall>(), null, null)
        }
        val choice = choices.getJSONObject(0)
        val message = choice.getJSONObject("message")
        val finishReason = choice.optString("finish_reason")
        var content: String? = null
        if (message.has("content") && !message.isNull("content")) {
            content = message.getString("content")
            if (content.isEmpty()) content = null
        }
        val toolCalls = mutableListOf<ToolCall>()
        if (message.has("tool_calls") && !message.isNull("tool_calls")) {
            val tcArray = message.getJSONArray("tool_calls")
            for (i in 0 until tcArray.length()) {
                // Each tool call is parsed on its own: one entry missing its id, type, name or
                // arguments is logged and dropped, while the other entries are kept.
                try {
                    val tcObj = tcArray.getJSONObject(i)
                    val toolCall = ToolCall(
                        id = tcObj.getString("id"),
                        type = tcObj.getString("type"),
                        function = FunctionCall(
                            name = tcObj.getJSONObject("function").getString("name"),
                            arguments = tcObj.getJSONObject("function").getString("arguments")
                        )
                    )
                    toolCalls.add(toolCall)
                    println("[VLMClient] 解析工具调用: ${toolCall.function.name}")
                } catch (e: Exception) {
                    println("[VLMClient] 解析工具调用失败: ${e.message}")
                }
            }
        }
        // A malformed or null usage object is ignored rather than failing the whole reply.
        val usage: Usage? = if (obj.has("usage")) {
            try { Usage.parse(obj.getJSONObject("usage")) } catch (e: Exception) { null }
        } else null
        return ToolCallResponse(content, toolCalls, finishReason, usage)
    }

    /**
     * Lenient parser for the JSON-reply path. A blank id gets one generated from the current time
     * and the array index, type defaults to function, name to unknown and arguments to {}. Entries
     * without a function object are skipped. E.g. an entry at index 2 with no id gets
     * defaulttoolid_<millis>_2.
     */
    private fun parseToolCalls(toolCallsArray: JSONArray): List<ToolCall> {
        val list = mutableListOf<ToolCall>()
        for (i in 0 until toolCallsArray.length()) {
            val tcObj = toolCallsArray.getJSONObject(i)
            val id = tcObj.optString("id", "").ifBlank {
                "defaulttoolid_${System.currentTimeMillis()}_$i"
            }
            val type = tcObj.optString("type", "function").ifBlank { "function" }
            val fnObj = tcObj.optJSONObject("function")
            if (fnObj != null) {
                list.add(
                    ToolCall(
                        id = id,
                        type = type,
                        function = FunctionCall(
                            name = fnObj.optString("name", "unknown").ifBlank { "unknown" },
                            arguments = fnObj.optString("arguments", "{}").ifBlank { "{}" }
                        )
                    )
                )
            }
        }
        return list
    }

    /**
     * Sends a non-streamed tool call on the regular client with up to three attempts. Network
     * errors wait 1 s and then 2 s before the next attempt, and an HTTP error response is retried
     * at once. Any other exception, such as a parse error from parseChatResponse, fails
     * immediately.
     */
    suspend fun callWithTools(
        messages: JSONArray,
        tools: List<ToolSchema>
    ): Result<ToolCallResponse> = withContext(Dispatchers.IO) {
        var lastException: Exception? = null
        val maxRetries = 3
        for (attempt in 1..maxRetries) {
            try {
                // The request body is rebuilt on every attempt, so it reads model, maxTokens and
                // temperature as they stand at that moment.
                val toolsJson = JSONArray()
                for (tool in tools) {
                    toolsJson.put(tool.toJson())
                }
                val requestBody = JSONObject().apply {
                    put("model", model)
                    put("messages", messages)
                    put("tools", toolsJson)
                    put("tool_choice", "auto")
                    put("max_tokens", maxTokens)
                    put("temperature", temperature)
                }
                println("[VLMClient] Function Calling 请求: model=${model}, tools=${tools.size}, messages=${messages.length()}")
                val request = Request.Builder()
                    .url("$baseUrl/chat/completions")
                    .apply {
                        if (apiKey.isNotBlank()) {
                            addHeader("Authorization", "Bearer $apiKey")
                        }
                    }
                    .addHeader("Content-Type", "application/json")
                    .post(requestBody.toString().toRequestBody("application/json".toMediaType()))
                    .build()
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val responseBody = response.body?.string() ?: ""
                    val result = parseChatResponse(responseBody)
                    println("[VLMClient] Function Calling 响应: finishReason=${result.finishReason}, toolCalls=${result.toolCalls.size}")
                    return@withContext Result.success(result)
                }
                val errorBody = response.body?.string() ?: ""
                lastException = Exception("API error: ${response.code} - $errorBody")
            } catch (e: UnknownHostException) {
                lastException = e
                println("[VLMClient] DNS 解析失败,重试 $attempt/$maxRetries...")
                if (attempt < maxRetries) delay(attempt * 1000L)
            } catch (e: SocketTimeoutException) {
                lastException = e
                println("[VLMClient] 请求超时,重试 $attempt/$maxRetries...")
                if (attempt < maxRetries) delay(attempt * 1000L)
            } catch (e: IOException) {
                lastException = e
                println("[VLMClient] IO 错误: ${e.message},重试 $attempt/$maxRetries...")
                if (attempt < maxRetries) delay(attempt * 1000L)
            } catch (e: Exception) {
                println("[VLMClient] 异常: ${e.message}")
                return@withContext Result.failure(e)
            }
        }
        Result.failure(lastException ?: Exception("Unknown error"))
    }

    /**
     * Sends one request, with no retries, through streamClient and returns the assembled reply. A
     * non-2xx status fails at once, and a JSON content type goes to parseJsonResponse. Otherwise
     * each SSE data line is parsed: text and reasoning reach the callbacks as they arrive, and
     * tool-call fragments are merged by index.
     */
    suspend fun streamWithTools(
        messages: JSONArray,
        tools: List<ToolSchema>,
        onTextChunk: ((String) -> Unit)?,
        onReasoningChunk: ((String) -> Unit)?
    ): Result<ToolCallResponse> = withContext(Dispatchers.IO) {
        // Captured once, so the client's read timeout, the log and the idle checks in the loop all
        // use the same limit for the whole call.
        val currentIdleTimeout = idleTimeout
        var response: Response? = null
        var reader: BufferedReader? = null
        // Holds back text that may belong to a think tag. streamedContent is everything already
        // passed to onTextChunk, and it becomes the final content.
        var accumulatedContent: StringBuilder = StringBuilder()
        val streamedContent: StringBuilder = StringBuilder()
        // Tool-call fragments keyed by their index field; a fragment without an index is merged
        // into index 0.
        var toolCallBuilders: MutableMap<Int, ToolCallAccumulator> = mutableMapOf()
        var finishReason: String? = null
        var usage: Usage? = null
        var idleTimedOut = false
        try {
            val toolsJson = JSONArray()
            for (tool in tools) {
                toolsJson.put(tool.toJson())
            }
            val requestBody = JSONObject().apply {
                put("model", model)
                put("messages", messages)
                put("tools", toolsJson)
                put("tool_choice", "auto")
                put("max_tokens", maxTokens)
                put("temperature", temperature)
                // stream follows streamingEnabled. When it is false, the server is expected to
                // answer with a JSON body, which the content-type check below routes to
                // parseJsonResponse.
                put("stream", streamingEnabled)
                if (streamingEnabled) {
                    // Ask for usage in the final stream chunk
                    put("stream_options", JSONObject().apply { put("include_usage", true) })
                    Log.i("VLMUsage", "Request: streaming=true, stream_options.include_usage=true 已发送 (model=${model})")
                } else {
                    Log.i("VLMUsage", "Request: streaming=false (model=${model})")
                }
                // With thinking on, reasoning_effort carries the configured level, which is "low"
                // by default.
                if (thinkingEnabled) {
                    put("reasoning_effort", activeThinkingLevel)
                }
            }
            println("[VLMClient] Streaming Function Calling 请求: model=${model}, tools=${tools.size}, messages=${messages.length()}, idleTimeout=${currentIdleTimeout}ms, isLocal=${isLocalEndpoint()}, thinkingEnabled=${thinkingEnabled}, thinkingLevel=${activeThinkingLevel}, streamingEnabled=${streamingEnabled}")
            val prefixHash = computePrefixHash(messages)
            // The cache key is added as a query parameter only for a non-local endpoint whose
            // messages have a system prompt; it is plain hex and needs no escaping.
            val urlWithCacheKey = if (!isLocalEndpoint() && prefixHash != null) {
                "$baseUrl/chat/completions?prompt_cache_key=$prefixHash"
            } else {
                "$baseUrl/chat/completions"
            }
            Log.i("VLMClient", "prefixHash=${prefixHash} (system msg hash, OpenAI prompt_cache_key)")

            val request = Request.Builder()
                .url(urlWithCacheKey)
                .apply {
                    if (apiKey.isNotBlank()) {
                        addHeader("Authorization", "Bearer $apiKey")
                    }
                }
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", if (streamingEnabled) "text/event-stream" else "application/json")
                .post(requestBody.toString().toRequestBody("application/json".toMediaType()))
                .build()

            // Non-local streamed calls get the idle limit as a per-read timeout, so a stalled stream
            // ends instead of blocking readLine indefinitely.
            val callClient = if (currentIdleTimeout > 0 && streamingEnabled) {
                // newBuilder shares streamClient's pool and settings and changes only the read
                // timeout, e.g. 120000 ms for a remote endpoint. Local endpoints and non-streamed
                // calls keep the 0 read timeout, which sets no limit.
                streamClient.newBuilder().readTimeout(currentIdleTimeout, TimeUnit.MILLISECONDS).build()
            } else {
                streamClient
            }
            response = callClient.newCall(request).execute()

            // The "API error: <code>" message format is what chatWithFallback's regex reads back
            // to classify the status.
            if (!response.isSuccessful) {
                val errorBody = response.body?.string() ?: ""
                println("[VLMClient] Streaming request failed: HTTP ${response.code}")
                return@withContext Result.failure(Exception("API error: ${response.code} - $errorBody"))
            }

            val contentType = response.header("Content-Type") ?: ""
            // A server that answers a streamed request with a whole JSON body has that body parsed
            // as a single reply, which reaches the callbacks once.
            if (contentType.contains("application/json") || contentType.contains("+json")) {
                println("[VLMClient] Detected JSON response (not SSE), converting to stream format")
                val jsonBody = response.body?.string() ?: ""
                return@withContext parseJsonResponse(jsonBody, onTextChunk, onReasoningChunk)
            }

            val body = response.body?.byteStream() ?: return@withContext Result.failure(Exception("Empty response body"))
            reader = BufferedReader(InputStreamReader(body))

            var lastChunkTime = System.currentTimeMillis()
            var line: String? = null
            // Cancellation is checked only between lines, because readLine blocks until data
            // arrives, the stream ends or the idle limit passes.
            while (coroutineContext.isActive) {
                // A read timeout here is the idle limit. When a limit is set, it ends the loop and
                // keeps what arrived. When no limit is set, the timeout is rethrown and reported
                // below as a connection timeout.
                line = try {
                    reader.readLine()
                } catch (e: SocketTimeoutException) {
                    if (currentIdleTimeout <= 0) throw e
                    println("[VLMClient] Streaming idle timeout (${currentIdleTimeout}ms without chunk)")
                    idleTimedOut = true
                    break
                }
                if (line == null) {
                    println("[VLMClient] SSE stream ended (EOF)")
                    break
                }
                val currentLine = line!!
                if (currentLine.isBlank()) continue
                // [DONE] ends the stream before EOF. Lines that do not start with "data: ", such
                // as event or comment lines, are skipped.
                if (currentLine.trim() == "data: [DONE]") {
                    println("[VLMClient] SSE stream received [DONE]")
                    break
                }
                if (!currentLine.startsWith("data: ")) continue
                val dataJson = currentLine.removePrefix("data: ").trim()
                if (dataJson.isEmpty()) continue
                lastChunkTime = System.currentTimeMillis()
                try {
                    val chunkObj = JSONObject(dataJson)
                    val choices = chunkObj.optJSONArray("choices")
                    if (choices == null || choices.length() == 0) {
                        // The include_usage chunk comes with empty choices.
                        if (chunkObj.has("usage") && !chunkObj.isNull("usage")) usage = Usage.parse(chunkObj.getJSONObject("usage"))
                        continue
                    }
                    val choice = choices.getJSONObject(0)
                    val delta = choice.optJSONObject("delta")
                    // The "null" string check covers a JSON null finish_reason read as text. Empty
                    // and null reasons never overwrite an earlier reason, so the last real reason
                    // wins.
                    val chunkFinishReason = choice.optString("finish_reason")
                    if (chunkFinishReason != "null" && chunkFinishReason.isNotEmpty()) {
                        finishReason = chunkFinishReason
                    }
                    // A final chunk may carry usage alongside its choices; the last parsed usage
                    // wins.
                    if (chunkObj.has("usage") && !chunkObj.isNull("usage")) {
                        try {
                            usage = Usage.parse(chunkObj.getJSONObject("usage"))
                            Log.i("VLMUsage", "SSE chunk has usage, parsed=${usage?.inputTokens}/${usage?.outputTokens}/${usage?.cacheRead}/${usage?.cacheWrite}, model=${model}, finishReason=$chunkFinishReason")
                        } catch (e: Exception) {
                            Log.w("VLMUsage", "SSE chunk usage parse failed: ${e.message}", e)
                        }
                    } else if (chunkFinishReason == "stop" || chunkFinishReason == "tool_calls" || chunkFinishReason == "length") {
                        Log.w("VLMUsage", "Stream finished ($chunkFinishReason) but chunk has NO usage field, model=${model}")
                    }
                    Log.i("VLMChunk", "model=${model} finishReason=$chunkFinishReason chunk=$dataJson")
                    // A chunk without a delta has already updated the finish reason and usage
                    // above.
                    if (delta == null) continue
                    // A delta's reasoning_content goes straight to onReasoningChunk and never into
                    // the final content.
                    if (delta.has("reasoning_content") && !delta.isNull("reasoning_content")) {
                        val reasoningChunk = delta.getString("reasoning_content")
                        if (reasoningChunk.isNotEmpty()) {
                            onReasoningChunk?.invoke(reasoningChunk)
                        }
                    }
                    if (delta.has("content") && !delta.isNull("content")) {
                        val contentChunk = delta.getString("content")
                        if (contentChunk.isNotEmpty()) {
                            // accumulatedContent only holds text from an opened "<think>" tag, or
                            // a trailing start of one, onward. A chunk without the tag is passed
                            // through at once, apart from such a trailing start.
                            accumulatedContent.append(contentChunk)
                            // E.g. the chunks "Hi <th", "ink>plan</thi" and "nk> ok" work like
                            // this. The first emits "Hi " and holds "<th". The second has an
                            // opened tag without a close and holds "<think>plan</thi". The third
                            // finds the close, sends "plan" as reasoning and " ok" as text.
                            val accumulated = accumulatedContent.toString()
                            val possibleStart = accumulated.indexOf("<think>")
                            if (possibleStart < 0) {
                                val keep = partialThinkTagLength(accumulated)
                                val visible = accumulated.substring(0, accumulated.length - keep)
                                if (visible.isNotEmpty()) {
                                    streamedContent.append(visible)
                                    onTextChunk?.invoke(visible)
                                }
                                accumulatedContent = StringBuilder(accumulated.substring(accumulated.length - keep))
                            } else {
                                val possibleEnd = accumulated.indexOf("</think>", possibleStart)
                                if (possibleEnd >= 0) {
                                    val thinking = accumulated.substring(possibleStart + 7, possibleEnd)
                                    val remaining = accumulated.substring(possibleEnd + 8)
                                    if (possibleStart > 0) {
                                        val beforeThink = accumulated.substring(0, possibleStart)
                                        streamedContent.append(beforeThink)
                                        onTextChunk?.invoke(beforeThink)
                                    }
                                    if (thinking.isNotEmpty()) {
                                        onReasoningChunk?.invoke(thinking)
                                    }
                                    if (remaining.isNotEmpty()) {
                                        streamedContent.append(remaining)
                                        onTextChunk?.invoke(remaining)
                                    }
                                    accumulatedContent = StringBuilder()
                                } else {
                                    // Emit text before an unfinished think block, keep the block buffered
                                    if (possibleStart > 0) {
                                        val beforeThink = accumulated.substring(0, possibleStart)
                                        streamedContent.append(beforeThink)
                                        onTextChunk?.invoke(beforeThink)
                                    }
                                    accumulatedContent = StringBuilder()
                                    accumulatedContent.append(accumulated.substring(possibleStart))
                                }
                            }
                        }
                    }
                    // id, type and name are set when a non-blank value arrives, while argument
                    // strings are appended in arrival order. E.g. the pieces "{\"a\"" and ":1}"
                    // for index 0 join to {"a":1}.
                    if (delta.has("tool_calls") && !delta.isNull("tool_calls")) {
                        val tcArray = delta.getJSONArray("tool_calls")
                        for (i in 0 until tcArray.length()) {
                            val tcObj = tcArray.getJSONObject(i)
                            val index = tcObj.optInt("index", 0)
                            // getOrPut creates a builder on the first fragment of each index, so
                            // fragments for different indexes may interleave.
                            val builder = toolCallBuilders.getOrPut(index) { ToolCallAccumulator() }
                            if (tcObj.has("id") && !tcObj.isNull("id")) {
                                val id = tcObj.getString("id")
                                if (id.isNotBlank()) builder.id = id
                            }
                            if (tcObj.has("type") && !tcObj.isNull("type")) {
                                val type = tcObj.getString("type")
                                if (type.isNotBlank()) builder.type = type
                            }
                            val funcObj = tcObj.optJSONObject("function")
                            if (funcObj != null) {
                                if (funcObj.has("name") && !funcObj.isNull("name")) {
                                    val name = funcObj.getString("name")
                                    if (name.isNotBlank()) builder.name = name
                                }
                                if (funcObj.has("arguments") && !funcObj.isNull("arguments")) {
                                    val args = funcObj.getString("arguments")
                                    if (args.isNotEmpty()) builder.arguments.append(args)
                                }
                            }
                        }
                    }
                    if (currentIdleTimeout > 0) {
                        val timeSinceLastChunk = System.currentTimeMillis() - lastChunkTime
                        if (timeSinceLastChunk > currentIdleTimeout) {
                            println("[VLMClient] Streaming idle timeout (${currentIdleTimeout}ms without chunk)")
                            idleTimedOut = true
                            break
                        }
                    }
                } catch (e: Exception) {
                    // A malformed chunk is logged and skipped, and the stream keeps reading.
                    println("[VLMClient] Failed to parse SSE chunk: ${e.message}")
                }
            }

            // After the loop, held-back text is flushed only when it holds no opening tag. A
            // trailing "<th" is emitted as text, while an unclosed think block reaches neither
            // callback nor the content.
            val pending = accumulatedContent.toString()
            if (pending.isNotEmpty() && !pending.contains("<think>")) {
                streamedContent.append(pending)
                onTextChunk?.invoke(pending)
            }

            // Closed here and again in finally; the extra close calls are swallowed.
            try {
                reader.close()
            } catch (e: Exception) {
            }
            try {
                response.close()
            } catch (e: Exception) {
            }

            // An idle stop with nothing received fails. If some text or a tool call arrived, the
            // partial reply is returned, and its finish reason is idle_timeout unless a chunk
            // already set one.
            if (idleTimedOut) {
                println("[VLMClient] Streaming timed out due to idle (${currentIdleTimeout}ms)")
                if (streamedContent.isEmpty() && toolCallBuilders.isEmpty()) {
                    return@withContext Result.failure(Exception("流式请求空闲超时 (${currentIdleTimeout}ms),无数据返回"))
                }
                println("[VLMClient] Returning partial results before timeout")
            }

            val finalContent = if (streamedContent.isNotEmpty()) streamedContent.toString() else null
            // Entries are sorted by index so tool calls keep the order the model assigned. Missing
            // fields get the same defaults as parseToolCalls, except arguments, which stay empty
            // when no piece arrived.
            val sortedEntries = toolCallBuilders.entries.sortedBy { it.key }
            val finalToolCalls = sortedEntries.map { entry ->
                val builder = entry.value
                ToolCall(
                    id = builder.id ?: "defaulttoolid_${System.currentTimeMillis()}_${entry.key}",
                    type = builder.type ?: "function",
                    function = FunctionCall(
                        name = builder.name ?: "unknown",
                        arguments = builder.arguments.toString()
                    )
                )
            }
            // A stream that ended without any chunk giving a finish reason reports stop.
            val actualFinishReason = finishReason ?: if (idleTimedOut) "idle_timeout" else "stop"
            val result = ToolCallResponse(finalContent, finalToolCalls, actualFinishReason, usage)
            println("[VLMClient] Streaming response: finishReason=${result.finishReason}, toolCalls=${result.toolCalls.size}, contentLen=${finalContent?.length ?: 0}")
            return@withContext Result.success(result)
        } catch (e: SocketTimeoutException) {
            // These catches cover the connect and request phase and a rethrown read timeout. Each
            // wraps the message in a new Exception, which normally carries no status code, so
            // chatWithFallback classifies it as unknown and moves on.
            println("[VLMClient] Streaming connection timeout: ${e.message}")
            return@withContext Result.failure(Exception("流式连接超时: ${e.message}"))
        } catch (e: UnknownHostException) {
            println("[VLMClient] DNS resolution failed: ${e.message}")
            return@withContext Result.failure(Exception("DNS 解析失败: ${e.message}"))
        } catch (e: IOException) {
            println("[VLMClient] IO error during streaming: ${e.message}")
            return@withContext Result.failure(Exception("流式 IO 错误: ${e.message}"))
        } catch (e: Exception) {
            println("[VLMClient] Streaming exception: ${e.message}")
            return@withContext Result.failure(e)
        } finally {
            // Runs on every exit, including the early returns for an error status or a JSON reply,
            // so every path closes the response.
            try {
                reader?.close()
            } catch (e: Exception) {
            }
            try {
                response?.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Tries the primary settings and then each fallback provider in order, stopping at the first
     * reply that classifyResponseError accepts. The callbacks are shared by all candidates. Text
     * that a rejected candidate streamed has already reached onTextChunk before the next candidate
     * starts.
     */
    suspend fun chatWithFallback(
        messages: JSONArray,
        tools: List<ToolSchema>,
        onTextChunk: ((String) -> Unit)?,
        onReasoningChunk: ((String) -> Unit)?
    ): Result<ToolCallResponse> {
        val candidates = mutableListOf<Candidate>()
        // The primary candidate copies the current fields, so it uses whatever key, URL and model
        // the instance holds when the call starts.
        candidates.add(Candidate("primary", apiKey, baseUrl, model, primary = true))
        for (fp in fallbackProviders) {
            candidates.add(Candidate(fp.providerId, fp.apiKey, normalizeUrl(fp.baseUrl), fp.model, primary = false))
        }
        val failures = mutableListOf<String>()
        var lastException: Exception? = null

        // Saved once, so each candidate's finally restores the primary values rather than the
        // previous candidate's.
        val originalApiKey = apiKey
        val originalBaseUrl = baseUrl
        val originalModel = model

        for ((index, candidate) in candidates.withIndex()) {
            println("[VLMClient] Fallback chain ${index + 1}/${candidates.size}: ${candidate.providerId}/${candidate.model}${if (candidate.primary) " (primary)" else ""}")
            apiKey = candidate.apiKey
            baseUrl = candidate.baseUrl
            model = candidate.model

            // The finally restores the fields even when streamWithTools throws, so a failed
            // candidate never leaves its settings behind.
            val result = try {
                streamWithTools(messages, tools, onTextChunk, onReasoningChunk)
            } finally {
                apiKey = originalApiKey
                baseUrl = originalBaseUrl
                model = originalModel
            }

            // onSuccess is inline, so the plain returns exit chatWithFallback. return@onSuccess
            // only leaves the lambda, so an auth error continues to the next candidate just as
            // other errors do. A format error ends the chain, because every candidate gets the
            // same messages.
            result.onSuccess { response ->
                val errorCode = classifyResponseError(response, 200)
                if (errorCode != null) {
                    println("[VLMClient] ${candidate.providerId}/${candidate.model} returned error in content: $errorCode")
                    failures.add("${candidate.providerId}/${candidate.model}: $errorCode")
                    lastException = Exception("${candidate.providerId}/${candidate.model} returned error in content: $errorCode")
                    if (errorCode == "auth" || errorCode == "auth_permanent") {
                        println("[VLMClient] Auth error, skipping ${candidate.providerId}")
                        return@onSuccess
                    }
                    if (errorCode == "format") {
                        println("[VLMClient] Context overflow, not retrying with fallback")
                        return Result.failure(lastException!!)
                    }
                } else {
                    if (index > 0) {
                        println("[VLMClient] ✅ Fallback succeeded: ${candidate.providerId}/${candidate.model} (primary was ${failures.firstOrNull() ?: "unknown"})")
                    }
                    return Result.success(response)
                }
            }

            // Pulls a three-digit status out of messages like "API error: 429 - ..." or "HTTP
            // 503". E.g. 429 gives rate_limit, which moves on to the next candidate; messages
            // without a status classify as unknown.
            result.onFailure { exception ->
                val msg = exception.message ?: "unknown error"
                val codeMatch = Regex("""(?:HTTP|API error:)\s*(\d{3})""").find(msg)
                val code = codeMatch?.groupValues?.get(1)?.toIntOrNull() ?: 0
                val classified = if (code > 0) classifyHttpError(code, msg) else "unknown"
                println("[VLMClient] ${candidate.providerId}/${candidate.model} failed: $classified - $msg")
                failures.add("${candidate.providerId}/${candidate.model}: $classified")
                lastException = if (exception is Exception) exception else Exception(exception)
                if (classified == "auth") {
                    println("[VLMClient] Auth error, skipping ${candidate.providerId}")
                    return@onFailure
                }
                if (classified == "format") {
                    println("[VLMClient] Context overflow, not retrying with fallback")
                    return Result.failure(lastException!!)
                }
            }
        }

        // Reached when no candidate succeeded. The last error is returned, and the summary lists
        // each candidate's class in order, e.g. "primary/m1: rate_limit | backup/m2: unknown".
        val summary = failures.joinToString(" | ")
        println("[VLMClient] All ${candidates.size} models failed: $summary")
        return Result.failure(lastException ?: Exception("All models failed: $summary"))
    }

    /** Text-only completion (the compactor's summaries): the answer's text, or "" when it has none. */
    suspend fun complete(prompt: String): Result<String> = sendRequest(prompt)

    /**
     * Sends one user message with the text first, then each image as a data URL, and no tools; the
     * answer's text, or "" when it has none. use closes the response, and any exception becomes a failure.
     */
    suspend fun sendRequest(
        prompt: String,
        images: List<Bitmap> = emptyList()
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val contentParts = JSONArray()
            contentParts.put(JSONObject().apply {
                put("type", "text")
                put("text", prompt)
            })
            for (image in images) {
                contentParts.put(JSONObject().apply {
                    put("type", "image_url")
                    put("image_url", JSONObject().apply { put("url", toDataUrl(image)) })
                })
            }
            val messages = JSONArray().put(JSONObject().apply {
                put("role", "user")
                put("content", contentParts)
            })
            val requestBody = JSONObject().apply {
                put("model", model)
                put("messages", messages)
                put("max_tokens", maxTokens)
                put("temperature", temperature)
            }
            val request = Request.Builder()
                .url("$baseUrl/chat/completions")
                .apply {
                    if (apiKey.isNotBlank()) {
                        addHeader("Authorization", "Bearer $apiKey")
                    }
                }
                .addHeader("Content-Type", "application/json")
                .post(requestBody.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    // parseChatResponse throws on a reply without choices or a message; the catch
                    // below turns that into a failure.
                    Result.success(parseChatResponse(responseBody).content ?: "")
                } else {
                    Result.failure(Exception("API error: ${response.code} - $responseBody"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * These helpers take their own URL and key, and each call builds a fresh OkHttpClient, so they
     * share no fields, pools or timeouts with an instance.
     */
    companion object {
        // Fetches the model ids listed at {baseUrl}/models
        suspend fun fetchModelList(baseUrl: String, apiKey: String): Result<List<String>> =
            withContext(Dispatchers.IO) {
                if (baseUrl.isBlank()) {
                    return@withContext Result.failure(Exception("Base URL \u4e0d\u80fd\u4e3a\u7a7a"))
                }
                // Use 10s timeout for model list fetch
                val client = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build()
                val normalized = normalizeUrl(baseUrl.removeSuffix("/chat/completions")) // strip /chat/completions if present
                // An unparseable URL makes Request.Builder.url throw IllegalArgumentException,
                // which is reported here as a URL format failure.
                val request = try {
                    Request.Builder()
                        .url("$normalized/models")
                        .apply {
                            if (apiKey.isNotBlank()) {
                                addHeader("Authorization", "Bearer $apiKey")
                            }
                        }
                        .get()
                        .build()
                } catch (e: IllegalArgumentException) {
                    return@withContext Result.failure(Exception("Base URL \u683c\u5f0f\u65e0\u6548: ${e.message}"))
                }
                try {
                    client.newCall(request).execute().use { response ->
                        val responseText = response.body?.string().orEmpty()
                        if (!response.isSuccessful) {
                            return@withContext Result.failure(Exception("HTTP ${response.code}: $responseText"))
                        }
                        // A missing data array gives an empty list; each id is trimmed and blank
                        // ids are dropped.
                        val data = JSONObject(responseText).optJSONArray("data") ?: JSONArray()
                        val models = mutableListOf<String>()
                        for (i in 0 until data.length()) {
                            data.optJSONObject(i)?.let { item ->
                                val id = item.optString("id", "").trim()
                                if (id.isNotEmpty()) models.add(id)
                            }
                        }
                        Result.success(models)
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }

        // ping model with full URL (appends /chat/completions), returns success/failure with error message
        suspend fun pingModel(baseUrl: String, apiKey: String, model: String): Result<String> =
            withContext(Dispatchers.IO) {
                // Unlike fetchModelList, a blank key is rejected here, and the Authorization
                // header is always sent.
                if (baseUrl.isBlank()) return@withContext Result.failure(Exception("Base URL \u4e0d\u80fd\u4e3a\u7a7a"))
                if (apiKey.isBlank()) return@withContext Result.failure(Exception("API Key \u4e0d\u80fd\u4e3a\u7a7a"))
                if (model.isBlank()) return@withContext Result.failure(Exception("Model \u4e0d\u80fd\u4e3a\u7a7a"))

                val client = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build()

                val normalized = normalizeUrl(baseUrl.removeSuffix("/chat/completions")) // strip /chat/completions if present
                val chatUrl = "$normalized/chat/completions"

                val body = JSONObject().apply {
                    put("model", model)
                    put("messages", JSONArray().apply {
                        put(JSONObject().apply {
                            put("role", "user")
                            put("content", "ping")
                        })
                    })
                    // max_tokens of 5 keeps the test reply small; any 2xx status counts as
                    // available, whatever the body says.
                    put("max_tokens", 5)
                }

                val request = try {
                    Request.Builder()
                        .url(chatUrl)
                        .addHeader("Authorization", "Bearer $apiKey")
                        .addHeader("Content-Type", "application/json")
                        .post(body.toString().toRequestBody("application/json".toMediaType()))
                        .build()
                } catch (e: IllegalArgumentException) {
                    return@withContext Result.failure(Exception("Base URL \u683c\u5f0f\u65e0\u6548: ${e.message}"))
                }

                try {
                    client.newCall(request).execute().use { response ->
                        val text = response.body?.string().orEmpty()
                        if (response.isSuccessful) {
                            Result.success("\u6a21\u578b $model \u53ef\u7528")
                        } else {
                            // The error keeps at most 300 characters of the body, falling back to
                            // the HTTP reason phrase when the body is blank.
                            val detail = text.take(300).ifBlank { response.message }
                            Result.failure(Exception("HTTP ${response.code}: $detail"))
                        }
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }

        /**
         * Works like fetchModelList but with OkHttp's default timeouts and no /chat/completions
         * stripping; ids are not trimmed, only blank ones are skipped, and a bad URL fails through
         * the generic catch.
         */
        suspend fun probeModelAsync(baseUrl: String, apiKey: String): Result<List<String>> {
            return withContext(Dispatchers.IO) {
                try {
                    val request = Request.Builder()
                        .url(normalizeUrl(baseUrl) + "/models")
                        .apply {
                            if (apiKey.isNotBlank()) {
                                addHeader("Authorization", "Bearer $apiKey")
                            }
                        }
                        .get()
                        .build()
                    OkHttpClient().newCall(request).execute().use { response ->
                        val body = response.body?.string() ?: ""
                        if (!response.isSuccessful) {
                            Result.failure(Exception("API error: ${response.code} - $body"))
                        } else {
                            val data = JSONObject(body).optJSONArray("data") ?: JSONArray()
                            val models = mutableListOf<String>()
                            for (i in 0 until data.length()) {
                                val id = data.optJSONObject(i)?.optString("id") ?: ""
                                if (id.isNotBlank()) models.add(id)
                            }
                            Result.success(models)
                        }
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
        }

        /**
         * Sends a one-token ping to /chat/completions and returns the raw reply body on success;
         * failures carry "API error: <code> - <body>".
         */
        suspend fun probeEndpointAsync(baseUrl: String, apiKey: String, model: String): Result<String> {
            return withContext(Dispatchers.IO) {
                try {
                    val requestBody = JSONObject().apply {
                        put("model", model)
                        put("messages", JSONArray().put(JSONObject().apply {
                            put("role", "user")
                            put("content", "ping")
                        }))
                        put("max_tokens", 1)
                    }
                    val request = Request.Builder()
                        .url(normalizeUrl(baseUrl) + "/chat/completions")
                        .apply {
                            if (apiKey.isNotBlank()) {
                                addHeader("Authorization", "Bearer $apiKey")
                            }
                        }
                        .addHeader("Content-Type", "application/json")
                        .post(requestBody.toString().toRequestBody("application/json".toMediaType()))
                        .build()
                    OkHttpClient().newCall(request).execute().use { response ->
                        val body = response.body?.string() ?: ""
                        if (response.isSuccessful) {
                            Result.success(body)
                        } else {
                            Result.failure(Exception("API error: ${response.code} - $body"))
                        }
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
        }

        private fun normalizeUrl(url: String): String {
            val cleaned = url.trim().removeSuffix("/")
            return if (cleaned.startsWith("http://") || cleaned.startsWith("https://")) {
                cleaned
            } else {
                "https://$cleaned"
            }
        }
    }
}

/** Cleans model text before think tags are split off (VlmClient.stripThinkTags). */
object ResponseTextCleaner {
    /** Drops a reasoning block that was opened at the end of the text and never closed. */
    fun stripTrailingReasoning(text: String): String {
        // Only the last opening tag is checked. If no closing tag follows it, everything from it
        // on is cut and trailing whitespace trimmed. E.g. "answer <think>half" gives "answer",
        // while "<think>a</think>b" stays unchanged.
        val open = text.lastIndexOf("<think>")
        return if (open >= 0 && text.indexOf("</think>", open) < 0) text.substring(0, open).trimEnd() else text
    }
}
