package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray

/**
 * The voices the voice picker offers: the Edge voice list (ShortName, Locale, Gender) fetched from
 * the service's voices endpoint with the configured client token.
 */
object VoiceCatalog {
    const val VOICES_URL = "https://speech.platform.bing.com/consumer/speech/synthesize/readaloud/voices/list"

    data class VoiceOption(val id: String, val locale: String, val gender: String) {
        val shortName: String get() = id
    }

    suspend fun fetchEdgeVoices(config: VoiceConfig, url: String = VOICES_URL): List<VoiceOption> = withContext(Dispatchers.IO) {
        val token = config.edgeTrustedToken.ifBlank { EdgeTtsEngine.DEFAULT_TRUSTED_TOKEN }
        val body = HttpTtsEngine.client.newCall(Request.Builder().url("$url?trustedclienttoken=$token").build()).execute()
            .use { if (it.isSuccessful) it.body.string() else throw IllegalStateException("voices HTTP ${it.code}") }
        val arr = JSONArray(body)
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            VoiceOption(o.optString("ShortName"), o.optString("Locale"), o.optString("Gender"))
        }
    }
}
