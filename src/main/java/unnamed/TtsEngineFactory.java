/*
 * Builds the speech engine named by a VoiceConfig's service type, and publishes a fixed list of
 * ServiceOption entries. createEngine switches on the type string, reads that service's settings
 * from the config, and hands them with the application context to the matching engine. An
 * unrecognized type falls back to the system engine.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import android.content.Context;

import java.util.List;

public final class TtsEngineFactory {
    /**
     * Shared instance; createEngine keeps no state between calls.
     */
    public static final TtsEngineFactory INSTANCE = new TtsEngineFactory();
    /**
     * Built once at class load through Kotlin's listOf; getServiceOptions returns the entries in
     * this order.
     */
    public static final List<ServiceOption> SERVICE_OPTIONS = CollectionsKt.listOf(new ServiceOption[]{new ServiceOption("SIMPLE_TTS", "Android 系统 TTS", "免 API Key，使用设备自带语音引擎"), new ServiceOption("OPENAI_TTS", "", ""),
            new ServiceOption("", "OpenAI 兼容（自填 URL）", "任意兼容 OpenAI 的端点"), new ServiceOption("MINIMAX_TTS", "MiniMax TTS", "speech-01 / speech-02 / speech-2.6"), new ServiceOption("", "", ""), new ServiceOption("DOUBAO_TTS", "", "doubao-tts"), new ServiceOption("SILICONFLOW_TTS", "", "CosyVoice2-0.5B 等"),
            new ServiceOption("MICROSOFT_EDGE_TTS", "", "40+ 音色，无需 API Key，开箱即用")});
    /**
     * Equals the eight entries in SERVICE_OPTIONS, but nothing here derives it from the list, so
     * one must be updated by hand when the other changes.
     */
    public static final int OPTION_COUNT = 8;

    public TtsEngineFactory() {
    }

    public final List<ServiceOption> getServiceOptions() {
        return SERVICE_OPTIONS;
    }

    public final SpeechEngine createEngine(Context context, VoiceConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(config, "config");
        // Engines get the application context, so they are not handed a shorter-lived context such
        // as an activity. Each branch asserts it is non-null, so a null application context makes
        // the call throw.
        Context applicationContext = context.getApplicationContext();
        // Switching on a String compares with equals, and a null service type throws
        // NullPointerException here instead of reaching default.
        switch (config.getServiceType()) {
            case "SIMPLE_TTS":
                Intrinsics.checkNotNull(applicationContext);
                // The system engine gets the locale tag, voice id, speech rate and pitch, with no
                // URL or key.
                return new SystemTtsEngine(applicationContext, config.getLocaleTag(), config.getSimpleVoiceId(), config.getSpeechRate(), config.getPitch());
            case "HTTP_TTS":
                Intrinsics.checkNotNull(applicationContext);
                // Each provider case passes four values from its own block under getProviders(),
                // in this order: base URL, API key, model, voice id.
                return new HttpTtsEngine(applicationContext, config.getProviders().getHttp().getBaseUrl(), config.getProviders().getHttp().getApiKey(), config.getProviders().getHttp().getModel(), config.getProviders().getHttp().getVoiceId());
            case "OPENAI_TTS":
                Intrinsics.checkNotNull(applicationContext);
                return new OpenAiTtsEngine(applicationContext, config.getProviders().getOpenai().getBaseUrl(), config.getProviders().getOpenai().getApiKey(), config.getProviders().getOpenai().getModel(), config.getProviders().getOpenai().getVoiceId());
            case "MINIMAX_TTS":
                Intrinsics.checkNotNull(applicationContext);
                return new MiniMaxTtsEngine(applicationContext, config.getProviders().getMinimax().getBaseUrl(), config.getProviders().getMinimax().getApiKey(), config.getProviders().getMinimax().getModel(), config.getProviders().getMinimax().getVoiceId());
            case "MICROSOFT_EDGE_TTS":
                EdgeTtsEngine.Companion companion = EdgeTtsEngine.Companion;
                Intrinsics.checkNotNull(applicationContext);
                // Unlike the others, this engine gets the whole config plus getEdgeVoiceId().
                return new EdgeTtsEngine(applicationContext, config, config.getEdgeVoiceId());
            case "QWEN_TTS":
                Intrinsics.checkNotNull(applicationContext);
                return new QwenTtsEngine(applicationContext, config.getProviders().getQwen().getBaseUrl(), config.getProviders().getQwen().getApiKey(), config.getProviders().getQwen().getModel(), config.getProviders().getQwen().getVoiceId());
            case "SILICONFLOW_TTS":
                Intrinsics.checkNotNull(applicationContext);
                return new SiliconFlowTtsEngine(applicationContext, config.getProviders().getSiliconflow().getBaseUrl(), config.getProviders().getSiliconflow().getApiKey(), config.getProviders().getSiliconflow().getModel(), config.getProviders().getSiliconflow().getVoiceId());
            case "DOUBAO_TTS":
                Intrinsics.checkNotNull(applicationContext);
                return new DoubaoTtsEngine(applicationContext, config.getProviders().getDoubao().getBaseUrl(), config.getProviders().getDoubao().getApiKey(), config.getProviders().getDoubao().getModel(), config.getProviders().getDoubao().getVoiceId());
            // Any other type builds the system engine with rate and pitch fixed at 1.0f, not the
            // config's values.
            default:
                Intrinsics.checkNotNull(applicationContext);
                return new SystemTtsEngine(applicationContext, config.getLocaleTag(), config.getSimpleVoiceId(), 1.0f, 1.0f);
        }
    }

    /**
     * Immutable id, display name and description for one listed service; all three are
     * null-checked on construction.
     */
    public static final class ServiceOption {
        public final String description;
        public final String displayName;
        public final String id;

        public ServiceOption(String id, String displayName, String description) {
            Intrinsics.checkNotNullParameter(id, "");
            Intrinsics.checkNotNullParameter(displayName, "displayName");
            Intrinsics.checkNotNullParameter(description, "description");
            this.id = id;
            this.displayName = displayName;
            this.description = description;
        }

        public final String getDescription() {
            return this.description;
        }

        public final String getDisplayName() {
            return this.displayName;
        }

        public final String getId() {
            return this.id;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ServiceOption)) {
                return false;
            }
            ServiceOption serviceOption = (ServiceOption) other;
            if (!Intrinsics.areEqual(this.id, serviceOption.id)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.displayName, serviceOption.displayName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.description, serviceOption.description)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Folds the three hashes with 31, e.g. "a", "b", "c" gives (97 * 31 + 98) * 31 + 99 =
            // 96354.
            return (((this.id.hashCode() * 31) + this.displayName.hashCode()) * 31) + this.description.hashCode();
        }

        public String toString() {
            return "ServiceOption(id=" + this.id + ", displayName=" + this.displayName + ", description=" + this.description + ")";
        }
    }
}
