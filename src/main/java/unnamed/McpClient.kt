/*
 * Manages one JSON-RPC connection to a tool server, over either a child process's stdin/stdout or
 * HTTP POST to a single URL, chosen by config.transport. connect must run first: it opens the
 * transport, sends initialize, sends the initialized notification, then stores the tool list.
 * After that, callTool can be used. Every request goes through request, which numbers it and sends
 * it on the IO dispatcher to sendStdio or sendHttp. Both return the reply text through
 * parseResponse. The process, stream and counter fields are shared by these paths, and disconnect
 * resets all of them.
 */
package unnamed

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.concurrent.TimeUnit

/**
 * 单个 MCP Server 的客户端连接
 *
 * 支持两种传输模式：
 * - stdio：启动本地进程，通过 stdin/stdout 通信
 * - http：连接远程 HTTP endpoint，通过 POST 通信
 */
class McpClient(
    val config: McpServerConfig,
    private val context: Context,
) {
    /**
     * Set only by startStdio and cleared by disconnect; null whenever the stdio transport is not
     * open.
     */
    private var process: Process? = null
    private var stdin: OutputStream? = null
    private var stdout: BufferedReader? = null
    /**
     * Incremented before each request, so it gives each request of this client its id; it is not
     * reset by disconnect.
     */
    private var requestCounter = 0
    /**
     * Built lazily, so a stdio client never creates it; the read timeout comes from
     * config.timeoutSeconds while connect and write use fixed 10 and 30 seconds.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(config.timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Set true only at the end of a fully successful connect; sendStdio and sendHttp set it back
     * to false on any transport failure.
     */
    var connected = false
        private set
    var serverInfo: String = ""
        private set
    var tools: List<ToolDefinition> = emptyList()
        private set

    /**
     * An unknown transport returns failure without calling disconnect, since nothing has been
     * opened yet.
     */
    suspend fun connect(): Result<Unit> {
        return try {
            when (config.transport) {
                "stdio" -> startStdio()
                "http", "sse" -> connectHttp()
                else -> return Result.failure(Exception("未知传输类型: ${config.transport}"))
            }.onFailure {
                // Tears down a half-started process before returning, so a failed connect leaves
                // no stream open.
                disconnect()
                return Result.failure(it)
            }

            // 2. 发送 initialize 请求
            val initParams = JSONObject().apply {
                put("protocolVersion", "2024-11-05")
                put("capabilities", JSONObject())
                put("clientInfo", JSONObject().apply {
                    put("name", "FensaVio")
                    put("version", "1.8.0")
                })
            }
            // A failed initialize aborts the connect; on success, serverInfo is "name version"
            // trimmed, so a reply with name "srv" and no version gives "srv".
            request("initialize", initParams).onFailure {
                disconnect()
                return Result.failure(it)
            }.onSuccess { resp ->
                resp?.result?.optJSONObject("serverInfo")?.let { info ->
                    serverInfo = "${info.optString("name", "")} ${info.optString("version", "")}".trim()
                }
            }

            // 3. 发送 initialized 通知
            sendNotification("notifications/initialized")

            // 4. 获取工具列表
            listTools().onSuccess { toolList ->
                tools = toolList
            }

            // A failed tools/list does not fail the connect; tools then stays empty. A tool entry
            // without a name makes getString throw, which lands in the catch below and fails the
            // whole connect.
            connected = true
            Log.i(TAG, "已连接 MCP Server: ${config.name} (${config.transport}), ${tools.size} 个工具")
            Result.success(Unit)
        } catch (e: Exception) {
            disconnect()
            Log.e(TAG, "连接失败: ${config.name} - ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * HTTP 模式连接：发送 ping 验证端点可达性
     */
    private suspend fun connectHttp(): Result<Unit> {
        // Errors from sendHttp come back as a failed Result rather than an exception, so this in
        // practice returns success and leaves endpoint checking to initialize.
        return try {
            // 发送一个 JSON-RPC ping 请求来验证端点连通性
            request("ping").onFailure {
                // ping 失败不是致命错误，后续 initialize 会验证
                if (config.transport == "http") {
                    // Only the "http" transport logs the ping failure; for "sse" it is dropped
                    // silently.
                    Log.w(TAG, "ping 失败（非致命）: ${it.message}")
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(Exception("连接 HTTP MCP Server 失败: ${e.message}"))
        }
    }

    /**
     * 启动 stdio 传输的子进程
     */
    private suspend fun startStdio(): Result<Unit> {
        return try {
            // The working directory is the workspace path from WorkspaceManager, and the temp
            // directory is the app's files directory.
            val env = ProcessEnvironment(
                context.filesDir.absolutePath,
                context.applicationInfo.nativeLibraryDir,
                workingDirectory = WorkspaceManager.INSTANCE.getWorkspaceAbsolutePath(),
                tmpDirectory = context.filesDir.absolutePath,
            )

            // Arguments are joined with single spaces into one string, so an argument that
            // contains a space is not kept as one token here.
            val fullCommand = buildString {
                append(config.command)
                config.args.forEach { arg -> append(" $arg") }
            }
            val cmd = env.buildCommand(fullCommand)
            // The child sees only this map: the builder's inherited environment is cleared, and
            // entries from config.env override same-named keys from ProcessEnvironment.
            val environ = env.environment().toMutableMap()
            config.env.forEach { (k, v) -> environ[k.toString()] = v.toString() }

            val pb = ProcessBuilder(cmd)
            pb.environment().clear()
            pb.environment().putAll(environ)
            pb.redirectErrorStream(false)

            process = pb.start()
            stdin = process!!.outputStream
            stdout = BufferedReader(InputStreamReader(process!!.inputStream))

            // 启动 stderr 读取线程
            Thread { drainStderr() }.start()

            // 等待进程启动且不立即退出
            Thread.sleep(500)
            // A process that has already exited after the 500 ms wait is reported with its exit
            // code and up to 500 characters of any stderr still readable.
            if (!process!!.isAlive) {
                val exitCode = process!!.exitValue()
                val errOutput = try {
                    val errStream = process!!.errorStream
                    if (errStream.available() > 0) {
                        "\nstderr: ${BufferedReader(InputStreamReader(errStream)).readText().take(500)}"
                    } else ""
                } catch (_: Exception) { "" }
                return Result.failure(Exception("MCP 进程立即退出 (exit code $exitCode)，请检查命令: $fullCommand$errOutput"))
            }

            Log.i(TAG, "stdio 进程已启动: $fullCommand")
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(Exception("启动 stdio 进程失败: ${e.message}"))
        }
    }

    /**
     * Safe to call repeatedly and before connect, because every close is null-safe and all errors
     * from closing are swallowed.
     */
    fun disconnect() {
        connected = false
        tools = emptyList()
        serverInfo = ""
        try {
            stdin?.close()
            stdout?.close()
            process?.destroy()
        } catch (_: Exception) {}
        stdin = null
        stdout = null
        process = null
        Log.i(TAG, "已断开 MCP Server: ${config.name}")
    }

    /**
     * 获取 MCP Server 提供的所有工具
     */
    suspend fun listTools(): Result<List<ToolDefinition>> {
        // A reply with no result or no tools array yields an empty list rather than a failure.
        val resp = request("tools/list").getOrElse { return Result.failure(it) }
        val result = resp.result ?: return Result.success(emptyList())
        val tools = result.optJSONArray("tools") ?: return Result.success(emptyList())

        val toolList = (0 until tools.length()).mapNotNull { i ->
            val toolJson = tools.getJSONObject(i)
            ToolDefinition(
                name = toolJson.getString("name"),
                description = toolJson.optString("description", ""),
                inputSchema = toolJson.optJSONObject("inputSchema"),
            )
        }
        Log.i(TAG, "发现 ${toolList.size} 个工具: ${toolList.map { it.name }}")
        return Result.success(toolList)
    }

    /**
     * 调用 MCP 工具
     */
    suspend fun callTool(name: String, arguments: Map<String, Any?>): Result<String> {
        val params = JSONObject().apply {
            put("name", name)
            // The arguments map becomes the JSON "arguments" object; nested values are converted
            // by JSONObject's map constructor.
            put("arguments", JSONObject(arguments as Map<*, *>?))
        }

        // Only content blocks of type "text" are kept, joined by newlines. For example, [text "a",
        // image, text "b"] gives "a\nb". A reply with no result content, such as one carrying only
        // an error, gives "".
        return request("tools/call", params).getOrElse { return Result.failure(it) }.let { resp ->
            val content = resp.result?.optJSONArray("content") ?: return Result.success("")
            val texts = (0 until content.length()).mapNotNull { i ->
                val block = content.getJSONObject(i)
                if (block.optString("type") == "text") block.optString("text", "") else null
            }
            Result.success(texts.joinToString("\n"))
        }
    }

    /**
     * 发送 JSON-RPC 请求（统一入口）
     */
    private suspend fun request(method: String, params: JSONObject? = null): Result<JsonRpcResponse> {
        // Ids start at 1. Only the stdio transport compares them with the id in the reply.
        val req = JsonRpcRequest("2.0", ++requestCounter, method, params)

        // Both transports block on I/O, so they are moved to Dispatchers.IO to keep the caller's
        // thread free.
        return when (config.transport) {
            "stdio" -> withContext(Dispatchers.IO) { sendStdio(req) }
            "http", "sse" -> withContext(Dispatchers.IO) { sendHttp(req) }
            else -> Result.failure(Exception("未知传输类型: ${config.transport}"))
        }
    }

    /**
     * 通过 stdin/stdout 发送请求
     */
    private fun sendStdio(req: JsonRpcRequest): Result<JsonRpcResponse> {
        return try {
            val writer = stdin ?: return Result.failure(Exception("进程 stdin 不可用"))
            val reader = stdout ?: return Result.failure(Exception("进程 stdout 不可用"))

            // A dead process is detected before writing, and connected is cleared so callers can
            // see the link is gone.
            if (process?.isAlive != true) {
                connected = false
                return Result.failure(Exception("MCP 进程已退出"))
            }

            // Holding the lock across the write and the read loop keeps concurrent callers from
            // reading each other's replies.
            synchronized(this) {
                val json = req.toJson().toString()
                // The id is read back from the serialized JSON so it matches exactly what the
                // server received.
                val reqId = JSONObject(json).optInt("id", -1)
                Log.d(TAG, "[${config.name}/stdin] $json")
                writer.write("$json\n".toByteArray())
                writer.flush()

                // The first stdout line whose id matches this request is taken as its reply;
                // notifications and other lines are skipped. Each message must fit on one line.
                var line: String
                do {
                    // A line that is not valid JSON makes JSONObject throw, which ends the call as
                    // a failure and marks the client disconnected.
                    line = reader.readLine() ?: return Result.failure(Exception("进程 stdout 已关闭"))
                    Log.d(TAG, "[${config.name}/stdout] $line")
                    val obj = JSONObject(line)
                } while (obj.has("method") || obj.optInt("id", -1) != reqId)
                Result.success(parseResponse(line))
            }
        } catch (e: Exception) {
            connected = false
            Result.failure(Exception("stdio 通信失败: ${e.message}"))
        }
    }

    /**
     * 通过 HTTP POST 发送请求
     *
     * MCP http/sse 传输使用单个端点，POST JSON-RPC 请求体，返回响应体。
     */
    private fun sendHttp(req: JsonRpcRequest): Result<JsonRpcResponse> {
        return try {
            val body = req.toJson().toString()
            Log.d(TAG, "[${config.name}/http→] $body")

            val requestBody = body.toRequestBody("application/json".toMediaType())
            val requestBuilder = Request.Builder()
                .url(config.url)
                .apply {
                    config.headers.forEach { (key, value) -> addHeader(key.toString(), value.toString()) }
                }
                .post(requestBody)
                .build()

            val response = httpClient.newCall(requestBuilder).execute()
            // The body is read before the status check so that error responses include up to 500
            // characters of it in the failure message.
            val responseBody = response.body?.string()
                ?: return Result.failure(Exception("HTTP 响应为空"))

            if (!response.isSuccessful) {
                return Result.failure(Exception("HTTP ${response.code}: ${responseBody.take(500)}"))
            }

            Log.d(TAG, "[${config.name}/http←] ${responseBody.take(500)}")
            Result.success(parseResponse(responseBody))
        } catch (e: Exception) {
            connected = false
            Result.failure(Exception("HTTP 请求失败: ${e.message}"))
        }
    }

    /**
     * 发送 JSON-RPC 通知（无响应 ID）
     */
    private fun sendNotification(method: String, params: JSONObject? = null) {
        // A notification has no id, so no reply is expected or read.
        val notification = JSONObject().apply {
            put("jsonrpc", "2.0")
            put("method", method)
            params?.let { put("params", it) }
        }

        when (config.transport) {
            "stdio" -> {
                try {
                    // The stdio write is not wrapped in the request lock and does not wait for any
                    // output.
                    stdin?.write("${notification}\n".toByteArray())
                    stdin?.flush()
                } catch (e: Exception) {
                    Log.w(TAG, "发送通知失败: ${e.message}")
                }
            }
            "http", "sse" -> {
                // 通知通过 HTTP POST 发送，但不需要处理响应
                Thread {
                    try {
                        val body = notification.toString().toRequestBody("application/json".toMediaType())
                        val req = Request.Builder()
                            .url(config.url)
                            .apply {
                                config.headers.forEach { (key, value) -> addHeader(key.toString(), value.toString()) }
                            }
                            .post(body)
                            .build()
                        httpClient.newCall(req).execute().close()
                    } catch (_: Exception) {
                        // 通知发送失败不影响主流程
                    }
                }.start()
            }
        }
    }

    /**
     * 解析 JSON-RPC 响应
     */
    private fun parseResponse(json: String): JsonRpcResponse {
        val obj = JSONObject(json)
        // An id of -1 or a missing id both map to null. A result that is not a JSON object also
        // becomes null.
        val idVal = obj.optInt("id", -1).let { if (it == -1) null else it }
        val resultObj = obj.optJSONObject("result")
        val errorObj = obj.optJSONObject("error")
        // An error object missing fields gets code -1 and message "Unknown error".
        val error = if (errorObj != null) {
            JsonRpcError(
                code = errorObj.optInt("code", -1),
                message = errorObj.optString("message", "Unknown error"),
                data = errorObj.opt("data"),
            )
        } else null

        return JsonRpcResponse(
            jsonrpc = obj.optString("jsonrpc", "2.0"),
            id = idVal,
            result = resultObj,
            error = error,
        )
    }

    /**
     * 读取 stderr 输出（仅 stdio 模式）
     */
    private fun drainStderr() {
        try {
            // Runs on its own thread until stderr ends. Any exception, including a process already
            // cleared by disconnect, simply ends the loop.
            val stderr = BufferedReader(java.io.InputStreamReader(process!!.errorStream))
            var line: String?
            while (true) {
                // Reading every stderr line keeps the child from blocking on a full stderr pipe;
                // each line is logged at debug level.
                line = stderr.readLine() ?: break
                Log.d(TAG, "[${config.name}/stderr] $line")
            }
        } catch (_: Exception) {
        }
    }

    /** One entry of a tools/list reply. */
    data class ToolDefinition(val name: String, val description: String, val inputSchema: JSONObject?)

    /**
     * TAG labels every log line written by this client.
     */
    companion object {
        private const val TAG = "McpClient"
    }
}
