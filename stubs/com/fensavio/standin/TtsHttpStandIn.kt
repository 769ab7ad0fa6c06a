// Stand-in for the HTTP speech services the TTS engines call (OpenAI-style `/audio/speech`,
// MiniMax `/v1/t2a_v2`, Doubao `/api/v1/tts`), which can't be had here. It listens on 127.0.0.1
// (any free port) and is reached through an engine's base-URL setting. It answers with "audio"
// computed from the text it was sent: a 16 kHz mono 16-bit WAV whose samples are the text's UTF-8
// bytes, raw or wrapped the way each service wraps it (hex in `data.audio`, base64 in `data`).
package com.fensavio.standin

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class TtsHttpStandIn : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The texts received, in order. */
    val receivedTexts = CopyOnWriteArrayList<String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val body = JSONObject(String(ex.requestBody.readBytes()))
            val text = body.optString("input").ifEmpty { body.optString("text") }
                .ifEmpty { body.optJSONObject("request")?.optString("text").orEmpty() }
            receivedTexts.add(text)
            val audio = audioFor(text)
            val path = ex.requestURI.path
            val (type, reply) = when {
                path.endsWith("/v1/t2a_v2") ->
                    "application/json" to JSONObject().put("data", JSONObject().put("audio", audio.joinToString("") { "%02x".format(it) })).toString().toByteArray()
                path.endsWith("/api/v1/tts") ->
                    "application/json" to JSONObject().put("data", Base64.getEncoder().encodeToString(audio)).toString().toByteArray()
                else -> "audio/wav" to audio
            }
            ex.responseHeaders.add("Content-Type", type)
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        fun audioFor(text: String): ByteArray {
            val pcm = text.toByteArray(Charsets.UTF_8)
            val samples = ByteBuffer.allocate(pcm.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            pcm.forEach { samples.putShort((it.toInt() shl 8).toShort()) }
            val data = samples.array()
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
                .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(16000).putInt(32000)
                .putShort(2).putShort(16).put("data".toByteArray()).putInt(data.size)
            return ByteArrayOutputStream().apply { write(header.array()); write(data) }.toByteArray()
        }
    }
}
