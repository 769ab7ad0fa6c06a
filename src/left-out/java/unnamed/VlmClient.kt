package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * VLM cloud client.
 */
class VlmClient() {
    /**
     * Both calls build a fresh OkHttpClient with their own timeouts and keep no state between
     * calls.
     */
    companion object {
        // Fetches the model ids listed at {baseUrl}/models
        suspend fun fetchModelList(baseUrl: String, apiKey: String): Result<List<String>> =
            withContext(Dispatchers.IO) {
                // Checked before any network setup, so a blank URL returns a failed Result instead
                // of throwing.
                if (baseUrl.isBlank()) {
                    return@withContext Result.failure(Exception("Base URL \u4e0d\u80fd\u4e3a\u7a7a"))
                }
                // Use 10s timeout for model list fetch
                val client = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build()
                // Stripping the suffix first lets a full chat endpoint and a bare base URL resolve
                // to the same models URL.
                val normalized = normalizeBaseUrl(baseUrl.removeSuffix("/chat/completions")) // strip /chat/completions if present
                // OkHttp rejects an unparsable URL with IllegalArgumentException, which is turned
                // into a failed Result rather than thrown.
                val request = try {
                    Request.Builder()
                        .url("$normalized/models")
                        .apply {
                            // The key is optional here, so endpoints without authentication can
                            // still be listed.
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
                        // A reply without a data array yields an empty list, not a failure.
                        // Unparsable JSON lands in the catch below.
                        val data = JsonObject(responseText).optJsonArray("data") ?: JsonArray()
                        val models = mutableListOf<String>()
                        for (i in 0 until data.length()) {
                            // Entries that aren't objects or have a blank id are skipped.
                            // Duplicates and order are kept.
                            data.optJsonObject(i)?.let { item ->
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
                // Unlike the model list, a ping requires all three values, including the key.
                if (baseUrl.isBlank()) return@withContext Result.failure(Exception("Base URL \u4e0d\u80fd\u4e3a\u7a7a"))
                if (apiKey.isBlank()) return@withContext Result.failure(Exception("API Key \u4e0d\u80fd\u4e3a\u7a7a"))
                if (model.isBlank()) return@withContext Result.failure(Exception("Model \u4e0d\u80fd\u4e3a\u7a7a"))

                val client = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build()

                // The suffix is removed before being re-added, so passing the full chat URL does
                // not repeat it.
                val normalized = normalizeBaseUrl(baseUrl.removeSuffix("/chat/completions")) // strip /chat/completions if present
                val chatUrl = "$normalized/chat/completions"

                val body = JsonObject().apply {
                    put("model", model)
                    put("messages", JsonArray().apply {
                        put(JsonObject().apply {
                            put("role", "user")
                            put("content", "ping")
                        })
                    })
                    // Five tokens keep the ping small. Only the HTTP status decides success, and
                    // the reply text is ignored.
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
                            // At most 300 characters of the body are used. A blank body falls back
                            // to the HTTP reason phrase.
                            val detail = text.take(300).ifBlank { response.message }
                            Result.failure(Exception("HTTP ${response.code}: $detail"))
                        }
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
    }

    /**
     * Extract <think>...</think> blocks and remove them from text.
     * Returns (cleaned, extractedThinking).
     */
    suspend fun stripThinkTags(text: String): Pair<String, String> = withContext(Dispatchers.Default) {
        val normalized = ResponseTextCleaner.stripTrailingReasoning(text)
        // The match is non-greedy and includes newlines, so each block is matched separately. An
        // unclosed <think> is left in place.
        val pattern = Regex("<think>([\\s\\S]*?)</think>")
        val matches = pattern.findAll(normalized).toList()
        // Without tags the text comes back untrimmed and the thinking part is empty.
        if (matches.isEmpty()) {
            return@withContext normalized to ""
        }
        // For "<think>a</think>Hi<think>b</think>" the result is ("Hi", "a\nb").
        val thinking = matches.joinToString("\n") { it.groupValues[1].trim() }
        val cleaned = pattern.replace(normalized, "").trim()
        return@withContext cleaned to thinking
    }

    /**
     * Provider candidate: credentials, endpoint and model.
     */
    data class Candidate(
        val providerId: String,
        val apiKey: String,
        val baseUrl: String,
        val model: String,
        val isPrimary: Boolean
    )

    /**
     * Vision request with 3x retry (DNS, timeout, IO errors).
     */
    private suspend fun visionRequestWithRetries(
        images: List<Bitmap>,
        prompt: String
    ): Result<String> = withContext(Dispatchers.IO) {
        /**
         * Images are encoded once, outside the loop, so retries reuse them.
         */
        val encodedImages = images.map { encodeImage(it) }
        var lastError: Exception? = null
        /**
         * Up to three attempts. Network errors wait 1 s, then 2 s, with no wait after the last.
         * HTTP errors and empty choices retry immediately.
         */
        repeat(3) { attempt ->
            try {
                val content = JsonArray().apply {
                    put(JsonObject().apply {
                        put("type", "text")
                        put("text", prompt)
                    })
                    for (image in encodedImages) {
                        put(JsonObject().apply {
                            put("type", "image_url")
                            put("image_url", JsonObject().apply {
                                put("url", image)
                            })
                        })
                    }
                }
                val body = JsonObject().apply {
                    put("model", model)
                    put("messages", JsonArray().apply {
                        put(JsonObject().apply {
                            put("role", "user")
                            put("content", content)
                        })
                    })
                    put("max_tokens", maxTokens)
                    put("temperature", temperature)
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
                    val json = JsonObject(responseText)
                    val choices = json.getJsonArray("choices")
                    if (choices.length() > 0) {
                        return@withContext Result.success(
                            choices.getJsonObject(0)
                                .getJsonObject("message")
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
        /**
         * lastError is set on every path that doesn't return, so the fallback only satisfies the
         * nullable type.
         */
        return@withContext Result.failure(lastError ?: Exception("Unknown error"))
    }

}
