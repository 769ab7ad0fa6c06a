package standin

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for an MCP server (remote or local), which can't be had here. Speaks JSON-RPC 2.0 as
 * McpClient does: over HTTP POST (one request per body) and over stdio (one JSON object per line).
 * Methods: initialize, ping, notifications/initialized, tools/list, tools/call. Tools: `add` (a + b)
 * and `upper` (text in upper case).
 *
 * Run: `java -cp <classpath> standin.McpStandInServer` (stdio) or `... --http <port>` (POST http://127.0.0.1:<port>/mcp).
 */
object McpStandInServer {

    private val tools = JSONArray()
        .put(tool("add", "Adds two numbers", "a" to "number", "b" to "number"))
        .put(tool("upper", "Returns the text in upper case", "text" to "string"))

    private fun tool(name: String, description: String, vararg props: Pair<String, String>) = JSONObject()
        .put("name", name)
        .put("description", description)
        .put("inputSchema", JSONObject()
            .put("type", "object")
            .put("properties", JSONObject().apply { props.forEach { (p, t) -> put(p, JSONObject().put("type", t)) } })
            .put("required", JSONArray(props.map { it.first })))

    /** Answers one JSON-RPC message; null for a notification (no id). */
    fun handle(message: String): String? {
        val req = JSONObject(message)
        if (!req.has("id")) return null
        val reply = JSONObject().put("jsonrpc", "2.0").put("id", req.get("id"))
        val params = req.optJSONObject("params") ?: JSONObject()
        when (req.optString("method")) {
            "initialize" -> reply.put("result", JSONObject()
                .put("protocolVersion", "2024-11-05")
                .put("capabilities", JSONObject().put("tools", JSONObject()))
                .put("serverInfo", JSONObject().put("name", "stand-in").put("version", "1.0")))
            "ping" -> reply.put("result", JSONObject())
            "tools/list" -> reply.put("result", JSONObject().put("tools", tools))
            "tools/call" -> {
                val args = params.optJSONObject("arguments") ?: JSONObject()
                val text = when (params.optString("name")) {
                    "add" -> (args.optDouble("a") + args.optDouble("b")).let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
                    "upper" -> args.optString("text").uppercase()
                    else -> return reply.put("error", error(-32602, "Unknown tool: ${params.optString("name")}")).toString()
                }
                reply.put("result", JSONObject().put("content", JSONArray().put(JSONObject().put("type", "text").put("text", text))))
            }
            else -> reply.put("error", error(-32601, "Method not found: ${req.optString("method")}"))
        }
        return reply.toString()
    }

    private fun error(code: Int, message: String) = JSONObject().put("code", code).put("message", message)

    /** Serves POST on every path of 127.0.0.1:[port] (0 = any free port); notifications get 202. */
    fun startHttp(port: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex ->
            val reply = if (ex.requestMethod == "POST") handle(ex.requestBody.readBytes().decodeToString()) else null
            if (reply == null) {
                ex.sendResponseHeaders(if (ex.requestMethod == "POST") 202 else 405, -1)
            } else {
                val bytes = reply.toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            ex.close()
        }
        server.start()
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        if (args.firstOrNull() == "--http") {
            val server = startHttp(args.getOrNull(1)?.toInt() ?: 0)
            println("MCP stand-in on http://127.0.0.1:${server.address.port}/mcp")
            return
        }
        while (true) {
            val line = readLine() ?: break
            if (line.isBlank()) continue
            handle(line)?.let { println(it); System.out.flush() }
        }
    }
}
