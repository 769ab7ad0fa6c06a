/*
 * Tests VlmClient against local servers. LlmStubServer echoes the user's text and counts requests,
 * while small JDK HttpServer instances return a fixed error or a hand-built stream. The tests
 * cover when chatWithFallback moves from the primary endpoint to the FallbackProvider list and
 * when it stops. They also cover how streamWithTools assembles tool calls and usage in streamed
 * and plain mode, and how the client decides an endpoint is local and picks its idle timeout.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class VlmClientTest {
    private val userHello = JSONArray().put(JSONObject().put("role", "user").put("content", "hello"))

    /** A server that answers every chat request with one HTTP error. */
    private fun errorServer(code: Int, message: String): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1/chat/completions") { ex ->
            val bytes = JSONObject().put("error", JSONObject().put("message", message)).toString().toByteArray()
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /**
     * One fallback that uses the stub's correct key and model.
     */
    private fun fallbackTo(stub: LlmStubServer) = listOf(VlmClient.FallbackProvider("backup", "sk-test", stub.baseUrl(), "stub-model"))

    @Test
    fun httpErrorsOfThePrimaryMoveOnToTheFallback() = runBlocking {
        LlmStubServer("sk-test", "stub-model").use { stub ->
            // Wrong key (401) on the primary, then the fallback answers.
            val client = VlmClient("sk-wrong", stub.baseUrl(), "stub-model", fallbackTo(stub))
            // Primary and fallback point at the same stub and differ only in key, so the request
            // count of 2 is one rejected call and one answered call.
            val response = client.chatWithFallback(userHello, emptyList(), null, null).getOrThrow()
            assertEquals("You said: hello", response.content)
            assertEquals(2, stub.requestCount())
        }
    }

    @Test
    fun anAnswerThatMentionsAnErrorPhraseIsTheAnswer() = runBlocking {
        LlmStubServer("sk-test", "stub-model").use { stub ->
            val ask = JSONArray().put(JSONObject().put("role", "user").put("content", "why the file does not exist"))
            // The echoed reply contains the phrase does not exist and must come back as content,
            // not be taken for an error.
            val response = VlmClient("sk-test", stub.baseUrl(), "stub-model").chatWithFallback(ask, emptyList(), null, null).getOrThrow()
            assertEquals("You said: why the file does not exist", response.content)
        }
    }

    @Test
    fun contextOverflowStopsTheChain() = runBlocking {
        // The 400 message speaks of the maximum context length, which ends the chain, so the
        // fallback stub must see zero requests.
        val primary = errorServer(400, "This model's maximum context length is 8192 tokens")
        LlmStubServer("sk-test", "stub-model").use { stub ->
            val client = VlmClient("sk-test", "http://127.0.0.1:${primary.address.port}/v1", "m", fallbackTo(stub))
            val result = client.chatWithFallback(userHello, emptyList(), null, null)
            assertTrue(result.isFailure && result.exceptionOrNull()!!.message!!.contains("API error: 400"))
            assertEquals(0, stub.requestCount())
        }
        primary.stop(0)
    }

    @Test
    fun streamedAndPlainAnswersCarryToolCallsAndUsage() = runBlocking {
        LlmStubServer("sk-test", "stub-model").use { stub ->
            val tools = listOf(ToolSchema("read", "read a file", listOf(ToolParam("path", "string", "file", true, null))))
            // The stub is expected to answer this message with a call to read whose arguments hold
            // path a.txt.
            val ask = JSONArray().put(JSONObject().put("role", "user").put("content", "use read {\"path\":\"a.txt\"}"))
            // The last constructor argument switches streaming, so the same request and
            // expectations are checked in both modes.
            for (streaming in listOf(true, false)) {
                val client = VlmClient("sk-test", stub.baseUrl(), "stub-model", emptyList(), false, "low", "off", streaming)
                val response = client.streamWithTools(ask, tools, null, null).getOrThrow()
                val call = response.toolCalls.single() as ToolCall
                assertEquals("read", call.function.name)
                assertEquals("a.txt", JSONObject(call.function.arguments).getString("path"))
                assertEquals("tool_calls", response.finishReason)
                // The plain reply carries "content": null, which is no text.
                assertTrue("content: \"${response.content}\"", response.content.isNullOrEmpty())
                // usage must be present in both modes, with a positive input token count.
                assertTrue(response.usage!!.inputTokens > 0)
            }
        }
    }

    @Test
    fun streamedToolArgumentsKeepTheirWhitespacePieces() = runBlocking {
        // The arguments arrive in three pieces, the middle one only spaces. Joined, they form JSON
        // whose content value has a newline and then a four-space indent.
        val pieces = listOf("{\"content\":\"def f():\\n", "    ", "return 1\"}")
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The handler sends status 200 with length 0, which the JDK server treats as chunked,
            // then writes each event and closes the body.
            createContext("/v1/chat/completions") { ex ->
                ex.sendResponseHeaders(200, 0)
                ex.responseBody.use { out ->
                    pieces.forEachIndexed { i, piece ->
                        val function = JSONObject().put("arguments", piece).apply { if (i == 0) put("name", "write") }
                        // Only the first piece names the function; the later deltas add arguments
                        // to tool call index 0. Each event is written as a data: line followed by
                        // a blank line, and [DONE] ends the stream.
                        val delta = JSONObject().put("tool_calls", JSONArray().put(JSONObject().put("index", 0).put("function", function)))
                        out.write("data: ${JSONObject().put("choices", JSONArray().put(JSONObject().put("index", 0).put("delta", delta)))}\n\n".toByteArray())
                    }
                    out.write("data: [DONE]\n\n".toByteArray())
                }
            }
            start()
        }
        val client = VlmClient("k", "http://127.0.0.1:${server.address.port}/v1", "m", emptyList(), false, "low", "off", true)
        val call = client.streamWithTools(userHello, emptyList(), null, null).getOrThrow().toolCalls.single() as ToolCall
        // If the whitespace-only piece were dropped, content would read def f():\nreturn 1 and
        // this would fail.
        assertEquals("def f():\n    return 1", JSONObject(call.function.arguments).getString("content"))
        server.stop(0)
    }

    @Test
    fun localEndpointsWithoutPortGetNoIdleTimeout() {
        // localhost and a private address both count as local, with or without a scheme or a port.
        assertTrue(VlmClient("k", "http://localhost/v1", "m").isLocalEndpoint())
        assertTrue(VlmClient("k", "192.168.1.5:8080/v1", "m").isLocalEndpoint())
        // A local endpoint without a port gets an idle timeout of 0, while a public host gets
        // 120000 ms.
        assertEquals(0L, VlmClient("k", "http://127.0.0.1/v1", "m").idleTimeout)
        assertEquals(120_000L, VlmClient("k", "https://api.example.com/v1", "m").idleTimeout)
    }
}
