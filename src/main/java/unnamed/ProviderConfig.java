/*
 * Holds one immutable snapshot of provider settings: credentials, the chosen model, fallback and
 * cached model lists, a custom base URL, token limits, reasoning switches, streaming and sampling
 * temperature. Every field is set once through the primary constructor, and a change means
 * building a new instance with copy, while copy$default lets callers replace only the fields whose
 * mask bits are clear. A second constructor fills chosen parameters with defaults such as an empty
 * string, an empty list, 128000, 8192, "off", true or 0.0f. equals and hashCode read the same
 * twelve fields in the same order, so configs with equal field values compare and hash alike.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public final class ProviderConfig {
    public static final int $stable = 8;
    private final String apiKey;
    private final List<String> cachedModels;
    /**
     * Defaults to 128000 in the mask constructor, while maxTokens defaults to 8192.
     */
    private final int contextWindow;
    private final String customBaseUrl;
    /**
     * List order counts in equals, because List.equals compares entries position by position.
     */
    private final List<FallbackEntry> fallbackProviders;
    private final int maxTokens;
    private final String model;
    /**
     * Defaults to "off" in the mask constructor, unlike thinkingLevel, which defaults to an empty
     * string.
     */
    private final String reasoningDefault;
    private final boolean streamingEnabled;
    /**
     * Defaults to 0.0f in the mask constructor and is compared with Float.compare in equals.
     */
    private final float temperature;
    private final boolean thinkingEnabled;
    private final String thinkingLevel;

    /**
     * Stores each argument as given; lists are kept by reference rather than copied, so the caller
     * decides whether they are shared.
     */
    public ProviderConfig(String apiKey, String model, List<FallbackEntry> fallbackProviders, List<String> cachedModels, String customBaseUrl, int contextWindow, int maxTokens, boolean thinkingEnabled, String thinkingLevel, String reasoningDefault, boolean streamingEnabled, float temperature) {
        this.apiKey = apiKey;
        this.model = model;
        this.fallbackProviders = fallbackProviders;
        this.cachedModels = cachedModels;
        this.customBaseUrl = customBaseUrl;
        this.contextWindow = contextWindow;
        this.maxTokens = maxTokens;
        this.thinkingEnabled = thinkingEnabled;
        this.thinkingLevel = thinkingLevel;
        this.reasoningDefault = reasoningDefault;
        this.streamingEnabled = streamingEnabled;
        this.temperature = temperature;
    }

    // Each set bit in the mask selects the default value for the matching parameter
    public ProviderConfig(String apiKey, String model, List fallbackProviders, List cachedModels, String customBaseUrl, int contextWindow, int maxTokens, boolean thinkingEnabled, String thinkingLevel, String reasoningDefault, boolean streamingEnabled, float temperature, int mask, DefaultConstructorMarker marker) {
        // With mask 96 (32 + 64), contextWindow becomes 128000 and maxTokens 8192 whatever was
        // passed, and every other argument is used as given; the marker parameter only keeps this
        // signature apart from the primary constructor.
        this((mask & 1) != 0 ? "" : apiKey, (mask & 2) != 0 ? "" : model, (mask & 4) != 0 ? kotlin.collections.CollectionsKt.emptyList() : fallbackProviders, (mask & 8) != 0 ? kotlin.collections.CollectionsKt.emptyList() : cachedModels, (mask & 16) != 0 ? "" : customBaseUrl, (mask & 32) != 0 ? 128000 : contextWindow, (mask & 64) != 0 ? 8192 : maxTokens, (mask & 128) != 0 ? false : thinkingEnabled, (mask & 256) != 0 ? "" : thinkingLevel, (mask & 512) != 0 ? "off" : reasoningDefault, (mask & 1024) != 0 ? true : streamingEnabled, (mask & 2048) != 0 ? 0.0f : temperature);
    }

    /**
     * Builds a fresh instance from all twelve arguments without reading the receiver's fields, so
     * carrying old values over is left to copy$default.
     */
    public final ProviderConfig copy(String apiKey, String model, List<FallbackEntry> fallbackProviders, List<String> cachedModels, String customBaseUrl, int contextWindow, int maxTokens, boolean thinkingEnabled, String thinkingLevel, String reasoningDefault, boolean streamingEnabled, float temperature) {
        return new ProviderConfig(apiKey, model, fallbackProviders, cachedModels, customBaseUrl, contextWindow, maxTokens, thinkingEnabled, thinkingLevel, reasoningDefault, streamingEnabled, temperature);
    }

    // Each set bit in the mask keeps the current value of the matching field
    public static ProviderConfig copy$default(ProviderConfig providerConfig, String apiKey, String model, List fallbackProviders, List cachedModels, String customBaseUrl, int contextWindow, int maxTokens, boolean thinkingEnabled, String thinkingLevel, String reasoningDefault, boolean streamingEnabled, float temperature, int mask, Object unused) {
        // For example, a mask of 4095 (all twelve bits) returns a config equal to the original,
        // while 4094 keeps every field except apiKey, which takes the passed argument; the last
        // parameter is never read.
        return providerConfig.copy((mask & 1) != 0 ? providerConfig.apiKey : apiKey, (mask & 2) != 0 ? providerConfig.model : model, (mask & 4) != 0 ? providerConfig.fallbackProviders : fallbackProviders, (mask & 8) != 0 ? providerConfig.cachedModels : cachedModels, (mask & 16) != 0 ? providerConfig.customBaseUrl : customBaseUrl, (mask & 32) != 0 ? providerConfig.contextWindow : contextWindow, (mask & 64) != 0 ? providerConfig.maxTokens : maxTokens, (mask & 128) != 0 ? providerConfig.thinkingEnabled : thinkingEnabled, (mask & 256) != 0 ? providerConfig.thinkingLevel : thinkingLevel, (mask & 512) != 0 ? providerConfig.reasoningDefault : reasoningDefault, (mask & 1024) != 0 ? providerConfig.streamingEnabled : streamingEnabled, (mask & 2048) != 0 ? providerConfig.temperature : temperature);
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final List<String> getCachedModels() {
        return this.cachedModels;
    }

    public final int getContextWindow() {
        return this.contextWindow;
    }

    /**
     * Checks fields one by one and returns false at the first mismatch; Intrinsics.areEqual treats
     * two nulls as equal and otherwise calls equals, so the list fields compare by content.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProviderConfig)) {
            return false;
        }
        ProviderConfig config = (ProviderConfig) other;
        if (!Intrinsics.areEqual(this.apiKey, config.apiKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.model, config.model)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fallbackProviders, config.fallbackProviders)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cachedModels, config.cachedModels)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.customBaseUrl, config.customBaseUrl)) {
            return false;
        }
        // The int and boolean fields are compared directly with != since primitives have no null
        // case.
        if (this.contextWindow != config.contextWindow) {
            return false;
        }
        if (this.maxTokens != config.maxTokens) {
            return false;
        }
        if (this.thinkingEnabled != config.thinkingEnabled) {
            return false;
        }
        if (!Intrinsics.areEqual(this.thinkingLevel, config.thinkingLevel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reasoningDefault, config.reasoningDefault)) {
            return false;
        }
        if (this.streamingEnabled != config.streamingEnabled) {
            return false;
        }
        // Float.compare, unlike ==, counts NaN as equal to itself and tells 0.0f from -0.0f, which
        // keeps equals in step with Float.hashCode.
        return Float.compare(this.temperature, config.temperature) == 0;
    }

    public final String getCustomBaseUrl() {
        return this.customBaseUrl;
    }

    public final List<FallbackEntry> getFallbackProviders() {
        return this.fallbackProviders;
    }

    public final int getMaxTokens() {
        return this.maxTokens;
    }

    public final String getModel() {
        return this.model;
    }

    public final String getReasoningDefault() {
        return this.reasoningDefault;
    }

    public final boolean getStreamingEnabled() {
        return this.streamingEnabled;
    }

    public final float getTemperature() {
        return this.temperature;
    }

    public final boolean getThinkingEnabled() {
        return this.thinkingEnabled;
    }

    public final String getThinkingLevel() {
        return this.thinkingLevel;
    }

    /**
     * Folds in each field with the usual multiply-by-31 step, in the order equals checks them, so
     * equal configs get equal hashes, though unequal ones may still collide.
     */
    public int hashCode() {
        return (((((((((((((((((((((this.apiKey.hashCode() * 31) + this.model.hashCode()) * 31) + this.fallbackProviders.hashCode()) * 31) + this.cachedModels.hashCode()) * 31) + this.customBaseUrl.hashCode()) * 31) + Integer.hashCode(this.contextWindow)) * 31) + Integer.hashCode(this.maxTokens)) * 31) + Boolean.hashCode(this.thinkingEnabled)) * 31) + this.thinkingLevel.hashCode()) * 31) + this.reasoningDefault.hashCode()) * 31) + Boolean.hashCode(this.streamingEnabled)) * 31) + Float.hashCode(this.temperature);
    }

    public String toString() {
        return "ProviderConfig(apiKey=" + this.apiKey + ", model=" + this.model + ", fallbackProviders=" + this.fallbackProviders + ", cachedModels=" + this.cachedModels + ", customBaseUrl=" + this.customBaseUrl + ", contextWindow=" + this.contextWindow + ", maxTokens=" + this.maxTokens + ", thinkingEnabled=" + this.thinkingEnabled + ", thinkingLevel=" + this.thinkingLevel + ", reasoningDefault=" + this.reasoningDefault + ", streamingEnabled=" + this.streamingEnabled + ", temperature=" + this.temperature + ")";
    }
}
