package standin

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections

/**
 * Stands in for the push / update / activation server (PushConfig's addresses), which can't be had
 * here. Listens on 127.0.0.1 only. GET or POST `/api/<a>/<b>` answers with the file `<a>-<b>.json`
 * of the directory it is given (e.g. `announcement.json`, `update.json`,
 * `activation-required.json`), or 404 when that file is missing; a POST without a file answers
 * `{"ok":true}`. Every POST body is recorded; [dismissals] are those sent to `/api/announcement/dismiss`.
 * As a stand-in for the licence side it always refuses: `/api/activate`, `/api/heartbeat` and
 * `/api/activation/status` answer "not valid / not activated" whatever files it is given.
 *
 * Run: `java -cp <classpath> standin.PushStandInServer <dir> [port]`, then set the system property
 * `fensavio.push.server` (or PushConfig.serverUrl) to the printed address.
 */
class PushStandInServer(private val dir: File, port: Int = 0) {
    val posts: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())
    val dismissals: List<String> get() = posts.filter { it.first == "/api/announcement/dismiss" }.map { it.second }

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex ->
            val path = ex.requestURI.path
            val body = ex.requestBody.readBytes().decodeToString()
            if (ex.requestMethod == "POST") posts += path to body
            val file = File(dir, path.removePrefix("/api/").replace('/', '-') + ".json")
            val reply = when (path) {
                "/api/activate", "/api/heartbeat" -> "{\"valid\":false,\"error\":\"refused\"}"
                "/api/activation/status" -> "{\"activated\":false,\"force_activation\":true}"
                else -> null
            } ?: when {
                file.isFile -> file.readText()
                ex.requestMethod == "POST" -> "{\"ok\":true}"
                else -> null
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1)
            } else {
                val bytes = reply.toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            ex.close()
        }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = PushStandInServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 0)
            println("Push stand-in on ${server.url} serving ${args[0]}")
        }
    }
}
