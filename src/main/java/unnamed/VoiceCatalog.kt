package unnamed

import android.content.Context
import android.speech.tts.TextToSpeech
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray

/**
 * The voices the voice pickers offer: the Edge voice list (ShortName, Locale, Gender) fetched from
 * the service's voices endpoint with the configured client token, and the system engine's voices.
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

    /** The installed system TTS voices (name, locale); empty when the engine does not answer. */
    suspend fun systemVoices(context: Context): List<VoiceOption> {
        val status = CompletableDeferred<Int>()
        val tts = TextToSpeech(context.applicationContext) { status.complete(it) }
        return try {
            if (withTimeoutOrNull(5_000) { status.await() } != TextToSpeech.SUCCESS) emptyList()
            else tts.voices.orEmpty().map { VoiceOption(it.name, it.locale.toLanguageTag(), "") }.sortedBy { it.id }
        } finally {
            tts.shutdown()
        }
    }
}
