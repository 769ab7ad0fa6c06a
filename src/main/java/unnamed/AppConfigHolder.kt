/*
 * Keeps one voice configuration per process behind a double-checked singleton, loaded once from a
 * JSON string in a private SharedPreferences entry. Every change goes through update, which
 * applies a transform to the current value, queues the JSON write with apply and then publishes
 * the new value as Compose state. The companion's JSON mappers pair the names in SLOTS with the
 * provider list from slots() by position, so both lists must keep the same order.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import org.json.JSONArray
import org.json.JSONObject

/**
 * The voice-settings store (the TTS pieces' "ConfigManager"; not the JSON app config
 * [ConfigManager]). It keeps one [VoiceConfig], persists it as JSON in its own preferences file
 * and shows it as Compose state, so screens reading [voiceConfig] follow every [update].
 */
class AppConfigHolder private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Loaded eagerly when the object is built, so the first getInstance call does a synchronous
     * preferences read and JSON parse.
     */
    private val state = mutableStateOf(load())

    val voiceConfig: State<VoiceConfig> get() = state

    fun getConfig(): VoiceConfig = state.value

    /**
     * Synchronized, so two concurrent updates cannot both transform the same old value and lose
     * one change. The new value is written to preferences before the state changes, so readers
     * never see a value that has not been queued for saving.
     */
    @Synchronized
    fun update(transform: (VoiceConfig) -> VoiceConfig) {
        val next = transform(state.value)
        prefs.edit().putString(KEY_CONFIG, toJson(next).toString()).apply()
        state.value = next
    }

    fun reset() = update { VoiceConfig.DEFAULT }

    /**
     * Replaces only the skip rules with the Markdown patterns and keeps every other field as it
     * is.
     */
    fun restoreDefaultRules() = update { it.copy(skipRules = VoiceConfig.MARKDOWN_PATTERNS) }

    private fun load(): VoiceConfig {
        // With no stored entry yet, as on first run or after cleared data, the defaults are used.
        val raw = prefs.getString(KEY_CONFIG, null) ?: return VoiceConfig.DEFAULT
        // A stored config that no longer parses falls back to the defaults.
        return runCatching { fromJson(JSONObject(raw)) }.getOrDefault(VoiceConfig.DEFAULT)
    }

    companion object {
        private const val PREFS_NAME = "fensavio_voice_config"
        private const val KEY_CONFIG = "voice_config"
        private val SLOTS = listOf("openai", "http", "minimax", "qwen", "doubao", "siliconflow")

        @Volatile private var INSTANCE: AppConfigHolder? = null

        /**
         * The volatile read skips the lock once the instance is set. The second check inside
         * synchronized stops two threads from each building an instance.
         */
        fun getInstance(context: Context): AppConfigHolder = INSTANCE ?: synchronized(this) {
            INSTANCE ?: AppConfigHolder(context).also { INSTANCE = it }
        }

        /**
         * Must list the providers in the same order as SLOTS. toJson and fromJson pair the two
         * lists with zip, so swapping entries would store one provider's settings under another's
         * name.
         */
        private fun slots(p: ProviderSettings) = listOf(p.openai, p.http, p.minimax, p.qwen, p.doubao, p.siliconflow)

        private fun toJson(c: VoiceConfig): JSONObject {
            val providers = JSONObject()
            SLOTS.zip(slots(c.providers)).forEach { (name, e) ->
                providers.put(name, JSONObject().put("baseUrl", e.baseUrl).put("apiKey", e.apiKey).put("model", e.model).put("voiceId", e.voiceId))
            }
            // speechRate and pitch are stored as doubles. For example, 1.1f is written as
            // 1.100000023841858 and turns back into 1.1f when read with toFloat.
            return JSONObject()
                .put("serviceType", c.serviceType).put("speechRate", c.speechRate.toDouble()).put("pitch", c.pitch.toDouble())
                .put("localeTag", c.localeTag).put("simpleVoiceId", c.simpleVoiceId).put("edgeVoiceId", c.edgeVoiceId)
                .put("autoReadEnabled", c.autoReadEnabled).put("cleanMarkdown", c.cleanMarkdown).put("providers", providers)
                .put("edgeTrustedToken", c.edgeTrustedToken).put("edgeWssBase", c.edgeWssBase)
                .put("edgeChromiumVersion", c.edgeChromiumVersion).put("skipRules", JSONArray(c.skipRules))
        }

        private fun fromJson(o: JSONObject): VoiceConfig {
            val d = VoiceConfig.DEFAULT
            val p = o.optJSONObject("providers")
            // A provider missing from the stored JSON keeps its default entry. A provider that is
            // present takes its four fields, and optString turns any missing field into an empty
            // string.
            val slots = SLOTS.zip(slots(d.providers)).map { (name, def) ->
                val e = p?.optJSONObject(name) ?: return@map def
                TtsHttpConfig(e.optString("baseUrl"), e.optString("apiKey"), e.optString("model"), e.optString("voiceId"))
            }
            // A missing array keeps the default rules. A stored empty array gives no rules at all.
            val rules = o.optJSONArray("skipRules")?.let { a -> List(a.length()) { a.getString(it) } } ?: d.skipRules
            // speechRate and pitch fall back to a fixed 1.0, autoReadEnabled to false and
            // cleanMarkdown to true. The string fields read without a default come back empty.
            return VoiceConfig(
                o.optString("serviceType", d.serviceType), o.optDouble("speechRate", 1.0).toFloat(), o.optDouble("pitch", 1.0).toFloat(),
                o.optString("localeTag", d.localeTag), o.optString("simpleVoiceId"), o.optString("edgeVoiceId"),
                o.optBoolean("autoReadEnabled"), o.optBoolean("cleanMarkdown", true),
                ProviderSettings(slots[0], slots[1], slots[2], slots[3], slots[4], slots[5]),
                o.optString("edgeTrustedToken"), o.optString("edgeWssBase"), o.optString("edgeChromiumVersion"), rules,
            )
        }
    }
}
