/*
 * Gives typed read and write access to the wake preferences file. Each getter reads its key with a
 * built-in default, and each setter writes that one key with apply(), so the next read sees the
 * new value at once while the disk write happens in the background. The VAD, endpoint and
 * partial-silence defaults come from the STANDARD preset, so an empty file behaves as STANDARD.
 * WakeLoop reads partialSilenceTimeoutMs, idleExitSeconds, maxRecordMs and multiTurnEnabled
 * through these getters at each check, so changes reach a running conversation.
 */
package com.fensavio.wake

import android.content.Context
import android.content.SharedPreferences

/**
 * The speech-settings screen's view of the wake preferences file (the same file and keys
 * [WakePreferences] reads for the service): each property reads and writes its key at once.
 */
class WakeSettings private constructor(private val prefs: SharedPreferences) {

    /** Sensitivity presets: each fills the VAD, endpoint and partial-silence settings at once. */
    enum class LabelSource(
        val label: String,
        val vadSpeech: Float,
        val vadSilence: Float,
        val rule1: Float,
        val rule2: Float,
        val rule3: Float,
        val partialSilenceMs: Long,
    ) {
        /**
         * Fields in order are the speech and silence thresholds, three endpoint rules and the
         * partial-silence milliseconds. SENSITIVE ends an utterance after 1200 ms of unchanged
         * partial text, while RELAXED waits 2500 ms.
         */
        SENSITIVE("灵敏", 0.3f, 0.25f, 1.6f, 0.8f, 20f, 1200L),
        STANDARD("标准", 0.5f, 0.35f, 2.4f, 1.2f, 20f, 1500L),
        RELAXED("从容", 0.6f, 0.45f, 3.2f, 1.8f, 30f, 2500L),
    }

    /**
     * Stored under the key WakePreferences defines rather than one of this file's own keys, so
     * both read the same switch.
     */
    var wakeEnabled: Boolean
        get() = prefs.getBoolean(WakePreferences.KEY_ALWAYS_LISTENING, false)
        set(v) = prefs.edit().putBoolean(WakePreferences.KEY_ALWAYS_LISTENING, v).apply()
    /**
     * A stored null also falls back to the default phrase.
     */
    var wakePhrase: String
        get() = prefs.getString(KEY_WAKE_PHRASE, DEFAULT_WAKE_PHRASE) ?: DEFAULT_WAKE_PHRASE
        set(v) = prefs.edit().putString(KEY_WAKE_PHRASE, v).apply()
    var wakePhraseRegex: Boolean
        get() = prefs.getBoolean(KEY_WAKE_REGEX, false)
        set(v) = prefs.edit().putBoolean(KEY_WAKE_REGEX, v).apply()
    var wakeVolumeThreshold: Float
        get() = prefs.getFloat(KEY_WAKE_VOLUME, 0.15f)
        set(v) = prefs.edit().putFloat(KEY_WAKE_VOLUME, v).apply()
    var vadSpeechThreshold: Float
        get() = prefs.getFloat("vad_speech_threshold", LabelSource.STANDARD.vadSpeech)
        set(v) = prefs.edit().putFloat("vad_speech_threshold", v).apply()
    var vadSilenceThreshold: Float
        get() = prefs.getFloat("vad_silence_threshold", LabelSource.STANDARD.vadSilence)
        set(v) = prefs.edit().putFloat("vad_silence_threshold", v).apply()
    var endpointRule1: Float
        get() = prefs.getFloat("endpoint_rule1", LabelSource.STANDARD.rule1)
        set(v) = prefs.edit().putFloat("endpoint_rule1", v).apply()
    var endpointRule2: Float
        get() = prefs.getFloat("endpoint_rule2", LabelSource.STANDARD.rule2)
        set(v) = prefs.edit().putFloat("endpoint_rule2", v).apply()
    var endpointRule3: Float
        get() = prefs.getFloat("endpoint_rule3", LabelSource.STANDARD.rule3)
        set(v) = prefs.edit().putFloat("endpoint_rule3", v).apply()
    var partialSilenceTimeoutMs: Long
        get() = prefs.getLong("partial_silence_timeout_ms", LabelSource.STANDARD.partialSilenceMs)
        set(v) = prefs.edit().putLong("partial_silence_timeout_ms", v).apply()
    /**
     * Caps one listening turn in WakeLoop, counted from the start of recognition; the default is
     * 30 s.
     */
    var maxRecordMs: Long
        get() = prefs.getLong("max_record_ms", 30_000L)
        set(v) = prefs.edit().putLong("max_record_ms", v).apply()
    /**
     * The value is in seconds, not milliseconds: WakeLoop multiplies it by 1000, so the default 8
     * ends a turn after 8000 ms with no partial text.
     */
    var idleExitSeconds: Int
        get() = prefs.getInt("idle_exit_seconds", 8)
        set(v) = prefs.edit().putInt("idle_exit_seconds", v).apply()
    /**
     * With this off, WakeLoop answers the wake phrase and then ends without listening again.
     */
    var multiTurnEnabled: Boolean
        get() = prefs.getBoolean("multi_turn_enabled", true)
        set(v) = prefs.edit().putBoolean("multi_turn_enabled", v).apply()
    var aecEnabled: Boolean
        get() = prefs.getBoolean("aec_enabled", true)
        set(v) = prefs.edit().putBoolean("aec_enabled", v).apply()
    var aecLevel: Int
        get() = prefs.getInt("aec_level", 2)
        set(v) = prefs.edit().putInt("aec_level", v).apply()

    /**
     * Writes six keys with six separate apply() calls; the wake volume threshold and the
     * echo-cancellation settings are left as they are.
     */
    fun applyPreset(preset: LabelSource) {
        vadSpeechThreshold = preset.vadSpeech
        vadSilenceThreshold = preset.vadSilence
        endpointRule1 = preset.rule1
        endpointRule2 = preset.rule2
        endpointRule3 = preset.rule3
        partialSilenceTimeoutMs = preset.partialSilenceMs
    }

    companion object {
        const val PREFS_NAME = "fensavio_wake_prefs"
        const val KEY_WAKE_PHRASE = "wake_phrase"
        const val KEY_WAKE_REGEX = "wake_phrase_regex"
        const val KEY_WAKE_VOLUME = "wake_volume_threshold"
        const val KEY_WAKE_SUPPRESSED = "wake_suppressed"
        const val DEFAULT_WAKE_PHRASE = "小芬小芬"

        /**
         * Uses the application context, so the instance holds no reference to the caller's
         * activity or service.
         */
        @JvmStatic
        fun from(context: Context): WakeSettings =
            WakeSettings(context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
    }
}
