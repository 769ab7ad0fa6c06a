/*
 * Holds text-to-speech settings in final fields: the service to use, rate, pitch, locale, voice
 * ids, reading switches, per-provider HTTP settings, three Edge-related strings and a list of
 * skip-rule strings. Changes produce new instances through copy or copy$default, where a bit mask
 * picks which fields keep their old value; the mask-taking constructor works the same way but
 * fills in fixed defaults. getEngine maps serviceType to one provider's TtsHttpConfig, and
 * Companion.withEngine writes a new TtsHttpConfig back into the matching provider slot. equals,
 * hashCode and toString all cover the same thirteen fields.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class VoiceConfig {
    public static final Companion Companion = new Companion(null);
    // Default skip rules: bracketed text, code, Markdown markup and table pipes
    public static final List<String> MARKDOWN_PATTERNS = CollectionsKt.listOf(new String[]{"\\([^)]+\\)", "\uff08[^\uff09]+\uff09", "<[^>]+>", "```[\\s\\S]*?```", "`[^`]+`", "\\*\\*[^*]+\\*\\*", "\\*[^*]+\\*", "\\[([^]]+)]\\([^)]+\\)", "!\\[([^]]*)]\\([^)]+\\)", "(?m)^#{1,6}\\s*", "(?m)^>\\s*", "(?m)^[-*+]\\s+", "(?m)^\\d+\\.\\s+", "(?m)^-{3,}$", "\\|", "(?m)^\\s*\\|[\\s\\-:|]+\\|\\s*$"});
    /**
     * Mask 8191 is 2^13 - 1, with bits 0 to 12 all set, so the defaulting constructor replaces
     * every argument. DEFAULT therefore gets SIMPLE_TTS, rate and pitch 1.0, zh-CN, empty voice
     * ids and Edge strings, auto-read off, Markdown cleaning on, the ProviderSettings defaults and
     * MARKDOWN_PATTERNS. It must stay below MARKDOWN_PATTERNS: static fields initialize in order,
     * and a null skipRules would fail the non-null check.
     */
    public static final VoiceConfig DEFAULT = new VoiceConfig(null, 0.0f, 0.0f, null, null, null, false, false, null, null, null, null, null, 8191, null);
    public final boolean autoReadEnabled;
    public final boolean cleanMarkdown;
    public final String edgeChromiumVersion;
    public final String edgeTrustedToken;
    public final String edgeVoiceId;
    public final String edgeWssBase;
    public final String localeTag;
    public final float pitch;
    /**
     * Holds one TtsHttpConfig per HTTP provider; getEngine reads a slot from it and withEngine
     * replaces one.
     */
    public final ProviderSettings providers;
    /**
     * Never null after construction, which keeps the string switch in getEngine from throwing.
     */
    public final String serviceType;
    public final String simpleVoiceId;
    /**
     * When the defaulting constructor or DEFAULT supplies this field, it holds the shared
     * MARKDOWN_PATTERNS list itself, the same reference rather than a new list.
     */
    public final List<String> skipRules;
    public final float speechRate;

    /**
     * Rejects a null for each object argument through the Kotlin non-null check, so every field
     * except the floats and booleans is non-null after construction. No range check is applied to
     * speechRate or pitch.
     */
    public VoiceConfig(String serviceType, float speechRate, float pitch, String localeTag, String simpleVoiceId, String edgeVoiceId, boolean autoReadEnabled, boolean cleanMarkdown, ProviderSettings providers, String edgeTrustedToken, String edgeWssBase, String edgeChromiumVersion, List<String> skipRules) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        Intrinsics.checkNotNullParameter(localeTag, "localeTag");
        Intrinsics.checkNotNullParameter(simpleVoiceId, "simpleVoiceId");
        Intrinsics.checkNotNullParameter(edgeVoiceId, "edgeVoiceId");
        Intrinsics.checkNotNullParameter(providers, "providers");
        Intrinsics.checkNotNullParameter(edgeTrustedToken, "edgeTrustedToken");
        Intrinsics.checkNotNullParameter(edgeWssBase, "edgeWssBase");
        Intrinsics.checkNotNullParameter(edgeChromiumVersion, "edgeChromiumVersion");
        Intrinsics.checkNotNullParameter(skipRules, "skipRules");
        this.serviceType = serviceType;
        this.speechRate = speechRate;
        this.pitch = pitch;
        this.localeTag = localeTag;
        this.simpleVoiceId = simpleVoiceId;
        this.edgeVoiceId = edgeVoiceId;
        this.autoReadEnabled = autoReadEnabled;
        this.cleanMarkdown = cleanMarkdown;
        this.providers = providers;
        this.edgeTrustedToken = edgeTrustedToken;
        this.edgeWssBase = edgeWssBase;
        this.edgeChromiumVersion = edgeChromiumVersion;
        this.skipRules = skipRules;
    }

    /**
     * A set bit n of i means the n-th argument (counting from 0) is ignored and its default is
     * used instead. For example, i = 6 (bits 1 and 2) takes serviceType as given but resets
     * speechRate and pitch to 1.0.
     */
    public VoiceConfig(String serviceType, float speechRate, float pitch, String localeTag, String simpleVoiceId, String edgeVoiceId, boolean autoReadEnabled, boolean cleanMarkdown, ProviderSettings providers, String edgeTrustedToken, String edgeWssBase, String edgeChromiumVersion, List<String> skipRules, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? "SIMPLE_TTS" : serviceType, (i & 2) != 0 ? 1.0f : speechRate, (i & 4) != 0 ? 1.0f : pitch, (i & 8) != 0 ? "zh-CN" : localeTag, (i & 16) != 0 ? "" : simpleVoiceId, (i & 32) != 0 ? "" : edgeVoiceId, (i & 64) != 0 ? false : autoReadEnabled, (i & 128) != 0 ? true : cleanMarkdown, (i & 256) != 0 ? ProviderSettings.Companion.defaultSettings() : providers, (i & 512) != 0 ? "" : edgeTrustedToken, (i & 1024) != 0 ? "" : edgeWssBase, (i & 2048) != 0 ? "" : edgeChromiumVersion, (i & 4096) != 0 ? MARKDOWN_PATTERNS : skipRules);
    }

    /**
     * Picks the provider slot by exact, case-sensitive string match. For example, serviceType
     * "SIMPLE_TTS" reaches the default branch and returns the same config as "OPENAI_TTS".
     */
    public final TtsHttpConfig getEngine() {
        switch (this.serviceType) {
            case "OPENAI_TTS":
                return this.providers.getOpenai();
            case "DOUBAO_TTS":
                return this.providers.getDoubao();
            case "MINIMAX_TTS":
                return this.providers.getMinimax();
            case "HTTP_TTS":
                return this.providers.getHttp();
            case "QWEN_TTS":
                return this.providers.getQwen();
            case "SILICONFLOW_TTS":
                return this.providers.getSiliconflow();
            default:
                return this.providers.getOpenai();
        }
    }

    /**
     * Compares floats with Float.compare, so two NaN rates count as equal while 0.0 and -0.0 do
     * not. This matches Float.hashCode in hashCode, so equal objects keep equal hashes.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoiceConfig)) {
            return false;
        }
        VoiceConfig voiceConfig = (VoiceConfig) obj;
        if (!Intrinsics.areEqual(this.serviceType, voiceConfig.serviceType)) {
            return false;
        }
        if (Float.compare(this.speechRate, voiceConfig.speechRate) != 0) {
            return false;
        }
        if (Float.compare(this.pitch, voiceConfig.pitch) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.localeTag, voiceConfig.localeTag)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.simpleVoiceId, voiceConfig.simpleVoiceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.edgeVoiceId, voiceConfig.edgeVoiceId)) {
            return false;
        }
        if (this.autoReadEnabled != voiceConfig.autoReadEnabled) {
            return false;
        }
        if (this.cleanMarkdown != voiceConfig.cleanMarkdown) {
            return false;
        }
        if (!Intrinsics.areEqual(this.providers, voiceConfig.providers)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.edgeTrustedToken, voiceConfig.edgeTrustedToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.edgeWssBase, voiceConfig.edgeWssBase)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.edgeChromiumVersion, voiceConfig.edgeChromiumVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.skipRules, voiceConfig.skipRules)) {
            return false;
        }
        return true;
    }

    public final String getServiceType() {
        return this.serviceType;
    }

    public final float getSpeechRate() {
        return this.speechRate;
    }

    public final float getPitch() {
        return this.pitch;
    }

    public final String getLocaleTag() {
        return this.localeTag;
    }

    public final String getSimpleVoiceId() {
        return this.simpleVoiceId;
    }

    public final String getEdgeVoiceId() {
        return this.edgeVoiceId;
    }

    public final boolean getAutoReadEnabled() {
        return this.autoReadEnabled;
    }

    public final boolean getCleanMarkdown() {
        return this.cleanMarkdown;
    }

    public final ProviderSettings getProviders() {
        return this.providers;
    }

    public final String getEdgeTrustedToken() {
        return this.edgeTrustedToken;
    }

    public final String getEdgeWssBase() {
        return this.edgeWssBase;
    }

    public final String getEdgeChromiumVersion() {
        return this.edgeChromiumVersion;
    }

    public final List<String> getSkipRules() {
        return this.skipRules;
    }

    @Override
    public String toString() {
        return "VoiceConfig(serviceType=" + this.serviceType + ", speechRate=" + this.speechRate + ", pitch=" + this.pitch + ", localeTag=" + this.localeTag + ", simpleVoiceId=" + this.simpleVoiceId + ", edgeVoiceId=" + this.edgeVoiceId + ", autoReadEnabled=" + this.autoReadEnabled + ", cleanMarkdown=" + this.cleanMarkdown + ", providers=" + this.providers + ", edgeTrustedToken=" + this.edgeTrustedToken + ", edgeWssBase=" + this.edgeWssBase + ", edgeChromiumVersion=" + this.edgeChromiumVersion + ", skipRules=" + this.skipRules + ")";
    }

    @Override
    public int hashCode() {
        // Folds the same thirteen fields as equals, in order, with multiplier 31; any field added
        // to equals must be added here too.
        return (((((((((((((((((((((((this.serviceType.hashCode() * 31) + Float.hashCode(this.speechRate)) * 31) + Float.hashCode(this.pitch)) * 31) + this.localeTag.hashCode()) * 31) + this.simpleVoiceId.hashCode()) * 31) + this.edgeVoiceId.hashCode()) * 31) + Boolean.hashCode(this.autoReadEnabled)) * 31) + Boolean.hashCode(this.cleanMarkdown)) * 31) + this.providers.hashCode()) * 31) + this.edgeTrustedToken.hashCode()) * 31) + this.edgeWssBase.hashCode()) * 31) + this.edgeChromiumVersion.hashCode()) * 31) + this.skipRules.hashCode();
    }

    public static final class Companion {
        /**
         * Returns the one shared DEFAULT instance on every call, not a new object.
         */
        public final VoiceConfig defaultConfig() {
            return VoiceConfig.getDefault();
        }

        public final List<String> getMarkdownPatterns() {
            return VoiceConfig.getMarkdownPatterns();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }

        /**
         * Replaces only the provider slot named by type and leaves serviceType as it is, so
         * switching the active service needs a separate copy. An unknown type matches no case,
         * which leaves provider unchanged and returns a config equal to the input.
         */
        public final VoiceConfig withEngine(VoiceConfig config, String type, TtsHttpConfig newCfg) {
            Intrinsics.checkNotNullParameter(config, "config");
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(newCfg, "newCfg");
            ProviderSettings provider = config.getProviders();
            switch (type) {
                case "OPENAI_TTS":
                    // Each mask has exactly one bit clear, at newCfg's argument position: 62
                    // clears bit 0, 61 bit 1, 59 bit 2, 55 bit 3, 47 bit 4 and 31 bit 5. The cases
                    // therefore fill slots in the order OpenAI, HTTP, MiniMax, Qwen, Doubao,
                    // SiliconFlow.
                    provider = ProviderSettings.copy$default(provider, newCfg, null, null, null, null, null, 62, null);
                    break;
                case "DOUBAO_TTS":
                    provider = ProviderSettings.copy$default(provider, null, null, null, null, newCfg, null, 47, null);
                    break;
                case "MINIMAX_TTS":
                    provider = ProviderSettings.copy$default(provider, null, null, newCfg, null, null, null, 59, null);
                    break;
                case "HTTP_TTS":
                    provider = ProviderSettings.copy$default(provider, null, newCfg, null, null, null, null, 61, null);
                    break;
                case "QWEN_TTS":
                    provider = ProviderSettings.copy$default(provider, null, null, null, newCfg, null, null, 55, null);
                    break;
                case "SILICONFLOW_TTS":
                    provider = ProviderSettings.copy$default(provider, null, null, null, null, null, newCfg, 31, null);
                    break;
            }
            // Mask 7935 is 8191 minus 256, which clears only bit 8, so providers comes from the
            // local variable and the other twelve fields are copied from config.
            return VoiceConfig.copy$default(config, null, 0.0f, 0.0f, null, null, null, false, false, provider, null, null, null, null, 7935, null);
        }
    }

    public static final VoiceConfig getDefault() {
        return DEFAULT;
    }

    public static final List<String> getMarkdownPatterns() {
        return MARKDOWN_PATTERNS;
    }

    /**
     * Runs the same non-null checks as the constructor before building the new instance; callers
     * that want to change only a few fields go through copy$default.
     */
    public final VoiceConfig copy(String serviceType, float speechRate, float pitch, String localeTag, String simpleVoiceId, String edgeVoiceId, boolean autoReadEnabled, boolean cleanMarkdown, ProviderSettings providers, String edgeTrustedToken, String edgeWssBase, String edgeChromiumVersion, List<String> skipRules) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        Intrinsics.checkNotNullParameter(localeTag, "localeTag");
        Intrinsics.checkNotNullParameter(simpleVoiceId, "simpleVoiceId");
        Intrinsics.checkNotNullParameter(edgeVoiceId, "edgeVoiceId");
        Intrinsics.checkNotNullParameter(providers, "providers");
        Intrinsics.checkNotNullParameter(edgeTrustedToken, "edgeTrustedToken");
        Intrinsics.checkNotNullParameter(edgeWssBase, "edgeWssBase");
        Intrinsics.checkNotNullParameter(edgeChromiumVersion, "edgeChromiumVersion");
        Intrinsics.checkNotNullParameter(skipRules, "skipRules");
        return new VoiceConfig(serviceType, speechRate, pitch, localeTag, simpleVoiceId, edgeVoiceId, autoReadEnabled, cleanMarkdown, providers, edgeTrustedToken, edgeWssBase, edgeChromiumVersion, skipRules);
    }

    /**
     * A set bit n ignores the n-th argument and keeps voiceConfig's own value, where the
     * constructor would use a fixed default. For example, mask 8190 (every bit except bit 0)
     * returns a copy that differs only in serviceType.
     */
    public static VoiceConfig copy$default(VoiceConfig voiceConfig, String serviceType, float speechRate, float pitch, String localeTag, String simpleVoiceId, String edgeVoiceId, boolean autoReadEnabled, boolean cleanMarkdown, ProviderSettings providers, String edgeTrustedToken, String edgeWssBase, String edgeChromiumVersion, List<String> skipRules, int i, Object obj) {
        return voiceConfig.copy((i & 1) != 0 ? voiceConfig.serviceType : serviceType, (i & 2) != 0 ? voiceConfig.speechRate : speechRate, (i & 4) != 0 ? voiceConfig.pitch : pitch, (i & 8) != 0 ? voiceConfig.localeTag : localeTag, (i & 16) != 0 ? voiceConfig.simpleVoiceId : simpleVoiceId, (i & 32) != 0 ? voiceConfig.edgeVoiceId : edgeVoiceId, (i & 64) != 0 ? voiceConfig.autoReadEnabled : autoReadEnabled, (i & 128) != 0 ? voiceConfig.cleanMarkdown : cleanMarkdown, (i & 256) != 0 ? voiceConfig.providers : providers, (i & 512) != 0 ? voiceConfig.edgeTrustedToken : edgeTrustedToken, (i & 1024) != 0 ? voiceConfig.edgeWssBase : edgeWssBase, (i & 2048) != 0 ? voiceConfig.edgeChromiumVersion : edgeChromiumVersion, (i & 4096) != 0 ? voiceConfig.skipRules : skipRules);
    }
}
