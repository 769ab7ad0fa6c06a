/*
 * Keeps the app's settings in Android SharedPreferences, holds the loaded values as an immutable
 * AppSettings snapshot in a StateFlow, and mirrors chosen values to and from the JSON config held
 * by ConfigManager. Each setter writes its key to prefs and replaces the snapshot with a copy, and
 * many of them then call syncToJson; per-provider edits all pass through updateProvider, which
 * persists with saveProvider and bumps the config update event. API keys for each provider and its
 * fallback entries live in a separate encrypted store reached through getSecurePrefs, while every
 * other provider field sits in plain prefs under a "provider_<id>_" prefix. syncFromJson runs the
 * other way: it reads the JSON config, writes it into prefs and rebuilds the whole snapshot
 * through loadSettings. One shared instance is handed out by getInstance.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import kotlin.Lazy;
import kotlin.collections.IntIterator;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Settings Manager
 */
public final class SettingsManager {

    /**
     * The shared instance, volatile so that the double-checked read in
     * InstanceProvider.getInstance sees a fully built manager written by another thread;
     * peekInstance and setInstance read and write it without a lock.
     */
    private static volatile SettingsManager instance;

    /**
     * Static holder whose getInstance creates the shared manager; the static getInstance near the
     * end forwards to it.
     */
    public static final InstanceProvider Companion = new InstanceProvider(null);

    /**
     * The plain preferences file "fensavio_settings": every non-secret setting and every
     * per-provider field except API keys is read from and written to it, and it also stands in for
     * the secure store when that store cannot be created.
     */
    private final SharedPreferences prefs;
    /**
     * Encrypted store for API keys, built on the first getValue. loadSettings reads the legacy
     * "api_key" through it on every call, so in practice it is created while the constructor runs.
     */
    private final Lazy<SharedPreferences> securePrefs;

    /**
     * Holder of the current snapshot; every setter replaces its value with a new AppSettings copy
     * instead of changing the old one, so a collector never sees a half-updated object.
     */
    private final MutableStateFlow<AppSettings> _settings;
    /**
     * Read-only view handed out by getSettings; it is the same flow object, so collectors see
     * every setValue made on the mutable side.
     */
    private final StateFlow<AppSettings> settings;

    /**
     * Carries the wall-clock milliseconds of the last provider edit or JSON import; only
     * updateProvider and syncFromJson set it. A StateFlow skips a value equal to its current one,
     * so two changes within the same millisecond reach collectors as a single emission.
     */
    private final MutableStateFlow<Long> _configUpdateEvent;
    private final StateFlow<Long> configUpdateEvent;

    /**
     * True only while syncToJson is running; the finally block there resets it even when a write
     * fails. The public getter is its only reader in this class.
     */
    private boolean isSyncingToJson = false;

    /**
     * Overload that takes an extra marker argument, ignores it and delegates to the one-argument
     * constructor.
     */
    public SettingsManager(Context context, kotlin.jvm.internal.DefaultConstructorMarker marker) throws org.json.JSONException {
        this(context);
    }

    /**
     * Builds the settings from prefs at once. migrateApiKey runs before this first load, so a
     * plaintext "api_key" it moves is picked up by the legacy migration in loadSettings together
     * with the old model and base URL.
     */
    public SettingsManager(Context context) throws org.json.JSONException {
        // Must be assigned before migrateApiKey and loadSettings first resolve the lazy secure
        // store, because the failure path of createSecurePrefs returns manager.prefs and would
        // hand back null if this field were still unset.
        this.prefs = context.getSharedPreferences("fensavio_settings", Context.MODE_PRIVATE);
        // Secure prefs are created lazily on first use
        this.securePrefs = kotlin.LazyKt.lazy(() -> createSecurePrefs(context, this));
        // Migrate existing API key to secure storage
        migrateApiKey();
        // The first snapshot comes from loadSettings, which may itself rewrite prefs while
        // migrating legacy keys; a JSONException thrown by that save propagates out of the
        // constructor and no manager is created.
        this._settings = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(loadSettings());
        this.settings = _settings;

        // Starts at 0L; every later value is a System.currentTimeMillis() reading, so any nonzero
        // value means at least one provider edit or JSON import has run.
        this._configUpdateEvent = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(0L);
        this.configUpdateEvent = _configUpdateEvent;
    }

    /**
     * Resolves the lazy store on its first call. The object returned may be the plain prefs when
     * encryption setup failed, so code writing keys here cannot assume they end up encrypted.
     */
    public SharedPreferences getSecurePrefs() {
        return securePrefs.getValue();
    }

    /**
     * On any failure this returns the plain preferences object. Keys written through
     * getSecurePrefs then land in the fensavio_settings file under the same names.
     */
    public static SharedPreferences createSecurePrefs(Context context, SettingsManager manager) {
        try {
            // The master key uses the AES-256-GCM scheme; the "fensavio_secure_settings" file then
            // encrypts key names with AES-256-SIV and values with AES-256-GCM.
            MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

            return EncryptedSharedPreferences.create(context, "fensavio_secure_settings", masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            // Any exception, from building the master key or from opening the encrypted file,
            // lands here; it is logged and the caller carries on with the unencrypted file.
            Log.e("SettingsManager", "Failed to create encrypted prefs", e);
            return manager.prefs; // Fallback
        }
    }

    /**
     * Collectors receive each new snapshot published by the setters, by updateProvider and by
     * syncFromJson.
     */
    public StateFlow<AppSettings> getSettings() {
        return settings;
    }

    /**
     * Emits a new timestamp after each updateProvider and syncFromJson call; setCurrentProvider
     * and the flat setters leave it unchanged.
     */
    public StateFlow<Long> getConfigUpdateEvent() {
        return configUpdateEvent;
    }

    /**
     * Reports true only while a syncToJson pass is in progress on some thread.
     */
    public boolean isSyncingToJson() {
        return isSyncingToJson;
    }

    /**
     * Read from the current snapshot on each call, so it follows the latest setCurrentProvider or
     * syncFromJson without caching.
     */
    public ProviderInfo getCurrentProvider() {
        return _settings.getValue().getSelectedProvider();
    }

    /**
     * Transform used by setMaxTokens: returns a copy of the given config carrying the new
     * maxTokens value.
     */
    public static ProviderConfig withMaxTokens(int maxTokens, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, null, null, 0, maxTokens, false, null, null, false, 0.0f, 4031, null);
    }

    public void setMaxTokens(int maxTokens) throws org.json.JSONException {
        // Clamped to 100..100000 before anything is saved, so 50 becomes 100 and 250000 becomes
        // 100000; the clamped value is what reaches prefs and the JSON config.
        int coerceIn = kotlin.ranges.RangesKt.coerceIn(maxTokens, 100, 100000);
        updateProvider(it -> withMaxTokens(coerceIn, it));
    }

    /**
     * Transform used by setCachedModels: returns a copy of the config carrying the given model
     * list as passed.
     */
    public static ProviderConfig withCachedModels(List list, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, list, null, 0, 0, false, null, null, false, 0.0f, 4087, null);
    }

    public void setCachedModels(List<String> models) throws org.json.JSONException {
        // Duplicates are dropped first, keeping first-seen order; saveProvider later writes the
        // list as a string set, so the order itself is not guaranteed to survive a reload.
        List<String> distinctModels = kotlin.collections.CollectionsKt.distinct(models);
        updateProvider(it -> withCachedModels(distinctModels, it));
    }

    /**
     * Transform used by updateModel: returns a copy of the config carrying the given model name.
     */
    public static ProviderConfig withModel(String model, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, model, null, null, null, 0, 0, false, null, null, false, 0.0f, 4093, null);
    }

    /**
     * An empty model is stored as given; syncFromJson later treats an empty per-provider model as
     * unset and takes the model part of agents.defaults.model instead.
     */
    public void updateModel(String model) throws org.json.JSONException {
        updateProvider(it -> withModel(model, it));
    }

    /**
     * Transform used by setContextWindow: returns a copy of the config carrying the given window
     * size.
     */
    public static ProviderConfig withContextWindow(int contextWindow, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, null, null, contextWindow, 0, false, null, null, false, 0.0f, 4063, null);
    }

    public void setContextWindow(int contextWindow) throws org.json.JSONException {
        // Clamped to 1000..10000000, so 500 is stored as 1000; syncFromJson applies no such clamp
        // when it imports a window from the JSON config.
        int coerceIn = kotlin.ranges.RangesKt.coerceIn(contextWindow, 1000, 10000000);
        updateProvider(it -> withContextWindow(coerceIn, it));
    }

    /**
     * Transform used by setCustomBaseUrl: returns a copy of the config carrying the given base
     * URL.
     */
    public static ProviderConfig withCustomBaseUrl(String baseUrl, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, null, baseUrl, 0, 0, false, null, null, false, 0.0f, 4079, null);
    }

    public void setCustomBaseUrl(String baseUrl) throws org.json.JSONException {
        String currentId = _settings.getValue().getCurrentProviderId();
        // Only a current provider whose id is "custom", starts with "custom:", or equals "mai_ui"
        // accepts a base URL; for any other provider the call does nothing, with no error and no
        // prefs write.
        if (Intrinsics.areEqual(currentId, "custom") ||
            kotlin.text.StringsKt.startsWith(currentId, "custom:", false) ||
            Intrinsics.areEqual(currentId, "mai_ui")) {
            updateProvider(it -> withCustomBaseUrl(baseUrl, it));
        }
    }

    /**
     * Replaces every fallback entry of the current provider whose id equals id; with no match the
     * unchanged list is still saved and synced.
     */
    public void updateFallbackProvider(String id, FallbackEntry updated) throws org.json.JSONException {
        updateProvider(it -> replaceProvider(id, updated, it));
    }

    /**
     * Appends to the current provider's fallback list; an entry whose id is already present is
     * added a second time rather than merged.
     */
    public void addFallbackProvider(FallbackEntry provider) throws org.json.JSONException {
        updateProvider(it -> appendProvider(provider, it));
    }

    /**
     * Keeps each entry whose id differs from id, so every duplicate of that id is removed at once;
     * the result is a fresh list and the input config is left as it was.
     */
    public static ProviderConfig withoutProvider(String id, ProviderConfig it) {
        List<FallbackEntry> remaining = new ArrayList<>();
        for (FallbackEntry entry : it.getFallbackProviders()) {
            if (!Intrinsics.areEqual(entry.getId(), id)) {
                remaining.add(entry);
            }
        }
        return ProviderConfig.copy$default(it, null, null, remaining, null, null, 0, 0, false, null, null, false, 0.0f, 4091, null);
    }

    public void removeFallbackProvider(String id) throws org.json.JSONException {
        // The secure key is deleted first because saveProvider only writes keys for entries still
        // in the list and never removes stale ones. The prefix uses the provider current at call
        // time, the same one updateProvider then edits.
        String prefix = "provider_" + _settings.getValue().getCurrentProviderId() + "_";
        getSecurePrefs()
            .edit()
            .remove(prefix + "fallback_" + id + "_key")
            .apply();
        updateProvider(it -> withoutProvider(id, it));
    }

    /**
     * Moves a non-empty top-level "api_key" from plain prefs into the secure store, then deletes
     * the plain copy; the secure write is applied first, so in memory the key is never absent from
     * both stores. An empty string is left untouched.
     */
    public void migrateApiKey() {
        String plainApiKey = prefs.getString("api_key", null);
        // When the secure store fell back to these prefs, the key already sits where loadSettings
        // reads it.
        if (plainApiKey != null && !plainApiKey.isEmpty() && getSecurePrefs() != prefs) {
            // Move to secure storage
            getSecurePrefs().edit().putString("api_key", plainApiKey).apply();
            // Delete plaintext
            prefs.edit().remove("api_key").apply();
            Log.d("SettingsManager", "API Key migrated to secure storage");
        }
    }

    /**
     * Builds one provider's config from keys named "provider_<id>_...", so for id "custom" the
     * model sits under "provider_custom_model". Missing keys take defaults: context window 128000,
     * max tokens 8192, thinking off at level "low", reasoning "off", streaming on, temperature 0.
     * API keys come from the secure store, all other fields from plain prefs.
     */
    public ProviderConfig loadProvider(String providerId) {
        String prefix = "provider_" + providerId + "_";
        List<FallbackEntry> fallbacks;
        // Fallback entries are stored as a JSON array of id, name, baseUrl and model; each entry's
        // API key sits separately under "<prefix>fallback_<id>_key" in the secure store.
        String fallbacksJson = prefs.getString(prefix + "fallback_providers", null);
        if (fallbacksJson != null) {
            try {
                JSONArray jsonArray = new JSONArray(fallbacksJson);
                Iterable indices = kotlin.ranges.RangesKt.until(0, jsonArray.length());
                fallbacks = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator it = indices.iterator();
                while (it.hasNext()) {
                    int index = ((IntIterator) it).nextInt();
                    JSONObject obj = jsonArray.getJSONObject(index);
                    String uuid = UUID.randomUUID().toString();
                    // An entry without an id gets the first 8 characters of a random UUID. That id
                    // is new on each load and is not written back here, so the key lookup below
                    // finds nothing and the entry loads with an empty key.
                    String id = obj.optString("id", kotlin.text.StringsKt.take(uuid, 8));
                    Intrinsics.checkNotNull(id);
                    String name = obj.optString("name", "");
                    String baseUrl = obj.optString("baseUrl", "");
                    String storedKey = getSecurePrefs().getString(prefix + "fallback_" + id + "_key", "");
                    String fallbackKey = storedKey == null ? "" : storedKey;
                    String fallbackModel = obj.optString("model", "");
                    FallbackEntry entry = new FallbackEntry(id, name, baseUrl, fallbackKey, fallbackModel);
                    fallbacks.add(entry);
                }
            } catch (Exception e) {
                Log.e("SettingsManager", "Failed to load fallback providers for " + providerId, e);
                fallbacks = kotlin.collections.CollectionsKt.emptyList();
            }
        } else {
            fallbacks = kotlin.collections.CollectionsKt.emptyList();
        }
        List<FallbackEntry> fallbackProviders = fallbacks;
        // The provider's own API key, read from the secure store; an absent key yields an empty
        // string.
        String string2 = getSecurePrefs().getString(prefix + "api_key", "");
        if (string2 == null) {
            string2 = "";
        }
        String apiKey = string2;
        String string3 = prefs.getString(prefix + "model", "");
        if (string3 == null) {
            string3 = "";
        }
        String model = string3;
        // Cached models come back from a string set, so after a reload their order is whatever
        // order that set yields.
        Set<String> storedModels = prefs.getStringSet(prefix + "cached_models", kotlin.collections.SetsKt.emptySet());
        List<String> cachedModels;
        if (storedModels == null || (cachedModels = kotlin.collections.CollectionsKt.toList(storedModels)) == null) {
            cachedModels = kotlin.collections.CollectionsKt.emptyList();
        }
        String string5 = prefs.getString(prefix + "custom_base_url", "");
        if (string5 == null) {
            string5 = "";
        }
        String customBaseUrl = string5;
        int contextWindow = prefs.getInt(prefix + "context_window", 128000);
        int maxTokens = prefs.getInt(prefix + "max_tokens", 8192);
        boolean thinkingEnabled = prefs.getBoolean(prefix + "thinking_enabled", false);
        String string6 = prefs.getString(prefix + "thinking_level", "low");
        if (string6 == null) {
            string6 = "low";
        }
        String thinkingLevel = string6;
        String string7 = prefs.getString(prefix + "reasoning_default", "off");
        if (string7 == null) {
            string7 = "off";
        }
        String reasoningDefault = string7;
        boolean streamingEnabled = prefs.getBoolean(prefix + "streaming_enabled", true);
        float temperature = prefs.getFloat(prefix + "temperature", 0.0f);
        ProviderConfig config = new ProviderConfig(apiKey, model, fallbackProviders, cachedModels, customBaseUrl, contextWindow, maxTokens, thinkingEnabled, thinkingLevel, reasoningDefault, streamingEnabled, temperature);
        return config;
    }

    /**
     * Assembles the full snapshot from prefs: theme, current provider, one config per builtin and
     * custom provider, the legacy migration, then the flat app flags with their defaults. It also
     * runs at the end of every syncFromJson to rebuild the snapshot from what that call wrote.
     */
    public AppSettings loadSettings() throws org.json.JSONException {
        String storedTheme = prefs.getString("theme_mode", "SYSTEM");
        String themeName = storedTheme != null ? storedTheme : "SYSTEM";
        ThemeMode themeMode;
        try {
            // An unknown or renamed stored name makes valueOf throw; the catch falls back to
            // SYSTEM instead of failing the whole load.
            themeMode = ThemeMode.valueOf(themeName);
        } catch (Exception e) {
            themeMode = ThemeMode.SYSTEM;
        }
        ProviderInfo.Companion providers = ProviderInfo.Companion;
        // With no stored id the default provider's id is used. The stored id is not checked
        // against the configs loaded below, so it may name a provider that has no entry in the
        // map.
        String storedProviderId = prefs.getString("current_provider_id", providers.getDefaultProvider().getId());
        String currentProviderId = storedProviderId == null ? providers.getDefaultProvider().getId() : storedProviderId;
        // LinkedHashMap keeps builtins first in their listed order, then custom providers in
        // stored order; syncToJson later writes providers in this same order.
        Map<String, ProviderConfig> providerConfigs = new LinkedHashMap<>();
        for (ProviderInfo provider : providers.getBuiltinProviders()) {
            ProviderConfig config = loadProvider(provider.getId());
            providerConfigs.put(provider.getId(), config);
        }
        for (ProviderInfo provider : parseCustomProviders(prefs.getString("custom_providers", null))) {
            // A custom provider whose id equals a builtin id or an earlier custom id keeps the
            // config already loaded; loading it again would read the very same prefixed keys.
            if (!providerConfigs.containsKey(provider.getId())) {
                providerConfigs.put(provider.getId(), loadProvider(provider.getId()));
            }
        }

        // Migrate settings stored before per-provider configs existed
        String oldApiKey = getSecurePrefs().getString("api_key", null);
        // These top-level keys come from the layout without per-provider prefixes; a legacy key or
        // model triggers the migration block below.
        String oldModel = prefs.getString("model", null);
        String oldBaseUrl = prefs.getString("base_url", null);
        Set<String> oldCachedModels = prefs.getStringSet("cached_models", null);
        // Runs when a legacy API key or a legacy model exists. A legacy base URL or cached model
        // set on its own does not trigger it, and those keys then stay in prefs.
        if (oldApiKey != null || oldModel != null) {
            ProviderInfo.Companion knownProviders = ProviderInfo.Companion;
            String migratedProviderId;
            // The old base URL picks the target: an exact match with the default, secondary or
            // tertiary provider's base URL selects that provider, and anything else, null
            // included, selects "custom". A URL that differs only by a trailing slash therefore
            // goes to "custom".
            if (Intrinsics.areEqual(oldBaseUrl, knownProviders.getDefaultProvider().getBaseUrl())) {
                migratedProviderId = knownProviders.getDefaultProvider().getId();
            } else if (Intrinsics.areEqual(oldBaseUrl, knownProviders.getSecondaryProvider().getBaseUrl())) {
                migratedProviderId = knownProviders.getSecondaryProvider().getId();
            } else if (Intrinsics.areEqual(oldBaseUrl, knownProviders.getTertiaryProvider().getBaseUrl())) {
                migratedProviderId = knownProviders.getTertiaryProvider().getId();
            } else {
                migratedProviderId = "custom";
            }
            String apiKey = oldApiKey == null ? "" : oldApiKey;
            String model = oldModel == null ? "" : oldModel;
            List<String> cachedModels;
            if (oldCachedModels == null || (cachedModels = kotlin.collections.CollectionsKt.toList(oldCachedModels)) == null) {
                cachedModels = kotlin.collections.CollectionsKt.emptyList();
            }
            // Only the "custom" target keeps the old base URL; a builtin target gets an empty
            // custom base URL.
            String customBaseUrl = Intrinsics.areEqual(migratedProviderId, "custom") && oldBaseUrl != null ? oldBaseUrl : "";
            ProviderConfig migrated = new ProviderConfig(apiKey, model, null, cachedModels, customBaseUrl, 0, 0, false, null, null, false, 0.0f, 4068, null);
            // Overwrites whatever config this provider loaded above, and saveProvider writes the
            // migrated values straight to that provider's prefixed keys.
            providerConfigs.put(migratedProviderId, migrated);
            saveProvider(migratedProviderId, migrated);
            // The legacy keys are removed only after saving, so a later loadSettings finds none of
            // them and the migration runs once; current_provider_id switches to the migrated
            // provider in the same edit.
            getSecurePrefs().edit().remove("api_key").apply();
            prefs.edit().remove("model").remove("base_url").remove("cached_models")
                    .putString("current_provider_id", migratedProviderId).apply();
            currentProviderId = migratedProviderId;
            Log.d("SettingsManager", "Migrated old settings to provider: " + migratedProviderId);
        }

        // Fresh-install defaults: onboarding and disclaimer unseen, crash reporting on, su off,
        // heartbeat on with a 30 minute interval, 300 character ack limit, 45 second timeout,
        // active hours 8 to 22, 30 s minimum spacing and a flood limit of 5 within 60 s.
        boolean hasSeenOnboarding = prefs.getBoolean("has_seen_onboarding", false);
        boolean hasAcceptedDisclaimer = prefs.getBoolean("has_accepted_disclaimer", false);
        boolean cloudCrashReportEnabled = prefs.getBoolean("cloud_crash_report_enabled", true);
        boolean suCommandEnabled = prefs.getBoolean("su_command_enabled", false);
        boolean heartbeatEnabled = prefs.getBoolean("heartbeat_enabled", true);
        boolean heartbeatIsolated = prefs.getBoolean("heartbeat_isolated_session", true);
        int heartbeatInterval = prefs.getInt("heartbeat_interval_minutes", 30);
        int heartbeatJitter = prefs.getInt("heartbeat_jitter_percent", 0);
        int heartbeatAckMaxChars = prefs.getInt("heartbeat_ack_max_chars", 300);
        int heartbeatTimeout = prefs.getInt("heartbeat_timeout_seconds", 45);
        boolean heartbeatSuppressToolErrors = prefs.getBoolean("heartbeat_suppress_tool_errors", true);
        int activeHoursStart = prefs.getInt("heartbeat_active_hours_start", 8);
        int activeHoursEnd = prefs.getInt("heartbeat_active_hours_end", 22);
        long minSpacingMs = prefs.getLong("heartbeat_min_spacing_ms", 30000L);
        long floodWindowMs = prefs.getLong("heartbeat_flood_window_ms", 60000L);
        int floodThreshold = prefs.getInt("heartbeat_flood_threshold", 5);
        boolean skipWhenBusy = prefs.getBoolean("heartbeat_skip_when_busy", true);
        boolean vdisplayOverlayEnabled = prefs.getBoolean("vdisplay_overlay_enabled", true);
        // Parsed again from the same stored string; this list keeps duplicates and stored order,
        // while the config map above holds a single entry per id.
        List<ProviderInfo> customProviders = parseCustomProviders(prefs.getString("custom_providers", null));
        String storedBackgroundMode = prefs.getString("background_mode", "default");
        String backgroundMode = storedBackgroundMode == null ? "default" : storedBackgroundMode;
        int backgroundColor = prefs.getInt("background_color", -657414);
        // Null when no image has been chosen; setBackgroundImagePath(null) removes the key so this
        // null default comes back.
        String backgroundImagePath = prefs.getString("background_image_path", null);
        float backgroundImageAlpha = prefs.getFloat("background_image_alpha", 0.7f);
        float backgroundImageBlur = prefs.getFloat("background_image_blur", 0.0f);
        boolean builtinBrowserEnabled = prefs.getBoolean("builtin_browser_enabled", false);
        boolean desktopModeEnabled = prefs.getBoolean("desktop_mode_enabled", true);
        float surfaceAlpha = prefs.getFloat("surface_alpha", 1.0f);
        float userBubbleAlpha = prefs.getFloat("user_bubble_alpha", 1.0f);
        float assistantBubbleAlpha = prefs.getFloat("assistant_bubble_alpha", 1.0f);
        float logAlpha = prefs.getFloat("log_alpha", 1.0f);
        return new AppSettings(currentProviderId, providerConfigs, themeMode, hasSeenOnboarding, hasAcceptedDisclaimer,
                cloudCrashReportEnabled, suCommandEnabled, heartbeatEnabled, null, heartbeatIsolated, heartbeatInterval,
                heartbeatJitter, heartbeatAckMaxChars, heartbeatTimeout, heartbeatSuppressToolErrors, activeHoursStart,
                activeHoursEnd, minSpacingMs, floodWindowMs, floodThreshold, skipWhenBusy, vdisplayOverlayEnabled,
                customProviders, backgroundMode, backgroundColor, backgroundImagePath, backgroundImageAlpha,
                backgroundImageBlur, surfaceAlpha, userBubbleAlpha, assistantBubbleAlpha, logAlpha,
                builtinBrowserEnabled, desktopModeEnabled, 256, 0, null);
    }

    /**
     * Writes one provider's config: each fallback key and the provider key go to the secure store,
     * every other field and the fallback JSON go to plain prefs. All writes use apply, so the
     * in-memory prefs change at once and the disk write follows in the background. Keys of entries
     * no longer in the list are not removed here.
     */
    public void saveProvider(String providerId, ProviderConfig config) throws org.json.JSONException {
        String prefix = "provider_" + providerId + "_";
        // The array holds no apiKey field; loadProvider reads fallback keys only from the secure
        // store.
        JSONArray jsonArray = new JSONArray();
        for (FallbackEntry fb : config.getFallbackProviders()) {
            JSONObject obj = new JSONObject();
            obj.put("id", fb.getId());
            obj.put("name", fb.getName());
            obj.put("baseUrl", fb.getBaseUrl());
            obj.put("model", fb.getModel());
            jsonArray.put(obj);
            getSecurePrefs()
                    .edit()
                    .putString(prefix + "fallback_" + fb.getId() + "_key", fb.getApiKey())
                    .apply();
        }
        getSecurePrefs()
                .edit()
                .putString(prefix + "api_key", config.getApiKey())
                .apply();
        // One editor batches the plain fields, so they become visible together when apply runs.
        prefs.edit()
            .putString(prefix + "model", config.getModel())
            .putString(prefix + "fallback_providers", jsonArray.toString())
            .putStringSet(prefix + "cached_models", kotlin.collections.CollectionsKt.toSet(config.getCachedModels()))
            .putString(prefix + "custom_base_url", config.getCustomBaseUrl())
            .putInt(prefix + "context_window", config.getContextWindow())
            .putInt(prefix + "max_tokens", config.getMaxTokens())
            .putBoolean(prefix + "thinking_enabled", config.getThinkingEnabled())
            .putString(prefix + "thinking_level", config.getThinkingLevel())
            .putString(prefix + "reasoning_default", config.getReasoningDefault())
            .putBoolean(prefix + "streaming_enabled", config.getStreamingEnabled())
            .putFloat(prefix + "temperature", config.getTemperature())
            .apply();
    }

    /**
     * Transform used by setApiKey: returns a copy of the config carrying the new API key.
     */
    public static ProviderConfig withApiKey(String apiKey, ProviderConfig it) {
        return ProviderConfig.copy$default(it, apiKey, null, null, null, null, 0, 0, false, null, null, false, 0.0f, 4094, null);
    }

    /**
     * Single path for per-provider edits: reads the current id and config, applies transform,
     * saves the result under that id, puts it into a copied config map, publishes the new
     * snapshot, mirrors to JSON and finally bumps the update event. Saving comes before
     * publishing, so prefs already hold the new values when collectors react.
     */
    public void updateProvider(kotlin.jvm.functions.Function1<? super ProviderConfig, ProviderConfig> transform) throws org.json.JSONException {
        String providerId = _settings.getValue().getCurrentProviderId();
        ProviderConfig currentConfig = _settings.getValue().getCurrentProviderConfig();
        ProviderConfig newConfig = transform.invoke(currentConfig);
        saveProvider(providerId, newConfig);
        // A copy of the map is edited, so the map inside the previous snapshot is not changed
        // under code still holding it.
        Map<String, ProviderConfig> configs = kotlin.collections.MapsKt.toMutableMap(_settings.getValue().getProviderConfigs());
        configs.put(providerId, newConfig);
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, configs, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -3, 3, null);
        _settings.setValue(updated);
        syncToJson();
        // Set last, after syncToJson, so listeners reacting to the event find the JSON config
        // already updated.
        _configUpdateEvent.setValue(System.currentTimeMillis());
    }

    /**
     * The key reaches the secure store through saveProvider and is never written to the JSON
     * config by syncToJson.
     */
    public void setApiKey(String apiKey) throws org.json.JSONException {
        updateProvider(it -> withApiKey(apiKey, it));
    }

    public void setTemperature(float temp) throws org.json.JSONException {
        // Clamped to 0..2, so 2.5 is stored as 2.0 and -1 as 0.0; temperature is kept in prefs
        // only, as syncToJson does not write it.
        float coerceIn = kotlin.ranges.RangesKt.coerceIn(temp, 0.0f, 2.0f);
        updateProvider(it -> withTemperature(coerceIn, it));
    }

    /**
     * Transform used by setThinkingEnabled: returns a copy of the config carrying the new flag.
     */
    public static ProviderConfig withThinkingEnabled(boolean enabled, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, null, null, 0, 0, enabled, null, null, false, 0.0f, 3967, null);
    }

    public void setThinkingEnabled(boolean enabled) throws org.json.JSONException {
        updateProvider(it -> withThinkingEnabled(enabled, it));
    }

    /**
     * Transform used by setTemperature: returns a copy of the config carrying the clamped
     * temperature.
     */
    public static ProviderConfig withTemperature(float temperature, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, null, null, 0, 0, false, null, null, false, temperature, 2047, null);
    }

    public static ProviderConfig withThinkingLevel(String normalized, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, null, null, 0, 0, false, normalized, null, false, 0.0f, 3839, null);
    }

    public void setThinkingLevel(String level) throws org.json.JSONException {
        String normalized;
        // Any value other than "low", "medium" or "high" is stored as "low", so "max" or "High"
        // both become "low"; a null level throws NullPointerException from the switch before
        // anything is saved.
        switch (level) {
            case "low":
            case "medium":
            case "high": {
                normalized = level;
                break;
            }
            default: {
                normalized = "low";
            }
        }
        // Copied into a local that is never reassigned, so the lambda below is allowed to capture
        // it.
        String normalized2 = normalized;
        updateProvider(it -> withThinkingLevel(normalized2, it));
    }

    public static ProviderConfig withReasoningDefault(String normalized, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, null, null, 0, 0, false, null, normalized, false, 0.0f, 3583, null);
    }

    public void setReasoningDefault(String value) throws org.json.JSONException {
        String normalized;
        // Accepts "off", "on" and "stream"; anything else, including a different letter case, is
        // stored as "off", and a null value throws from the switch.
        switch (value) {
            case "off":
            case "on":
            case "stream": {
                normalized = value;
                break;
            }
            default: {
                normalized = "off";
            }
        }
        String normalized2 = normalized;
        updateProvider(it -> withReasoningDefault(normalized2, it));
    }

    public static ProviderConfig withStreamingEnabled(boolean enabled, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, null, null, null, 0, 0, false, null, null, enabled, 0.0f, 3071, null);
    }

    /**
     * Applies to the current provider only, like every edit that goes through updateProvider.
     */
    public void setStreamingEnabledFor(boolean enabled) throws org.json.JSONException {
        updateProvider(it -> withStreamingEnabled(enabled, it));
    }

    /**
     * Persists the id and switches the snapshot without checking the id against known providers;
     * the config used afterwards is whatever the snapshot map holds for that id. The update event
     * is not bumped.
     */
    public void setCurrentProvider(ProviderInfo provider) {
        prefs.edit().putString("current_provider_id", provider.getId()).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), provider.getId(), null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -2, 3, null);
        _settings.setValue(updated);
        // syncToJson rewrites models.currentProvider and agents.defaults.model for the newly
        // selected provider.
        syncToJson();
    }

    public void setThemeMode(ThemeMode mode) {
        // Stored under its enum name in prefs, while syncToJson writes the lower-case name to
        // ui.theme.mode, so SYSTEM becomes "system".
        prefs.edit().putString("theme_mode", mode.name()).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, mode, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -5, 3, null);
        _settings.setValue(updated);
        syncToJson();
    }

    /**
     * Only prefs and the snapshot change; the flag is not mirrored to the JSON config and nothing
     * in this class sets it back to false.
     */
    public void completeOnboarding() {
        prefs.edit().putBoolean("has_seen_onboarding", true).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, true, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -9, 3, null);
        _settings.setValue(updated);
    }

    /**
     * Same pattern as completeOnboarding: prefs and snapshot only, not mirrored to JSON, and never
     * cleared here.
     */
    public void acceptDisclaimer() {
        prefs.edit().putBoolean("has_accepted_disclaimer", true).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, true, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -17, 3, null);
        _settings.setValue(updated);
    }

    /**
     * Mirrored to system.suCommand by syncToJson, and syncFromJson reads it back from there.
     */
    public void setSuCommandEnabled(boolean enabled) {
        prefs.edit().putBoolean("su_command_enabled", enabled).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, enabled, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -65, 3, null);
        _settings.setValue(updated);
        syncToJson();
    }

    /**
     * syncToJson does not write this flag, so after the sync call it remains in prefs and the
     * snapshot only.
     */
    public void setBuiltinBrowserEnabled(boolean enabled) {
        prefs.edit().putBoolean("builtin_browser_enabled", enabled).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, enabled, false, -1, 2, null);
        _settings.setValue(updated);
        syncToJson();
        Log.i("SettingsManager", "Builtin browser enabled updated: " + enabled);
    }

    /**
     * Like the builtin browser flag, this value is not among the paths syncToJson writes.
     */
    public void setDesktopModeEnabled(boolean enabled) {
        prefs.edit().putBoolean("desktop_mode_enabled", enabled).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, enabled, -1, 1, null);
        _settings.setValue(updated);
        syncToJson();
        Log.i("SettingsManager", "Desktop mode enabled updated: " + enabled);
    }

    /**
     * Each heartbeat setter follows one pattern: write its key, copy the snapshot with the new
     * value, then mirror the whole heartbeat block with syncToJson.
     */
    public void setHeartbeatEnabled(boolean enabled) {
        prefs.edit().putBoolean("heartbeat_enabled", enabled).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, enabled, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -129, 3, null);
        _settings.setValue(updated);
        Log.i("SettingsManager", "Heartbeat enabled updated: " + enabled);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatIsolatedSession(boolean isolated) {
        prefs.edit().putBoolean("heartbeat_isolated_session", isolated).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, isolated, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -513, 3, null);
        _settings.setValue(updated);
        Log.i("SettingsManager", "Heartbeat isolatedSession updated: " + isolated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatIntervalMinutes(int minutes) {
        // Clamped to 1..720 minutes, so 0 becomes 1 and 1000 becomes 720.
        int clamped = kotlin.ranges.RangesKt.coerceIn(minutes, 1, 720);
        prefs.edit().putInt("heartbeat_interval_minutes", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, clamped, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -1025, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatJitterPercent(int percent) {
        // Clamped to 0..100 percent, so -5 becomes 0 and 150 becomes 100.
        int clamped = kotlin.ranges.RangesKt.coerceIn(percent, 0, 100);
        prefs.edit().putInt("heartbeat_jitter_percent", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, clamped, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -2049, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatAckMaxChars(int chars) {
        // Clamped to 50..2000 characters, so 10 becomes 50.
        int clamped = kotlin.ranges.RangesKt.coerceIn(chars, 50, 2000);
        prefs.edit().putInt("heartbeat_ack_max_chars", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, clamped, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -4097, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatTimeoutSeconds(int seconds) {
        // Clamped to 5..600 seconds, so 1 becomes 5 and 3600 becomes 600.
        int clamped = kotlin.ranges.RangesKt.coerceIn(seconds, 5, 600);
        prefs.edit().putInt("heartbeat_timeout_seconds", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, clamped, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -8193, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatSuppressToolErrors(boolean suppress) {
        prefs.edit().putBoolean("heartbeat_suppress_tool_errors", suppress).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, suppress, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -16385, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatActiveHoursStart(int hour) {
        // Hour of day clamped to 0..23; start and end are clamped independently, so a start later
        // than the end is accepted as given.
        int clamped = kotlin.ranges.RangesKt.coerceIn(hour, 0, 23);
        prefs.edit().putInt("heartbeat_active_hours_start", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, clamped, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -32769, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatActiveHoursEnd(int hour) {
        // Same 0..23 clamp as the start hour, with no check against it.
        int clamped = kotlin.ranges.RangesKt.coerceIn(hour, 0, 23);
        prefs.edit().putInt("heartbeat_active_hours_end", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, clamped, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -65537, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatMinSpacingMs(long ms) {
        // Clamped to 5000..600000 ms, five seconds to ten minutes, so 1000 becomes 5000.
        long clamped = kotlin.ranges.RangesKt.coerceIn(ms, 5000L, 600000L);
        prefs.edit().putLong("heartbeat_min_spacing_ms", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, clamped, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -131073, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatFloodWindowMs(long ms) {
        // Clamped to 10000..600000 ms; nothing ties it to the minimum spacing value.
        long clamped = kotlin.ranges.RangesKt.coerceIn(ms, 10000L, 600000L);
        prefs.edit().putLong("heartbeat_flood_window_ms", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, clamped, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -262145, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    public void setHeartbeatFloodThreshold(int threshold) {
        // Clamped to 1..50, so 0 becomes 1 and 80 becomes 50.
        int clamped = kotlin.ranges.RangesKt.coerceIn(threshold, 1, 50);
        prefs.edit().putInt("heartbeat_flood_threshold", clamped).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, clamped, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -524289, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    /**
     * Mirrored to agents.defaults.heartbeat.skipWhenBusy by syncToJson.
     */
    public void setHeartbeatSkipWhenBusy(boolean skip) {
        prefs.edit().putBoolean("heartbeat_skip_when_busy", skip).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, skip, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -1048577, 3, null);
        _settings.setValue(updated);

        // Sync to JSON config
        syncToJson();
    }

    // ==================== VDisplay Overlay Methods ====================

    public void setVdisplayOverlayEnabled(boolean enabled) {
        // Save directly to prefs
        prefs.edit().putBoolean("vdisplay_overlay_enabled", enabled).apply();
        // The overlay flag makes a full round trip: syncToJson writes ui.vdisplayOverlay.enabled
        // and syncFromJson reads it back into prefs.
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, enabled, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -2097153, 3, null);
        _settings.setValue(updated);
        syncToJson();
        Log.i("SettingsManager", "VDisplay overlay enabled updated: " + enabled);
    }

    /**
     * Creates a config for the id unless one exists, appends the provider to the custom list,
     * stores that list as JSON under "custom_providers", saves the config under the provider
     * prefix and mirrors to JSON. A second call with the same id appends a second list entry but
     * keeps the existing config.
     */
    public void addCustomProvider(ProviderInfo provider) throws org.json.JSONException {
        Map<String, ProviderConfig> configs = kotlin.collections.MapsKt.toMutableMap(_settings.getValue().getProviderConfigs());
        if (!configs.containsKey(provider.getId())) {
            // This config is saved below, so afterwards loadProvider reads these stored values
            // instead of falling back to its own defaults.
            configs.put(provider.getId(), new ProviderConfig(null, null, null, null, null, 0, 0, false, null, null, false, 0.0f, 4095, null));
        }
        List<ProviderInfo> updated = kotlin.collections.CollectionsKt.plus(_settings.getValue().getCustomProviders(), provider);
        AppSettings newSettings = AppSettings.copy$default(_settings.getValue(), null, configs, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, updated, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -4194307, 3, null);
        _settings.setValue(newSettings);
        String newJson = serializeProviders(newSettings.getCustomProviders());
        prefs.edit().putString("custom_providers", newJson).apply();
        String id = provider.getId();
        ProviderConfig providerConfig = configs.get(provider.getId());
        Intrinsics.checkNotNull(providerConfig);
        // The checkNotNull holds because the id was put into configs above whenever it was
        // missing.
        saveProvider(id, providerConfig);
        syncToJson();
        Log.i("SettingsManager", "Custom provider added: " + provider.getId() + ", total=" + newSettings.getCustomProviders().size());
    }

    /**
     * Drops every list entry with this id and rewrites "custom_providers". The config stays in the
     * snapshot map and its prefixed keys stay in prefs; the next loadSettings no longer loads it
     * unless a builtin shares the id. currentProviderId is left as it is even when it named this
     * provider.
     */
    public void removeCustomProvider(String id) throws org.json.JSONException {
        List<ProviderInfo> updated = new ArrayList<>();
        for (ProviderInfo provider : _settings.getValue().getCustomProviders()) {
            if (!Intrinsics.areEqual(provider.getId(), id)) {
                updated.add(provider);
            }
        }
        AppSettings newSettings = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, updated, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -4194305, 3, null);
        _settings.setValue(newSettings);
        String newJson = serializeProviders(updated);
        prefs.edit().putString("custom_providers", newJson).apply();
        syncToJson();
        Log.i("SettingsManager", "Custom provider removed: " + id + ", remaining=" + updated.size());
    }

    /**
     * Writes the same field names parseCustomProviders reads back; the two booleans and nameResId
     * are stored as JSON booleans and a JSON number.
     */
    public String serializeProviders(List<ProviderInfo> providers) throws org.json.JSONException {
        JSONArray jsonArray = new JSONArray();
        for (ProviderInfo provider : providers) {
            JSONObject obj = new JSONObject();
            obj.put("id", provider.getId());
            obj.put("name", provider.getName());
            obj.put("baseUrl", provider.getBaseUrl());
            obj.put("defaultModel", provider.getDefaultModel());
            obj.put("isGUIAgent", provider.isGUIAgent());
            obj.put("isFallback", provider.isFallback());
            obj.put("nameResId", provider.getNameResId());
            jsonArray.put(obj);
        }
        String string = jsonArray.toString();
        return string;
    }

    /**
     * Pushes the snapshot into ConfigManager.INSTANCE under dotted paths: heartbeat fields, theme,
     * overlay, su, crash reporting, current provider and model, then each provider's fields. An
     * exception stops the pass where it happens, so the set calls before it stay in effect; it is
     * only logged, never rethrown.
     */
    public void syncToJson() {
        try {
            // Raised before the first set call and cleared in finally, so isSyncingToJson reports
            // true for the whole pass, whether it ends normally or by an exception.
            isSyncingToJson = true;
            ConfigManager configManager = ConfigManager.INSTANCE;
            AppSettings currentSettings = _settings.getValue();

            // Sync heartbeat settings
            configManager.set("agents.defaults.heartbeat.enabled", currentSettings.isHeartbeatEnabled());
            configManager.set("agents.defaults.heartbeat.intervalMinutes", currentSettings.getHeartbeatIntervalMinutes());
            configManager.set("agents.defaults.heartbeat.isolatedSession", currentSettings.isHeartbeatIsolatedSession());
            configManager.set("agents.defaults.heartbeat.jitterPercent", currentSettings.getHeartbeatJitterPercent());
            configManager.set("agents.defaults.heartbeat.ackMaxChars", currentSettings.getHeartbeatAckMaxChars());
            configManager.set("agents.defaults.heartbeat.timeoutSeconds", currentSettings.getHeartbeatTimeoutSeconds());
            configManager.set("agents.defaults.heartbeat.suppressToolErrors", currentSettings.isHeartbeatSuppressToolErrors());
            configManager.set("agents.defaults.heartbeat.activeHoursStart", currentSettings.getHeartbeatActiveHoursStart());
            configManager.set("agents.defaults.heartbeat.activeHoursEnd", currentSettings.getHeartbeatActiveHoursEnd());
            configManager.set("agents.defaults.heartbeat.minSpacingMs", currentSettings.getHeartbeatMinSpacingMs());
            configManager.set("agents.defaults.heartbeat.floodWindowMs", currentSettings.getHeartbeatFloodWindowMs());
            configManager.set("agents.defaults.heartbeat.floodThreshold", currentSettings.getHeartbeatFloodThreshold());
            configManager.set("agents.defaults.heartbeat.skipWhenBusy", currentSettings.isHeartbeatSkipWhenBusy());

            // Sync UI settings
            String themeValue = currentSettings.getThemeMode().name().toLowerCase(Locale.ROOT);
            // syncFromJson upper-cases this value before valueOf, so the round trip restores the
            // same constant.
            configManager.set("ui.theme.mode", themeValue);

            configManager.set("ui.vdisplayOverlay.enabled", currentSettings.isVdisplayOverlayEnabled());

            // Sync system settings
            configManager.set("system.suCommand", currentSettings.isSuCommandEnabled());
            configManager.set("system.crashReport.enabled", currentSettings.isCloudCrashReportEnabled());

            // Sync model settings
            configManager.set("models.currentProvider", currentSettings.getCurrentProviderId());
            // Written as "<provider id>/<effective model>", for example "custom/m1"; syncFromJson
            // splits it at "/" to recover the model when the provider's own model is empty.
            configManager.set("agents.defaults.model", currentSettings.getCurrentProviderId() + "/" + currentSettings.getEffectiveModel());

            // Sync provider configs
            for (Map.Entry<String, ProviderConfig> entry : ((Map<String, ProviderConfig>) currentSettings.getProviderConfigs()).entrySet()) {
                String providerId = entry.getKey();
                ProviderConfig providerConfig = entry.getValue();

                // The provider's API key stays in secure prefs only, so a copy an older config holds
                // is removed. The fallback keys below are written into the JSON config as plain
                // values, because syncFromJson reads them back.
                configManager.remove("models.providers." + providerId + ".apiKey");
                configManager.set("models.providers." + providerId + ".model", providerConfig.getModel());
                configManager.set("models.providers." + providerId + ".contextWindow", providerConfig.getContextWindow());
                configManager.set("models.providers." + providerId + ".maxTokens", providerConfig.getMaxTokens());
                configManager.set("models.providers." + providerId + ".customBaseUrl", providerConfig.getCustomBaseUrl());

                // An empty list writes nothing, so a cachedModels array already in the config
                // stays there and syncFromJson reads it back.
                if (!providerConfig.getCachedModels().isEmpty()) {
                    JSONArray modelsArray = new JSONArray();
                    for (String model : providerConfig.getCachedModels()) {
                        modelsArray.put(model);
                    }
                    configManager.set("models.providers." + providerId + ".cachedModels", modelsArray);
                }

                configManager.set("models.providers." + providerId + ".thinkingEnabled", providerConfig.getThinkingEnabled());
                configManager.set("models.providers." + providerId + ".thinkingLevel", providerConfig.getThinkingLevel());
                configManager.set("models.providers." + providerId + ".reasoningDefault", providerConfig.getReasoningDefault());
                configManager.set("models.providers." + providerId + ".streamingEnabled", providerConfig.getStreamingEnabled());

                // Rebuilt from scratch for each provider, so an entry removed from the list also
                // disappears from the config array.
                JSONArray fbArray = new JSONArray();
                for (FallbackEntry fb : providerConfig.getFallbackProviders()) {
                    JSONObject fbObj = new JSONObject();
                    fbObj.put("id", fb.getId());
                    fbObj.put("name", fb.getName());
                    fbObj.put("baseUrl", fb.getBaseUrl());
                    fbObj.put("apiKey", fb.getApiKey());
                    fbObj.put("model", fb.getModel());
                    fbArray.put(fbObj);
                }
                configManager.set("models.providers." + providerId + ".fallbackProviders", fbArray);
            }

            Log.i("SettingsManager", "Settings synced to JSON: provider=" + currentSettings.getCurrentProviderId() + ", model=" + currentSettings.getEffectiveModel() + ", contextWindow=" + currentSettings.getCurrentProviderContextWindow());
        } catch (Exception e) {
            Log.e("SettingsManager", "Failed to sync to JSON", e);
        } finally {
            isSyncingToJson = false;
        }
    }

    /**
     * Imports the JSON config into prefs and rebuilds the snapshot. It reads flags and the current
     * provider's fields with the in-memory snapshot as defaults, writes the flat keys in one prefs
     * edit, saves the current provider and then every other one, and reloads with loadSettings.
     * Any exception is logged; one before the prefs edit leaves storage unchanged, a later one
     * keeps the writes done so far.
     */
    public void syncFromJson() {
        try {
            ConfigManager configManager = ConfigManager.INSTANCE;

            Object defaultValue = _settings.getValue().isHeartbeatEnabled();
            Object raw2 = configManager.getOrDefault("agents.defaults.heartbeat.enabled", defaultValue);
            // Booleans accept a JSON boolean or a string, where "true" in any letter case is true
            // and any other string false; other types such as a number keep the current value. The
            // same rule repeats for every flag below.
            boolean heartbeatEnabled = raw2 instanceof Boolean ? ((Boolean) raw2).booleanValue() : raw2 instanceof String ? Boolean.parseBoolean((String) raw2) : _settings.getValue().isHeartbeatEnabled();

            // Cast to Number with no string handling, so a string value throws ClassCastException
            // and ends the pass; a fraction such as 30.5 is truncated to 30.
            int heartbeatInterval = ((Number) configManager.getOrDefault("agents.defaults.heartbeat.intervalMinutes", Integer.valueOf(_settings.getValue().getHeartbeatIntervalMinutes()))).intValue();

            Object defaultValue2 = _settings.getValue().isHeartbeatIsolatedSession();
            Object raw3 = configManager.getOrDefault("agents.defaults.heartbeat.isolatedSession", defaultValue2);
            boolean heartbeatIsolated = raw3 instanceof Boolean ? ((Boolean) raw3).booleanValue() : raw3 instanceof String ? Boolean.parseBoolean((String) raw3) : _settings.getValue().isHeartbeatIsolatedSession();

            String defaultTheme = _settings.getValue().getThemeMode().name().toLowerCase(Locale.ROOT);
            // A non-string value throws here; a string naming no constant, such as "dim", keeps
            // the current theme through the catch below.
            String themeModeStr = (String) configManager.getOrDefault("ui.theme.mode", defaultTheme);
            ThemeMode themeMode;
            try {
                Locale locale = Locale.ROOT;
                String upperCase = themeModeStr.toUpperCase(locale);
                themeMode = ThemeMode.valueOf(upperCase);
            } catch (Exception e) {
                themeMode = _settings.getValue().getThemeMode(); // Fallback
            }

            Object defaultValue3 = _settings.getValue().isVdisplayOverlayEnabled();
            Object raw4 = configManager.getOrDefault("ui.vdisplayOverlay.enabled", defaultValue3);
            boolean vdisplayOverlayEnabled = raw4 instanceof Boolean ? ((Boolean) raw4).booleanValue() : raw4 instanceof String ? Boolean.parseBoolean((String) raw4) : _settings.getValue().isVdisplayOverlayEnabled();

            Object defaultValue4 = _settings.getValue().isBuiltinBrowserEnabled();
            Object raw5 = configManager.getOrDefault("ui.browser.builtinEnabled", defaultValue4);
            boolean builtinBrowserEnabled = raw5 instanceof Boolean ? ((Boolean) raw5).booleanValue() : raw5 instanceof String ? Boolean.parseBoolean((String) raw5) : _settings.getValue().isBuiltinBrowserEnabled();

            Object defaultValue5 = _settings.getValue().isDesktopModeEnabled();
            Object raw6 = configManager.getOrDefault("ui.browser.desktopModeEnabled", defaultValue5);
            boolean desktopModeEnabled = raw6 instanceof Boolean ? ((Boolean) raw6).booleanValue() : raw6 instanceof String ? Boolean.parseBoolean((String) raw6) : _settings.getValue().isDesktopModeEnabled();

            Object defaultValue6 = _settings.getValue().isSuCommandEnabled();
            Object raw7 = configManager.getOrDefault("system.suCommand", defaultValue6);
            boolean suCommandEnabled = raw7 instanceof Boolean ? ((Boolean) raw7).booleanValue() : raw7 instanceof String ? Boolean.parseBoolean((String) raw7) : _settings.getValue().isSuCommandEnabled();

            Object defaultValue7 = _settings.getValue().isCloudCrashReportEnabled();
            Object raw8 = configManager.getOrDefault("system.crashReport.enabled", defaultValue7);
            boolean cloudCrashReportEnabled = raw8 instanceof Boolean ? ((Boolean) raw8).booleanValue() : raw8 instanceof String ? Boolean.parseBoolean((String) raw8) : _settings.getValue().isCloudCrashReportEnabled();

            // The provider named in the config becomes current even when the snapshot has no
            // config for it; the lookup further down then starts from a blank config.
            String currentProviderId = (String) configManager.getOrDefault("models.currentProvider", _settings.getValue().getCurrentProviderId());
            // Defaults to the effective model only when the key is missing; an empty string stored
            // in the config is kept as empty.
            String model = (String) configManager.getOrDefault("models.providers." + currentProviderId + ".model", _settings.getValue().getEffectiveModel());

            Object defaultValue8 = Integer.valueOf(_settings.getValue().getCurrentProviderContextWindow());
            Object contextWindowRaw = configManager.getOrDefault("models.providers." + currentProviderId + ".contextWindow", defaultValue8);
            int contextWindow;
            // Numbers are truncated with intValue, strings are parsed as integers, and anything
            // else, or an unparsable string such as "128k", keeps the current window. No range
            // clamp is applied, unlike setContextWindow.
            if (contextWindowRaw instanceof Number) {
                contextWindow = ((Number) contextWindowRaw).intValue();
            } else if (contextWindowRaw instanceof String) {
                Integer parsed = kotlin.text.StringsKt.toIntOrNull((String) contextWindowRaw);
                contextWindow = parsed != null ? parsed.intValue() : _settings.getValue().getCurrentProviderContextWindow();
            } else {
                contextWindow = _settings.getValue().getCurrentProviderContextWindow();
            }
            String contextWindowType = contextWindowRaw != null ? contextWindowRaw.getClass().getSimpleName() : null;
            Log.w("SettingsManager", "syncFromJson: contextWindowRaw=" + contextWindowRaw + " (type=" + contextWindowType + "), providerContextWindow=" + contextWindow);

            Object defaultValue9 = Integer.valueOf(_settings.getValue().getCurrentProviderMaxTokens());
            Object maxTokensRaw = configManager.getOrDefault("models.providers." + currentProviderId + ".maxTokens", defaultValue9);
            int maxTokens;
            // Same handling as the context window: numbers truncated, integer strings parsed,
            // anything else keeps the current value, and no clamp.
            if (maxTokensRaw instanceof Number) {
                maxTokens = ((Number) maxTokensRaw).intValue();
            } else if (maxTokensRaw instanceof String) {
                Integer parsed = kotlin.text.StringsKt.toIntOrNull((String) maxTokensRaw);
                maxTokens = parsed != null ? parsed.intValue() : _settings.getValue().getCurrentProviderMaxTokens();
            } else {
                maxTokens = _settings.getValue().getCurrentProviderMaxTokens();
            }

            // A missing key yields "", which holds no "/" and so leaves providerModel equal to
            // model.
            String currentModelValue = (String) configManager.getOrDefault("agents.defaults.model", "");
            List<String> parts;
            String providerModel;
            // Only the first segment is compared: "custom/m1" with current provider "custom" gives
            // "m1", while a value whose first segment names another provider is ignored.
            if (kotlin.text.StringsKt.contains(currentModelValue, "/", false)
                    && Intrinsics.areEqual((parts = kotlin.text.StringsKt.split(currentModelValue, new String[]{"/"}, false, 0)).get(0), currentProviderId)) {
                providerModel = parts.get(1);
            } else {
                providerModel = model;
            }
            // The per-provider model wins whenever it is non-empty; agents.defaults.model only
            // fills in an empty one.
            String finalModel = model.length() == 0 ? providerModel : model;

            ProviderConfig currentProvider = _settings.getValue().getProviderConfigs().get(currentProviderId);
            // A provider with no loaded config, such as a custom id that exists only in the JSON,
            // starts from a new default config.
            if (currentProvider == null) {
                currentProvider = new ProviderConfig(null, null, null, null, null, 0, 0, false, null, null, false, 0.0f, 4095, null);
            }

            Object defaultValue10 = currentProvider.getThinkingEnabled();
            Object raw9 = configManager.getOrDefault("models.providers." + currentProviderId + ".thinkingEnabled", defaultValue10);
            boolean thinkingEnabled = raw9 instanceof Boolean ? ((Boolean) raw9).booleanValue() : raw9 instanceof String ? Boolean.parseBoolean((String) raw9) : currentProvider.getThinkingEnabled();
            String providerId = currentProviderId;

            // Cast without checking the value; unlike setThinkingLevel, an unknown level string is
            // saved exactly as read.
            String thinkingLevel = (String) configManager.getOrDefault("models.providers." + currentProviderId + ".thinkingLevel", currentProvider.getThinkingLevel());
            String reasoningDefault = (String) configManager.getOrDefault("models.providers." + currentProviderId + ".reasoningDefault", currentProvider.getReasoningDefault());

            Object defaultValue11 = currentProvider.getStreamingEnabled();
            Object raw10 = configManager.getOrDefault("models.providers." + providerId + ".streamingEnabled", defaultValue11);
            boolean streamingEnabled = raw10 instanceof Boolean ? ((Boolean) raw10).booleanValue() : raw10 instanceof String ? Boolean.parseBoolean((String) raw10) : currentProvider.getStreamingEnabled();

            Object defaultValue12 = currentProvider.getCachedModels();
            // The cached models may come back as a List or a JSONArray; list items are turned into
            // strings with nulls dropped, array items are read with optString and empty strings
            // dropped, and any other type keeps the current list.
            Object raw11 = configManager.getOrDefault("models.providers." + providerId + ".cachedModels", defaultValue12);
            List cachedModels;
            if (raw11 instanceof List) {
                ArrayList models = new ArrayList();
                for (Object item : (Iterable) raw11) {
                    String modelName = item != null ? item.toString() : null;
                    if (modelName != null) {
                        models.add(modelName);
                    }
                }
                cachedModels = models;
            } else if (raw11 instanceof JSONArray) {
                JSONArray modelsArray = (JSONArray) raw11;
                Iterator indices = kotlin.ranges.RangesKt.until(0, modelsArray.length()).iterator();
                ArrayList models = new ArrayList();
                while (indices.hasNext()) {
                    CharSequence modelName = modelsArray.optString(((IntIterator) indices).nextInt());
                    Intrinsics.checkNotNull(modelName);
                    if (modelName.length() <= 0) {
                        modelName = null;
                    }
                    if (modelName != null) {
                        models.add(modelName);
                    }
                }
                cachedModels = models;
            } else {
                cachedModels = currentProvider.getCachedModels();
            }

            Object baseUrlValue = currentProvider.getCustomBaseUrl();
            Object raw12 = configManager.getOrDefault("models.providers." + providerId + ".customBaseUrl", baseUrlValue);
            // A non-string value throws ClassCastException here and ends the pass before prefs are
            // written.
            String baseUrl = (String) raw12;
            // Among the heartbeat fields, only enabled, interval and isolated session come from the
            // config. The other heartbeat fields and the browser and desktop flags are rewritten from
            // the in-memory settings.
            prefs.edit()
                .putBoolean("heartbeat_enabled", heartbeatEnabled)
                .putBoolean("heartbeat_isolated_session", heartbeatIsolated)
                .putInt("heartbeat_interval_minutes", heartbeatInterval)
                .putInt("heartbeat_jitter_percent", _settings.getValue().getHeartbeatJitterPercent())
                .putInt("heartbeat_ack_max_chars", _settings.getValue().getHeartbeatAckMaxChars())
                .putInt("heartbeat_timeout_seconds", _settings.getValue().getHeartbeatTimeoutSeconds())
                .putBoolean("heartbeat_suppress_tool_errors", _settings.getValue().isHeartbeatSuppressToolErrors())
                .putInt("heartbeat_active_hours_start", _settings.getValue().getHeartbeatActiveHoursStart())
                .putInt("heartbeat_active_hours_end", _settings.getValue().getHeartbeatActiveHoursEnd())
                .putLong("heartbeat_min_spacing_ms", _settings.getValue().getHeartbeatMinSpacingMs())
                .putLong("heartbeat_flood_window_ms", _settings.getValue().getHeartbeatFloodWindowMs())
                .putInt("heartbeat_flood_threshold", _settings.getValue().getHeartbeatFloodThreshold())
                .putBoolean("heartbeat_skip_when_busy", _settings.getValue().isHeartbeatSkipWhenBusy())
                .putString("theme_mode", themeMode.name())
                .putBoolean("vdisplay_overlay_enabled", vdisplayOverlayEnabled)
                .putBoolean("su_command_enabled", suCommandEnabled)
                .putBoolean("cloud_crash_report_enabled", cloudCrashReportEnabled)
                .putBoolean("builtin_browser_enabled", _settings.getValue().isBuiltinBrowserEnabled())
                .putBoolean("desktop_mode_enabled", _settings.getValue().isDesktopModeEnabled())
                .putString("current_provider_id", providerId)
                .apply();

            // getOrNull yields null for an absent path, which parseFallbackProviders turns into an
            // empty list; saving that list then drops every fallback entry of this provider from
            // prefs.
            List<FallbackEntry> fbList = parseFallbackProviders(configManager.getOrNull("models.providers." + providerId + ".fallbackProviders"));
            String fbPrefix = "provider_" + providerId + "_";
            // The keys come from the JSON entries, so a key edited in the config replaces the
            // stored one, and an entry without an apiKey field stores an empty key.
            for (FallbackEntry fb : fbList) {
                getSecurePrefs()
                    .edit()
                    .putString(fbPrefix + "fallback_" + fb.getId() + "_key", fb.getApiKey())
                    .apply();
            }

            // The model, context window and max tokens read above are stored here without any
            // range clamp.
            saveProvider(providerId, ProviderConfig.copy$default(currentProvider, null, finalModel, fbList, cachedModels, baseUrl, contextWindow, maxTokens, thinkingEnabled, thinkingLevel, reasoningDefault, streamingEnabled, 0.0f, 2049, null));

            // Ids come from the snapshot, which is not changed until the final reload, so this
            // loop sees the configs as they were before the import.
            ArrayList<String> otherProviderIds = new ArrayList<>();
            for (String id : _settings.getValue().getProviderConfigs().keySet()) {
                if (!Intrinsics.areEqual(id, currentProviderId)) {
                    otherProviderIds.add(id);
                }
            }
            // For other providers only thinking, reasoning, streaming, cached models, base URL and
            // fallback entries are read from the config; their model, context window and max
            // tokens entries are not read.
            for (String providerId2 : otherProviderIds) {
                ProviderConfig providerConfig = _settings.getValue().getProviderConfigs().get(providerId2);
                if (providerConfig != null) {
                    Object defaultValue13 = providerConfig.getThinkingEnabled();
                    Object raw13 = configManager.getOrDefault("models.providers." + providerId2 + ".thinkingEnabled", defaultValue13);
                    boolean thinkingEnabled2 = raw13 instanceof Boolean ? ((Boolean) raw13).booleanValue() : raw13 instanceof String ? Boolean.parseBoolean((String) raw13) : providerConfig.getThinkingEnabled();

                    String thinkingLevel2 = (String) configManager.getOrDefault("models.providers." + providerId2 + ".thinkingLevel", providerConfig.getThinkingLevel());
                    String reasoningDefault2 = (String) configManager.getOrDefault("models.providers." + providerId2 + ".reasoningDefault", providerConfig.getReasoningDefault());
                    Object defaultValue14 = providerConfig.getStreamingEnabled();
                    Object raw14 = configManager.getOrDefault("models.providers." + providerId2 + ".streamingEnabled", defaultValue14);
                    boolean streamingEnabled2 = raw14 instanceof Boolean ? ((Boolean) raw14).booleanValue() : raw14 instanceof String ? Boolean.parseBoolean((String) raw14) : providerConfig.getStreamingEnabled();

                    Object defaultValue15 = providerConfig.getCachedModels();
                    Object raw15 = configManager.getOrDefault("models.providers." + providerId2 + ".cachedModels", defaultValue15);
                    List cachedModels2;
                    if (raw15 instanceof List) {
                        ArrayList models2 = new ArrayList();
                        for (Object item2 : (Iterable) raw15) {
                            String modelName2 = item2 != null ? item2.toString() : null;
                            if (modelName2 != null) {
                                models2.add(modelName2);
                            }
                        }
                        cachedModels2 = models2;
                    } else if (raw15 instanceof JSONArray) {
                        JSONArray modelsArray2 = (JSONArray) raw15;
                        Iterator indices2 = kotlin.ranges.RangesKt.until(0, modelsArray2.length()).iterator();
                        ArrayList models2 = new ArrayList();
                        while (indices2.hasNext()) {
                            CharSequence modelName2 = modelsArray2.optString(((IntIterator) indices2).nextInt());
                            Intrinsics.checkNotNull(modelName2);
                            if (modelName2.length() <= 0) {
                                modelName2 = null;
                            }
                            if (modelName2 != null) {
                                models2.add(modelName2);
                            }
                        }
                        cachedModels2 = models2;
                    } else {
                        cachedModels2 = providerConfig.getCachedModels();
                    }

                    Object baseUrlValue2 = providerConfig.getCustomBaseUrl();
                    Object raw16 = configManager.getOrDefault("models.providers." + providerId2 + ".customBaseUrl", baseUrlValue2);
                    String baseUrl2 = (String) raw16;
                    List<FallbackEntry> fbList2 = parseFallbackProviders(configManager.getOrNull("models.providers." + providerId2 + ".fallbackProviders"));
                    String fbPrefix2 = "provider_" + providerId2 + "_";
                    for (FallbackEntry fb2 : fbList2) {
                        getSecurePrefs().edit().putString(fbPrefix2 + "fallback_" + fb2.getId() + "_key", fb2.getApiKey()).apply();
                    }
                    // Each other provider is saved on its own, so a failure in a later one leaves
                    // the providers saved before it already written.
                    saveProvider(providerId2, ProviderConfig.copy$default(providerConfig, null, null, fbList2, cachedModels2, baseUrl2, 0, 0, thinkingEnabled2, thinkingLevel2, reasoningDefault2, streamingEnabled2, 0.0f, 2147, null));
                }
            }
            // apply updates the in-memory prefs at once, so this loadSettings already sees every
            // value written above; the legacy migration it contains finds no old keys once it has
            // run.
            _settings.setValue(loadSettings());
            // Bumped after the reload, so listeners reacting to it read the new snapshot.
            _configUpdateEvent.setValue(System.currentTimeMillis());
            Log.i("SettingsManager", "Settings synced from JSON: heartbeatEnabled=" + heartbeatEnabled + ", provider=" + providerId + ", model=" + finalModel + ", contextWindow=" + contextWindow + ", maxTokens=" + maxTokens + ", thinkingEnabled=" + thinkingEnabled + ", streamingEnabled=" + streamingEnabled + ", vdisplayOverlay=" + vdisplayOverlayEnabled);
        } catch (Exception e2) {
            Log.e("SettingsManager", "Failed to sync from JSON", e2);
        }
    }

    /**
     * The background and transparency setters change prefs and the snapshot only; none of them
     * calls syncToJson or bumps the update event.
     */
    public void setBackgroundMode(String mode) {
        prefs.edit().putString("background_mode", mode).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, mode, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -8388609, 3, null);
        _settings.setValue(updated);
    }

    public void setBackgroundColor(int color) {
        prefs.edit().putInt("background_color", color).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, color, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -16777217, 3, null);
        _settings.setValue(updated);
    }

    /**
     * Null removes the key, so loadSettings returns its null default for the image path.
     */
    public void setBackgroundImagePath(String path) {
        if (path == null) {
            prefs.edit().remove("background_image_path").apply();
        } else {
            prefs.edit().putString("background_image_path", path).apply();
        }
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, path, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -33554433, 3, null);
        _settings.setValue(updated);
    }

    /**
     * Not clamped, unlike the surface and bubble alpha setters below; any float is stored as
     * given.
     */
    public void setBackgroundImageAlpha(float alpha) {
        prefs.edit().putFloat("background_image_alpha", alpha).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, alpha, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -67108865, 3, null);
        _settings.setValue(updated);
    }

    /**
     * Not clamped; any float, a negative one included, is stored as given.
     */
    public void setBackgroundImageBlur(float blur) {
        prefs.edit().putFloat("background_image_blur", blur).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, blur, 0.0f, 0.0f, 0.0f, 0.0f, false, false, -134217729, 3, null);
        _settings.setValue(updated);
    }

    public void setSurfaceAlpha(float alpha) {
        // Clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the three setters below use
        // the same range.
        float coerceIn = kotlin.ranges.RangesKt.coerceIn(alpha, 0.0f, 1.0f);
        prefs.edit().putFloat("surface_alpha", coerceIn).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, coerceIn, 0.0f, 0.0f, 0.0f, false, false, -268435457, 3, null);
        _settings.setValue(updated);
    }

    public void setUserBubbleAlpha(float alpha) {
        float coerceIn = kotlin.ranges.RangesKt.coerceIn(alpha, 0.0f, 1.0f);
        prefs.edit().putFloat("user_bubble_alpha", coerceIn).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, coerceIn, 0.0f, 0.0f, false, false, -536870913, 3, null);
        _settings.setValue(updated);
    }

    public void setAssistantBubbleAlpha(float alpha) {
        float coerceIn = kotlin.ranges.RangesKt.coerceIn(alpha, 0.0f, 1.0f);
        prefs.edit().putFloat("assistant_bubble_alpha", coerceIn).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, coerceIn, 0.0f, false, false, -1073741825, 3, null);
        _settings.setValue(updated);
    }

    public void setLogAlpha(float alpha) {
        float coerceIn = kotlin.ranges.RangesKt.coerceIn(alpha, 0.0f, 1.0f);
        prefs.edit().putFloat("log_alpha", coerceIn).apply();
        AppSettings updated = AppSettings.copy$default(_settings.getValue(), null, null, null, false, false, false, false, false, null, false, 0, 0, 0, 0, false, 0, 0, 0L, 0L, 0, false, false, null, null, 0, null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, coerceIn, false, false, Integer.MAX_VALUE, 3, null);
        _settings.setValue(updated);
    }

    /**
     * Turns whatever ConfigManager returns for a fallbackProviders path into entries. null gives
     * an empty list, a JSONArray contributes its object elements, a List accepts JSONObject and
     * Map elements, and any other type gives an empty list. Elements of other kinds are skipped,
     * and any exception empties the whole result.
     */
    public List<FallbackEntry> parseFallbackProviders(Object raw) {
        if (raw == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        List<FallbackEntry> result;
        try {
            if (raw instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) raw;
                Iterator it = kotlin.ranges.RangesKt.until(0, jsonArray.length()).iterator();
                result = new ArrayList<>();
                while (it.hasNext()) {
                    int index = ((IntIterator) it).nextInt();
                    JSONObject obj = jsonArray.optJSONObject(index);
                    FallbackEntry entry;
                    if (obj == null) {
                        entry = null;
                    } else {
                        String id = obj.optString("id");
                        // optString yields "" for a missing field, so an entry without an id gets
                        // a fresh 8-character id from a random UUID, a different one on each
                        // import, and its key is then stored under that new id.
                        if (id.length() == 0) {
                            String uuid = UUID.randomUUID().toString();
                            id = kotlin.text.StringsKt.take(uuid, 8);
                        }
                        String name = obj.optString("name");
                        String baseUrl = obj.optString("baseUrl");
                        // Unlike loadProvider, the API key is taken from the JSON entry itself.
                        String apiKey = obj.optString("apiKey");
                        String model = obj.optString("model");
                        entry = new FallbackEntry(id, name, baseUrl, apiKey, model);
                    }
                    if (entry != null) {
                        result.add(entry);
                    }
                }
            } else if (raw instanceof List) {
                result = new ArrayList<>();
                for (Object element : (Iterable) raw) {
                    FallbackEntry entry;
                    if (element instanceof JSONObject) {
                        JSONObject obj = (JSONObject) element;
                        String id = obj.optString("id");
                        if (id.length() == 0) {
                            String uuid = UUID.randomUUID().toString();
                            id = kotlin.text.StringsKt.take(uuid, 8);
                        }
                        String name = obj.optString("name");
                        String baseUrl = obj.optString("baseUrl");
                        String apiKey = obj.optString("apiKey");
                        String model = obj.optString("model");
                        entry = new FallbackEntry(id, name, baseUrl, apiKey, model);
                    } else if (element instanceof Map) {
                        Map map = (Map) element;
                        // Map values of any type are converted with toString, so a numeric id 7
                        // becomes "7"; missing values become empty strings.
                        Object rawId = map.get("id");
                        String id = rawId != null ? rawId.toString() : null;
                        if (id == null || id.length() == 0) {
                            String uuid = UUID.randomUUID().toString();
                            id = kotlin.text.StringsKt.take(uuid, 8);
                        }
                        Object rawName = map.get("name");
                        String name;
                        if (rawName == null || (name = rawName.toString()) == null) {
                            name = "";
                        }
                        Object rawBaseUrl = map.get("baseUrl");
                        String baseUrl;
                        if (rawBaseUrl == null || (baseUrl = rawBaseUrl.toString()) == null) {
                            baseUrl = "";
                        }
                        Object rawApiKey = map.get("apiKey");
                        String apiKey;
                        if (rawApiKey == null || (apiKey = rawApiKey.toString()) == null) {
                            apiKey = "";
                        }
                        Object rawModel = map.get("model");
                        String model;
                        if (rawModel == null || (model = rawModel.toString()) == null) {
                            model = "";
                        }
                        entry = new FallbackEntry(id, name, baseUrl, apiKey, model);
                    } else {
                        entry = null;
                    }
                    if (entry != null) {
                        result.add(entry);
                    }
                }
            } else {
                result = kotlin.collections.CollectionsKt.emptyList();
            }
        } catch (Exception e) {
            Log.e("SettingsManager", "Failed to parse fallbackProviders", e);
            result = kotlin.collections.CollectionsKt.emptyList();
        }
        return result;
    }

    /**
     * Reads the "custom_providers" JSON written by serializeProviders. null or blank input gives
     * an empty list, elements that are not objects or have an empty id are skipped, and malformed
     * JSON empties the whole list; duplicates are kept.
     */
    public List<ProviderInfo> parseCustomProviders(String json) {
        if (json != null && !kotlin.text.StringsKt.isBlank(json)) {
            List<ProviderInfo> providers;
            try {
                JSONArray jsonArray = new JSONArray(json);
                Iterator it = kotlin.ranges.RangesKt.until(0, jsonArray.length()).iterator();
                providers = new ArrayList<>();
                while (it.hasNext()) {
                    int index = ((IntIterator) it).nextInt();
                    JSONObject obj = jsonArray.optJSONObject(index);
                    ProviderInfo provider = null;
                    if (obj != null) {
                        String id = obj.optString("id");
                        if (id.length() != 0) {
                            String name = obj.optString("name");
                            String baseUrl = obj.optString("baseUrl");
                            String defaultModel = obj.optString("defaultModel");
                            // A missing flag defaults to false and a missing nameResId to 0.
                            boolean isGUIAgent = obj.optBoolean("isGUIAgent", false);
                            boolean isFallback = obj.optBoolean("isFallback", false);
                            int nameResId = obj.optInt("nameResId", 0);
                            provider = new ProviderInfo(id, name, baseUrl, defaultModel, isGUIAgent, isFallback, nameResId);
                        }
                    }
                    if (provider != null) {
                        providers.add(provider);
                    }
                }
            } catch (Exception e) {
                Log.e("SettingsManager", "Failed to parse custom providers", e);
                providers = kotlin.collections.CollectionsKt.emptyList();
            }
            return providers;
        }
        return kotlin.collections.CollectionsKt.emptyList();
    }

    /**
     * Returns a copy whose fallback list is the old list with provider added at the end; the old
     * list object is not modified.
     */
    public static ProviderConfig appendProvider(FallbackEntry provider, ProviderConfig it) {
        return ProviderConfig.copy$default(it, null, null, kotlin.collections.CollectionsKt.plus(it.getFallbackProviders(), provider), null, null, 0, 0, false, null, null, false, 0.0f, 4091, null);
    }

    public static ProviderConfig replaceProvider(String id, FallbackEntry updated, ProviderConfig it) {
        Iterable<FallbackEntry> providers = it.getFallbackProviders();
        // Keeps order and length: each entry whose id matches is swapped for updated, every other
        // entry is copied as is.
        List<FallbackEntry> replaced = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(providers, 10));
        for (FallbackEntry provider : providers) {
            replaced.add(Intrinsics.areEqual(provider.getId(), id) ? updated : provider);
        }
        return ProviderConfig.copy$default(it, null, null, replaced, null, null, 0, 0, false, null, null, false, 0.0f, 4091, null);
    }

    /**
     * Moves the first entry with id by delta places, clamped to the list ends. For [a, b, c],
     * moving c by -5 gives target clamp(2-5, 0, 2) = 0 and [c, a, b]; moving a by +1 gives [b, a,
     * c]. An unknown id, or a target equal to the current index such as a by -1, leaves the order
     * unchanged.
     */
    public static ProviderConfig moveProvider(int delta, String id, ProviderConfig config) {
        int coerceIn;
        List<FallbackEntry> providers = kotlin.collections.CollectionsKt.toMutableList(config.getFallbackProviders());
        Iterator<FallbackEntry> it = providers.iterator();
        int idx = 0;
        while (true) {
            if (!it.hasNext()) {
                idx = -1;
                break;
            }
            FallbackEntry provider = it.next();
            if (Intrinsics.areEqual(provider.getId(), id)) {
                break;
            }
            idx++;
        }
        // Removing first shifts later entries left by one; the target was clamped to the last
        // index of the original list, which is a valid insert position in the shortened list, so
        // the entry lands exactly at that index.
        if (idx >= 0 && (coerceIn = kotlin.ranges.RangesKt.coerceIn(idx + delta, 0, providers.size() - 1)) != idx) {
            FallbackEntry removed = providers.remove(idx);
            providers.add(coerceIn, removed);
        }
        return ProviderConfig.copy$default(config, null, null, providers, null, null, 0, 0, false, null, null, false, 0.0f, 4091, null);
    }

    /**
     * A positive delta moves the entry toward the end of the current provider's fallback list, a
     * negative one toward the front.
     */
    public void reorderProvider(String id, int delta) throws org.json.JSONException {
        updateProvider(it -> moveProvider(delta, id, it));
    }

    public static final class InstanceProvider {

        /**
         * Overload that takes a marker argument, ignores it and delegates to the no-argument
         * constructor.
         */
        public InstanceProvider(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public InstanceProvider() {
        }

        public final SettingsManager getInstance(Context context) throws org.json.JSONException {
            // Double-checked locking: the unlocked peek returns an existing manager without taking
            // the lock, and the second peek inside synchronized stops two threads that both saw
            // null from building two managers. The manager keeps the application context rather
            // than whatever context the caller passed.
            SettingsManager manager = SettingsManager.peekInstance();
            if (manager == null) {
                synchronized (this) {
                    manager = SettingsManager.peekInstance();
                    if (manager == null) {
                        // Construction loads every setting and may run the migrations, so the
                        // first call does prefs work while holding the lock; a JSONException from
                        // it leaves instance null, so the next call tries again.
                        SettingsManager.setInstance(manager = new SettingsManager(context.getApplicationContext()));
                    }
                }
            }
            return manager;
        }
    }

    /** Kotlin callers write SettingsManager.getInstance(context). */
    public static SettingsManager getInstance(Context context) throws org.json.JSONException {
        return Companion.getInstance(context);
    }

    /**
     * Returns the current instance without creating one; it is null before the first successful
     * getInstance.
     */
    public static SettingsManager peekInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance with no locking; getInstance calls it once, inside its
     * synchronized block.
     */
    public static void setInstance(SettingsManager value) {
        instance = value;
    }
}
