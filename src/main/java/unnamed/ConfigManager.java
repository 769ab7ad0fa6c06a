/*
 * Holds the app's JSON configuration in one state flow, writes it to one file under the app's
 * external files directory, and reloads it when that file changes on disk. init must run first. It
 * sets the context and the file, then either loads the file or builds defaults from
 * SettingsManager's settings and saves them, and finally starts the file watcher. Reads walk
 * dot-separated paths through the current root object. set and remove work on a fresh copy under
 * the instance lock, publish it, save it, then notify registered listeners. savedText lets the
 * watcher callback skip writes made by saveConfig itself, while outside edits replace the state
 * and are pushed to SettingsManager.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the JSON configuration in memory, persists it to a single config file
 * and reloads it when the file is edited externally.
 */
public final class ConfigManager {

	/**
	 * Application context, taken in init. buildDefaultConfig and syncToSettings read it, so they
	 * depend on init having run.
	 */
	public static Context appContext;
    /**
     * Current configuration root. It starts as an empty JSONObject in the static block, so reads
     * before init return their default or null. Writers replace the whole object instead of
     * editing it in place.
     */
    public static final MutableStateFlow configState;
	public static final ConfigManager INSTANCE;
    /**
     * The same object as configState, exposed through the read-only StateFlow type by getFlow.
     */
    public static final StateFlow configFlow;
    /**
     * Callbacks taking (path, value). notifyListeners calls them after set, after remove with the
     * marker value REMOVED, and on hot reload with an empty path and HOT_RELOAD.
     */
    public static final List<kotlin.jvm.functions.Function2<String, Object, Unit>> listeners;
	/**
	 * Created by startWatcher. It watches configFile and calls reloadFromFile when the file
	 * changes.
	 */
	public static FileWatcher fileWatcher;
	/**
	 * Set in init to a path under the external files directory. Every load and save uses it, so it
	 * must be set before those run.
	 */
	public static File configFile;
	/**
	 * The text saveConfig last wrote, so the watcher can tell the app's own saves from an outside edit.
	 */
	private static String savedText;
    public static final int MAX_LEVEL = 8;
    
    /**
     * Builds a full default tree from an AppSettings snapshot, with agents.defaults, models, ui,
     * system and extensions sections. Model, provider configs, heartbeat switches, theme, overlay,
     * su command and crash report flags come from settings; every other value is a fixed number or
     * flag. It reads appContext, so init must have set it. It only returns the object; init is
     * what publishes and saves it.
     */
    public final JSONObject buildDefaultConfig(final AppSettings settings) throws org.json.JSONException {
        final JSONObject providers = new JSONObject();
        for (final Map.Entry<String, ProviderConfig> entry : ((Map<String, ProviderConfig>) settings.getProviderConfigs()).entrySet()) {
            String providerId = entry.getKey();
            ProviderConfig config = (ProviderConfig)entry.getValue();
            JSONObject providerJson = new JSONObject();
            providerJson.put("model", (Object)config.getModel());
            providerJson.put("contextWindow", config.getContextWindow());
            providerJson.put("maxTokens", config.getMaxTokens());
            // Optional lists are written only when non-empty, so a provider with no cached models
            // or fallbacks has no such key at all.
            if (!config.getCachedModels().isEmpty()) {
                providerJson.put("cachedModels", (Object)new JSONArray(config.getCachedModels()));
            }
            // The custom base URL is written only for the provider ids custom and mai_ui; for
            // every other provider it is left out of the file.
            if (Intrinsics.areEqual(providerId, "custom") || Intrinsics.areEqual(providerId, "mai_ui")) {
                providerJson.put("customBaseUrl", (Object)config.getCustomBaseUrl());
            }
            if (!config.getFallbackProviders().isEmpty()) {
                final JSONArray fallbackArray = new JSONArray();
                for (final FallbackEntry fb : config.getFallbackProviders()) {
                    JSONObject fbJson = new JSONObject();
                    fbJson.put("id", (Object)fb.getId());
                    fbJson.put("name", (Object)fb.getName());
                    fbJson.put("baseUrl", (Object)fb.getBaseUrl());
                    fbJson.put("apiKey", (Object)fb.getApiKey());
                    fbJson.put("model", (Object)fb.getModel());
                    fallbackArray.put((Object)fbJson);
                }
                providerJson.put("fallbackProviders", (Object)fallbackArray);
            }
            providers.put(providerId, (Object)providerJson);
        }
        
        JSONObject config = new JSONObject();
        JSONObject agents = new JSONObject();
        JSONObject defaults = new JSONObject();
        defaults.put("workspace", (Object)ConfigManager.appContext.getExternalFilesDir((String)null) + "/FensaVio/workspace");
        // Stored as providerId/model. For example, provider custom with effective model m1 gives
        // custom/m1.
        defaults.put("model", (Object)(settings.getCurrentProviderId() + "/" + settings.getEffectiveModel()));
        
        // heartbeat config
        JSONObject heartbeat = new JSONObject();
        heartbeat.put("enabled", settings.isHeartbeatEnabled());
        heartbeat.put("intervalMinutes", settings.getHeartbeatIntervalMinutes());
        heartbeat.put("isolatedSession", settings.isHeartbeatIsolatedSession());
        heartbeat.put("ackMaxChars", 300);
        heartbeat.put("timeoutSeconds", 45);
        heartbeat.put("activeHoursStart", 8);
        heartbeat.put("activeHoursEnd", 22);
        defaults.put("heartbeat", (Object)heartbeat);
        
        // compaction config
        JSONObject compaction = new JSONObject();
        compaction.put("enabled", true);
        compaction.put("mode", "safeguard");
        compaction.put("reserveTokens", 16384);
        compaction.put("keepRecentTokens", 50000);
        defaults.put("compaction", (Object)compaction);
        
        // session config
        JSONObject session = new JSONObject();
        session.put("maxEntries", 200);
        session.put("dailyResetHour", 4);
        defaults.put("session", (Object)session);
        
        agents.put("defaults", (Object)defaults);
        config.put("agents", (Object)agents);
        
        JSONObject models = new JSONObject();
        models.put("mode", "merge");
        models.put("currentProvider", (Object)settings.getCurrentProviderId());
        models.put("providers", (Object)providers);
        config.put("models", (Object)models);
        
        JSONObject ui = new JSONObject();
        JSONObject theme = new JSONObject();
        // The enum constant name is lowercased with Locale.ROOT so the result does not depend on
        // the device language; a constant named DARK would become dark.
        String themeName = settings.getThemeMode().name();
        final Locale locale = Locale.ROOT;
        final String lowercase = themeName.toLowerCase(locale);
        theme.put("mode", (Object)lowercase);
        ui.put("theme", (Object)theme);
        
        // vdisplay overlay config
        JSONObject vdisplayOverlay = new JSONObject();
        vdisplayOverlay.put("enabled", settings.isVdisplayOverlayEnabled());
        ui.put("vdisplayOverlay", (Object)vdisplayOverlay);
        
        JSONObject layout = new JSONObject();
        layout.put("showTimestamp", true);
        layout.put("showTokenUsage", true);
        ui.put("layout", (Object)layout);
        config.put("ui", (Object)ui);
        
        JSONObject system = new JSONObject();
        JSONObject shizuku = new JSONObject();
        shizuku.put("enabled", true);
        shizuku.put("autoStart", true);
        system.put("shizuku", (Object)shizuku);
        JSONObject notification = new JSONObject();
        notification.put("enabled", true);
        notification.put("sound", true);
        notification.put("vibration", true);
        system.put("notification", (Object)notification);
        system.put("suCommand", settings.isSuCommandEnabled());
        
        JSONObject crashReport = new JSONObject();
        crashReport.put("enabled", settings.isCloudCrashReportEnabled());
        system.put("crashReport", (Object)crashReport);
        
        config.put("system", (Object)system);
        JSONObject extensions = new JSONObject();
        extensions.put("custom", (Object)new JSONObject());
        config.put("extensions", (Object)extensions);
        
        return config;
    }
    
    /**
     * Uses a two-space indent, the same layout saveConfig writes to disk.
     */
    @NotNull
    public final String toJsonString() throws org.json.JSONException {
        final String jsonString = ((JSONObject)ConfigManager.configState.getValue()).toString(2);
        return jsonString;
    }
    
    /**
     * Walks a dot-separated path from the root and converts the value found to the type of
     * defaultValue. A missing key or a non-object step returns defaultValue; an exception also
     * returns it, with a log entry. Numbers are narrowed as Java does: a stored 4.7 with an
     * Integer default gives 4. A stored string 8 with an Integer default gives the default,
     * because it is not a Number.
     */
    public final Object getOrDefault(@NotNull final String path, Object defaultValue) {
        try {
            List<String> keys = kotlin.text.StringsKt.split((CharSequence)path, new String[] { "." }, false, 0);
            Object current = ConfigManager.configState.getValue();
            for (String key : keys) {
                if (current instanceof JSONObject) {
                    if (!((JSONObject)current).has(key)) {
                        return defaultValue;
                    }
                    current = ((JSONObject)current).get(key);
                }
                else {
                    return defaultValue;
                }
            }
            Object current2;
            // With a String default, any value found is turned into text. The number 300 becomes
            // the string 300, and a nested object becomes its JSON text.
            if (defaultValue instanceof String) {
                current2 = current.toString();
            }
            else {
				if (defaultValue instanceof Integer) {
					Integer intValue; if (current instanceof Number) {
						intValue = ((Number) current).intValue();
					} else {
						intValue = null;
					}

					final Integer n = intValue;
					if (n == null) {
						return defaultValue;
					}
					current2 = n;
				}
				else if (defaultValue instanceof Long) {
					Long longValue; if (current instanceof Number) {
						longValue = ((Number) current).longValue();
					} else {
						longValue = null;
					}

					final Long n2 = longValue;
					if (n2 == null) {
						return defaultValue;
					}
					current2 = n2;
				}
				else if (defaultValue instanceof Float) {
					Float floatValue; if (current instanceof Number) {
						floatValue = ((Number) current).floatValue();
					} else {
						floatValue = null;
					}

					final Float n3 = floatValue;
					if (n3 == null) {
						return defaultValue;
					}
					current2 = n3;
				}
				else {
					// Boolean and all other default types skip conversion and get the stored value
					// back as it is, so a Boolean default can come back with a stored value of
					// another type.
					if (!(defaultValue instanceof Double)) {
						if (defaultValue instanceof Boolean) {
							final Object n4 = current;
							if (n4 == null) {
								return defaultValue;
							}
							current2 = n4;
						}
						else {
							current2 = current;
							if (current2 == null) {
								return defaultValue;
							}
						}
						return current2;
					}
					Double doubleValue; if (current instanceof Number) {
						doubleValue = ((Number) current).doubleValue();
					} else {
						doubleValue = null;
					}

					final Double n5 = doubleValue;
					if (n5 == null) {
						return defaultValue;
					}
					current2 = n5;
				}
			}
            return current2;
        }
        catch (final Exception e) {
            Log.w("ConfigManager", "Failed to get config: " + path, (Throwable)e);
            return defaultValue;
        }
    }
    
    @NotNull
    public final StateFlow getFlow() {
        return ConfigManager.configFlow;
    }
    
    /**
     * Same path walk as getOrDefault, without conversion: a missing key, a non-object step or an
     * exception yields null. An empty path becomes the single key "", which is looked up in the
     * root rather than returning the root itself.
     */
    @Nullable
    public final Object getOrNull(@NotNull final String path) {
        try {
            final List<String> keys = kotlin.text.StringsKt.split((CharSequence)path, new String[] { "." }, false, 0);
            Object current = ConfigManager.configState.getValue();
            for (final String key : keys) {
                if (current instanceof JSONObject) {
                    if (!((JSONObject)current).has(key)) {
                        return null;
                    }
                    current = ((JSONObject)current).get(key);
                }
                else {
                    return null;
                }
            }
            return current;
        }
        catch (final Exception e) {
            Log.w("ConfigManager", "Failed to getOrNull config: " + path, (Throwable)e);
            return null;
        }
    }
    
    /**
     * Returns the JSONObject at a path, or null if the path is missing or ends at a non-object.
     * Unlike getOrNull, an empty path becomes no keys at all, so getObject("") returns the root
     * object. Exceptions are swallowed without logging.
     */
    @Nullable
    public final JSONObject getObject(@NotNull final String path) {
        try {
            final List<String> keys = (path.length() == 0) ? kotlin.collections.CollectionsKt.emptyList() : kotlin.text.StringsKt.split((CharSequence)path, new String[] { "." }, false, 0);
            Object current = ConfigManager.configState.getValue();
            for (final String key : keys) {
                if (current instanceof JSONObject) {
                    if (!((JSONObject)current).has(key)) {
                        return null;
                    }
                    current = ((JSONObject)current).get(key);
                }
                else {
                    return null;
                }
            }
            return (current instanceof JSONObject) ? ((JSONObject)current) : null;
        }
        catch (final Exception e) {
            return null;
        }
    }
    
    /**
     * Parses first, so text that is not a JSON object throws before the state is touched and the
     * method returns false. The parsed object replaces the whole configuration and is saved under
     * the instance lock. Listeners are not notified and SettingsManager is not synced here.
     */
    public final boolean importJson(@NotNull final String json) {
        try {
            final JSONObject config = new JSONObject(json);
            synchronized (this) {
                ConfigManager.configState.setValue(config);
                this.saveConfig(config);
            }
            Log.i("ConfigManager", "Config imported");
            return true;
        }
        catch (final Exception e) {
            Log.e("ConfigManager", "Failed to import config", (Throwable)e);
            return false;
        }
    }
    
    /**
     * Must run before the other methods, since it sets appContext and configFile. An existing,
     * parseable file becomes the state. Otherwise defaults are built from SettingsManager's
     * current settings and saved, which also overwrites a file that exists but could not be
     * parsed. Both paths start the watcher and return true; an exception from building defaults
     * propagates to the caller.
     */
    public final boolean init(@NotNull final Context context) throws org.json.JSONException {
        ConfigManager.appContext = context.getApplicationContext();
        ConfigManager.configFile = new File(context.getExternalFilesDir((String)null), "FensaVio/config/fensavio.json");
        final JSONObject loadedConfig = this.loadConfigFile();
        if (loadedConfig != null) {
            ConfigManager.configState.setValue(loadedConfig);
            final File configFile = ConfigManager.configFile;
            Log.i("ConfigManager", "Config loaded from " + configFile.getAbsolutePath());
            this.startWatcher();
            return true;
        }
        final JSONObject currentConfig = this.buildDefaultConfig((AppSettings)SettingsManager.Companion.getInstance(context).getSettings().getValue());
        ConfigManager.configState.setValue(currentConfig);
        this.saveConfig(currentConfig);
        final File configFile2 = ConfigManager.configFile;
        Log.i("ConfigManager", "Config created from current settings at " + configFile2.getAbsolutePath());
        this.startWatcher();
        return true;
    }
    
    /**
     * Returns null both when the file does not exist and when reading or parsing fails, so callers
     * cannot tell a missing file from a broken one.
     */
    public final JSONObject loadConfigFile() {
        try {
            File configFile = ConfigManager.configFile;
            if (configFile.exists()) {
                final File configFile2 = ConfigManager.configFile;
                return new JSONObject(kotlin.io.FilesKt.readText(configFile2, Charsets.UTF_8));
            }
            return null;
        }
        catch (final ApiRuntimeException e) {
            Log.e("ConfigManager", "Failed to parse config JSON", (Throwable)e);
            return null;
        }
        catch (final Exception e2) {
            Log.e("ConfigManager", "Failed to load config", (Throwable)e2);
            return null;
        }
    }
    
    /**
     * Asks SettingsManager to pull its values from the JSON. Failures are logged and never thrown
     * to the caller.
     */
    public final void syncToSettings() {
        try {
            SettingsManager.Companion.getInstance(ConfigManager.appContext).syncFromJson();
            Log.i("ConfigManager", "Config synced to SettingsManager");
        }
        catch (final Exception e) {
            Log.e("ConfigManager", "Failed to sync to SettingsManager", (Throwable)e);
        }
    }
    
    /**
     * Signals listeners that the whole configuration may have changed, rather than a single path.
     */
    public final void triggerHotReload() {
        this.notifyListeners("", "HOT_RELOAD");
    }
    
    /**
     * Creates parent directories, then writes the object as two-space indented UTF-8 text. It
     * records that text in savedText so the watcher callback fired by this same write sees equal
     * text and skips reloading. The method is synchronized on the instance, the monitor that set,
     * remove, importJson and reloadFromFile also take when used through INSTANCE. Failures are
     * only logged, so callers such as set still report success.
     */
    public final synchronized void saveConfig(final JSONObject config) {
        try {
            final File configFile = ConfigManager.configFile;
            final File parentFile = configFile.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            final File configFile2 = ConfigManager.configFile;
            final String jsonString = config.toString(2);
            kotlin.io.FilesKt.writeText(configFile2, jsonString, Charsets.UTF_8);
            ConfigManager.savedText = jsonString;
            final File configFile3 = ConfigManager.configFile;
            Log.d("ConfigManager", "Config saved to " + configFile3.getAbsolutePath());
        }
        catch (final Exception e) {
            Log.e("ConfigManager", "Failed to save config", (Throwable)e);
        }
    }
    
    /**
     * Stores a value at a dot path, creating missing intermediate keys as empty objects. For
     * example, set("a.b.c", 5) on {"a":1} gives {"a":{"b":{"c":5}}}. Listed value types are stored
     * as they are; anything else is stored as its toString text. Returns false only when an
     * exception escapes.
     */
    public final boolean set(@NotNull final String path, @NotNull final Object value) {
        try {
            final List<String> keys = kotlin.text.StringsKt.split((CharSequence)path, new String[] { "." }, false, 0);
            synchronized (this) {
                // Deep copy through a text round trip, so the object currently held by configState
                // is never modified and the new root is a distinct instance for the state flow.
                final JSONObject config = new JSONObject(((JSONObject)ConfigManager.configState.getValue()).toString());
                JSONObject current = config;
                for (int i = 0; i < keys.size() - 1; ++i) {
                    final String key = (String)keys.get(i);
                    // An existing non-object value along the path is overwritten, not kept.
                    if (!current.has(key) || !(current.get(key) instanceof JSONObject)) {
                        current.put(key, (Object)new JSONObject());
                    }
                    current = current.getJSONObject(key);
                }
                final String lastKey = (String)kotlin.collections.CollectionsKt.last((List)keys);
                if (value instanceof String) {
                    current.put(lastKey, (Object)value);
                }
                else if (value instanceof Integer) {
                    current.put(lastKey, (int)value);
                }
                else if (value instanceof Long) {
                    current.put(lastKey, (long)value);
                }
                else if (value instanceof Float) {
                    current.put(lastKey, (float)value);
                }
                else if (value instanceof Double) {
                    current.put(lastKey, (double)value);
                }
                else if (value instanceof Boolean) {
                    current.put(lastKey, (boolean)value);
                }
                else if (value instanceof JSONObject) {
                    current.put(lastKey, (Object)value);
                }
                else if (value instanceof JSONArray) {
                    current.put(lastKey, (Object)value);
                }
                else {
                    current.put(lastKey, (Object)value.toString());
                }
                ConfigManager.configState.setValue(config);
                this.saveConfig(config);
            }
            // Listeners and the settings sync run after the synchronized block ends, so they do
            // not run while holding the lock.
            this.notifyListeners(path, value);
            // Skipped while SettingsManager reports isSyncingToJson, so a write made during that
            // sync does not call syncFromJson in return.
            if (!SettingsManager.Companion.getInstance(ConfigManager.appContext).isSyncingToJson()) {
                this.syncToSettings();
            }
            // the value may be a secret such as an API key, so only the path is logged
            Log.d("ConfigManager", "Config set: " + path);
            return true;
        }
        catch (final Exception e) {
            Log.e("ConfigManager", "Failed to set config: " + path, (Throwable)e);
            return false;
        }
    }
    
    /**
     * Deletes the key at a dot path. A missing intermediate key returns false without saving. An
     * intermediate value that is not an object makes getJSONObject throw, which is caught and also
     * returns false. A missing last key still saves, notifies with REMOVED and returns true.
     * Unlike set, it never calls syncToSettings.
     */
    public final boolean remove(@NotNull final String path) {
        try {
            final List<String> keys = kotlin.text.StringsKt.split((CharSequence)path, new String[] { "." }, false, 0);
            synchronized (this) {
                final JSONObject config = new JSONObject(((JSONObject)ConfigManager.configState.getValue()).toString());
                JSONObject current = config;
                for (int i = 0; i < keys.size() - 1; ++i) {
                    final String key = (String)keys.get(i);
                    if (!current.has(key)) {
                        return false;
                    }
                    current = current.getJSONObject(key);
                }
                final String lastKey = (String)kotlin.collections.CollectionsKt.last((List)keys);
                current.remove(lastKey);
                ConfigManager.configState.setValue(config);
                this.saveConfig(config);
            }
            this.notifyListeners(path, "REMOVED");
            Log.d("ConfigManager", "Config removed: " + path);
            return true;
        }
        catch (final Exception e) {
            Log.e("ConfigManager", "Failed to remove config: " + path, (Throwable)e);
            return false;
        }
    }
    
    /**
     * Builds a watcher on configFile with reloadFromFile as its callback and starts it. init calls
     * this last, once configFile and the state are in place.
     */
    public final void startWatcher() {
        final File configFile = ConfigManager.configFile;
        ConfigManager.fileWatcher = new FileWatcher(configFile, (kotlin.jvm.functions.Function0<Unit>) ConfigManager::reloadFromFile);
        final FileWatcher fileWatcher = ConfigManager.fileWatcher;
        fileWatcher.start();
    }
    
    /**
     * Called by the file watcher when the config file changes on disk.
     */
    public static final Unit reloadFromFile() {
        final ConfigManager manager = ConfigManager.INSTANCE;
        final JSONObject reloaded;
        // Read under saveConfig's lock: a file that holds what the app itself last saved is no
        // outside edit (the app's state already holds it, or newer values not yet saved), so it is
        // not reloaded over them.
        synchronized (manager) {
            if (ConfigManager.configFile.exists() && kotlin.io.FilesKt.readText(ConfigManager.configFile, Charsets.UTF_8).equals(ConfigManager.savedText)) {
                return Unit.INSTANCE;
            }
            // A deleted or unparseable file gives null, and the current state is then kept as it
            // was.
            reloaded = manager.loadConfigFile();
            if (reloaded != null) {
                ConfigManager.configState.setValue(reloaded);
            }
        }
        // Listeners and the settings sync run outside the lock, and only when a new state was
        // published.
        if (reloaded != null) {
            Log.i("ConfigManager", "Config reloaded (hot reload)");
            manager.triggerHotReload();
            manager.syncToSettings();
        }
        // Returns Unit to fit the kotlin.jvm.functions.Function0 callback the watcher expects.
        return Unit.INSTANCE;
    }
    
    /**
     * Calls each listener in registration order. An exception from one is logged and does not stop
     * the rest.
     */
    public final void notifyListeners(final String path, final Object value) {
        for (final kotlin.jvm.functions.Function2<String, Object, Unit> listener : ConfigManager.listeners) {
            try {
                listener.invoke(path, value);
            }
            catch (final Exception e) {
                Log.e("ConfigManager", "Listener error", (Throwable)e);
            }
        }
    }
    
    static {
        INSTANCE = new ConfigManager();
        // The state starts as an empty object, so before init every getter finds no keys and
        // returns its default or null.
        configState = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow((Object)new JSONObject());
        configFlow = ConfigManager.configState;
        listeners = new ArrayList<>();
    }
}
