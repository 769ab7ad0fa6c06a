/*
 * Exposes app configuration to a tool caller as a single command whose "action" argument picks a
 * handler, and each handler reads its own arguments from the same map. The path actions (get, set,
 * list, remove, validate, export, import) work on the ConfigManager singleton's JSON tree. set
 * also checks colors and the heartbeat interval, converts the text through parseValue, and then
 * resyncs SettingsManager and the heartbeat service. The fallback actions use a SettingsManager
 * from getSettingsManager. They first make the requested provider current, because the list they
 * read and change is the current provider's. That switch is not undone, so the requested provider
 * stays current after any fallback action.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.util.Log;

import com.fensavio.App;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handles the config tool. Generic paths go through ConfigManager, and fallback providers go
 * through SettingsManager. Every outcome, including bad input, is returned as a ApiResult; none
 * is thrown.
 */
public final class ConfigTool implements Tool {
    /**
     * Optional injected manager; when it is null, getSettingsManager builds one from context
     * instead, so every fallback action needs at least one of the two.
     */
    public final SettingsManager settingsManager;
    public final Context context;
    public final String name;
    public final String displayName;
    /**
     * Ten seconds, reported through getTimeoutMs.
     */
    public final long timeoutMs;
    public final String description;
    public final List params;

    public ConfigTool(SettingsManager settingsManager, Context context) {
        this.settingsManager = settingsManager;
        this.context = context;
        this.name = "config";
        this.displayName = "配置管理";
        this.timeoutMs = 10000L;
        // The text block drops the shared indentation and trim removes the trailing newline, so
        // the help text both starts and ends on content.
        this.description = """
        读取和修改应用配置。

        支持的操作：
        - get: 获取配置值
        - set: 设置配置值
        - list: 列出配置项
        - remove: 删除配置项
        - validate: 验证配置
        - export: 导出配置
        - import: 导入配置
        - add_fallback: 给指定服务商添加 fallback provider
        - update_fallback: 更新指定服务商的 fallback
        - remove_fallback: 删除指定服务商的 fallback
        - list_fallbacks: 列出指定服务商的所有 fallback

        常用配置路径：
        - ui.theme.mode: 主题模式 (light | dark | auto)
        - ui.theme.primaryColor: 主色调 (#RRGGBB)
        - ui.theme.accentColor: 强调色 (#RRGGBB)
        - agents.defaults.heartbeat.enabled: 心跳开关
        - agents.defaults.heartbeat.intervalMinutes: 心跳间隔分钟数 (1~720)
        - ui.floatingBall.enabled: 悬浮球开关
        - system.shizuku.enabled: Shizuku 开关

        Fallback 操作示例：
        - config action=add_fallback provider=aliyun name="DeepSeek备用" baseUrl="https://api.deepseek.com/v1" apiKey="sk-xxx" model="deepseek-v3"
        - config action=list_fallbacks provider=aliyun
        - config action=update_fallback provider=aliyun id=abc12345 model="deepseek-v4"
        - config action=remove_fallback provider=aliyun id=abc12345

        示例：
        - config action=get path=ui.theme.primaryColor
        - config action=set path=ui.theme.mode value=dark
        - config action=list path=ui
        """.trim();
        // Only action is flagged as required. Per-action needs, such as value for set or provider
        // for the fallback actions, are checked inside the handlers themselves.
        this.params = kotlin.collections.CollectionsKt.listOf(new ToolParam("action", "string", "操作类型：get | set | list | remove | validate | export | import | add_fallback | update_fallback | remove_fallback | list_fallbacks", true, null, 16, null), new ToolParam("path", "string", "配置路径，如 ui.theme.primaryColor", false, null, 16, null), new ToolParam("value", "string", "要设置的值（set 操作必需）", false, null, 16, null), new ToolParam("json", "string", "JSON 字符串（import 操作必需）", false, null, 16, null), new ToolParam("provider", "string", "服务商 ID（如 aliyun、deepseek、openai），fallback 操作必需", false, null, 16, null), new ToolParam("id", "string", "fallback ID（update_fallback/remove_fallback 必需，add_fallback 时自动生成）", false, null, 16, null), new ToolParam("name", "string", "fallback 显示名（add_fallback 可选，默认 'Fallback #N'）", false, null, 16, null), new ToolParam("baseUrl", "string", "fallback API 地址（add_fallback 必需）", false, null, 16, null), new ToolParam("apiKey", "string", "fallback API Key（add_fallback 必需）", false, null, 16, null), new ToolParam("model", "string", "fallback 模型名称（add_fallback/update_fallback 必需）", false, null, 16, null));
    }

    /**
     * Default-argument constructor: bit 1 of the mask replaces settingsManager with null and bit 2
     * replaces context. A mask of 3 therefore yields a tool with neither, and all four fallback
     * actions then return the "SettingsManager 不可用" error.
     */
    public /* synthetic */ ConfigTool(SettingsManager settingsManager, Context context, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : settingsManager, (i & 2) != 0 ? null : context);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getTimeoutMs() {
        return this.timeoutMs;
    }

        /**
         * Delegates to the Tool interface's default implementation; getSummary and validateArgs
         * below delegate the same way.
         */
        public ToolSchema getSpec() {
        return Tool.super.toSchema();
    }

        public String getSummary() {
        return Tool.super.describe();
    }

        public List validateArgs(Map map) {
        return Tool.super.validate(map);
    }

    @Override
    public Object execute(Map map, kotlin.coroutines.Continuation continuation) throws org.json.JSONException {
        // A non-String action, such as a number, is treated exactly like an absent one and gives
        // "Missing action".
        String action;
        Object actionArg = map.get("action");
        if (actionArg instanceof String) {
            action = (String) actionArg;
        } else {
            action = null;
        }
        if (action == null) {
            return new ApiResult.Error("Missing action", 0, 2, null);
        }
        // Matching is exact and case-sensitive, so "GET" lands in the default branch. Every
        // handler runs synchronously and its ApiResult is returned directly, without touching the
        // continuation.
        switch (action) {
            case "get":
                return getConfig(map);
            case "set":
                return setConfig(map);
            case "list":
                return listConfig(map);
            case "remove":
                return removeConfig(map);
            case "validate":
                return validateConfig();
            case "export":
                return exportConfig();
            case "import":
                return importConfig(map);
            case "add_fallback":
                return addFallback(map);
            case "update_fallback":
                return updateFallback(map);
            case "remove_fallback":
                return removeFallback(map);
            case "list_fallbacks":
                return listFallbacks(map);
            default:
                return new ApiResult.Error("Unknown action: " + action + ". Supported: get, set, list, remove, validate, export, import, add_fallback, update_fallback, remove_fallback, list_fallbacks", 0, 2, null);
        }
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public List getParams() {
        return this.params;
    }

    public final ApiResult getConfig(Map map) {
        String path;
        Object pathArg = map.get("path");
        if (pathArg instanceof String) {
            path = (String) pathArg;
        } else {
            path = null;
        }
        if (path == null) {
            return new ApiResult.Error("Missing path. Example: action=get path=ui.theme.primaryColor", 0, 2, null);
        }
        // With null as the default, any null result, whatever its cause, takes the not-found reply
        // at the end instead of an error.
        Object value = ConfigManager.INSTANCE.getOrDefault(path, null);
        if (value != null) {
            // The reply shows the value together with the simple name of its runtime class, taken
            // through Kotlin reflection.
            return new ApiResult.Success(kotlin.text.StringsKt.trimIndent("\n                配置路径: " + path + "\n                当前值: " + value + "\n                类型: " + kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(value.getClass()).getSimpleName() + "\n                "), null, 2, null);
        }
        return new ApiResult.Success("配置路径 '" + path + "' 不存在或值为 null。使用 action=list 查看所有配置。", null, 2, null);
    }

    public final ApiResult setConfig(Map map) {
        boolean isColorPath;
        ApiResult result;
        Integer minutes;
        String path;
        Object pathArg = map.get("path");
        if (pathArg instanceof String) {
            path = (String) pathArg;
        } else {
            path = null;
        }
        if (path == null) {
            return new ApiResult.Error("Missing path. Example: action=set path=ui.theme.mode value=dark", 0, 2, null);
        }
        Object rawValue = map.get("value");
        if (rawValue == null) {
            return new ApiResult.Error("Missing value. Example: action=set path=ui.theme.mode value=dark", 0, 2, null);
        }
        // The test is case-sensitive and can match anywhere in the path, so ui.theme.primaryColor
        // and ui.theme.accentColor are checked. Only String values go through the regex: "#3B82F6"
        // and "#3b82f6" pass, while "3B82F6" or "#FFF" are rejected.
        isColorPath = kotlin.text.StringsKt.contains(path, "Color", false);
        if (isColorPath && (rawValue instanceof String) && !new kotlin.text.Regex("^#[0-9A-Fa-f]{6}$").matches((CharSequence) rawValue)) {
            return new ApiResult.Error("Invalid color format: " + rawValue + ". Expected format: #RRGGBB (e.g., #3B82F6)", 0, 2, null);
        }
        // Exact path match only. The value is stringified first, so both "30" and an Integer 30
        // pass, while "0", "721" and "30.5" fail, either at toIntOrNull or at the inclusive 1..720
        // range.
        if (Intrinsics.areEqual(path, "agents.defaults.heartbeat.intervalMinutes")) {
            String text = rawValue.toString();
            if (text != null) {
                minutes = kotlin.text.StringsKt.toIntOrNull(text);
            } else {
                minutes = null;
            }
            if (minutes == null || !new kotlin.ranges.IntRange(1, 720).contains(minutes.intValue())) {
                return new ApiResult.Error("Invalid intervalMinutes: " + rawValue + ". Expected integer 1~720", 0, 2, null);
            }
        }
        // Conversion runs on the same string that passed validation, so an accepted interval of
        // "30" is stored as Integer 30.
        Object parsedValue = parseValue(rawValue.toString(), path);
        // ConfigManager reports the outcome as a boolean. On false, nothing is synced and the
        // Error reply below is returned.
        boolean saved = ConfigManager.INSTANCE.set(path, parsedValue);
        if (saved) {
            // Failures here are only logged. The value is already saved, so the caller still
            // receives the Success reply.
            try {
                App app = App.Companion.getInstance();
                // The resync runs before the heartbeat settings are loaded. The load happens for
                // every path, but only heartbeat paths act on it.
                SettingsManager.Companion.getInstance(app).syncFromJson();
                // A heartbeat setting reaches the running heartbeat as the settings now hold it.
                HeartbeatConfig heartbeat = HeartbeatConfig.Companion.load(app.getSharedPreferences("fensavio_settings", Context.MODE_PRIVATE));
                if (path.startsWith("agents.defaults.heartbeat.")) {
                    // Setting agents.defaults.heartbeat.enabled to false therefore stops the
                    // service at once. Any heartbeat change made while it is enabled pushes the
                    // freshly loaded config to the service.
                    if (heartbeat.enabled) {
                        com.fensavio.service.HeartbeatService.Companion.updateHeartbeatConfig(app, heartbeat);
                    } else {
                        com.fensavio.service.HeartbeatService.Companion.stopHeartbeat(app);
                    }
                }
                // The type name is the same Kotlin simple class name used in the reply below, so
                // log and reply agree.
                String typeName = kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(parsedValue.getClass()).getSimpleName();
                Log.i("ConfigTool", "Synced to SettingsManager: " + path + " = " + parsedValue + " (type=" + typeName + ")");
            } catch (Exception e) {
                Log.e("ConfigTool", "Failed to sync to SettingsManager", e);
            }
        }
        if (saved) {
            // The reply repeats the converted value, not the raw input, so "true" is shown as a
            // Boolean and "42" as an integer.
            result = new ApiResult.Success(kotlin.text.StringsKt.trimIndent("\n                ✅ 配置已更新\n                路径: " + path + "\n                新值: " + parsedValue + "\n                类型: " + kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(parsedValue.getClass()).getSimpleName() + "\n                \n                配置已保存到文件，部分设置需要重启应用后生效。\n                "), null, 2, null);
        } else {
            result = new ApiResult.Error("Failed to set config: " + path + ". Check if the path is valid.", 0, 2, null);
        }
        return result;
    }

    public final ApiResult listConfig(Map map) throws org.json.JSONException {
        String path;
        Object pathArg = map.get("path");
        if (pathArg instanceof String) {
            path = (String) pathArg;
        } else {
            path = null;
        }
        if (path == null) {
            // An absent path lists the root object, which the reply labels 根.
            path = "";
        }
        // A null object, for example for an unknown path, becomes the Error at the end.
        JSONObject object = ConfigManager.INSTANCE.getObject(path);
        if (object != null) {
            Iterator keyIterator = object.keys();
            // The keys are gathered into a list first so their count can be printed ahead of them.
            // The joinToString limit of -1 means no truncation, so the "..." marker is never used.
            List keys = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.asSequence(keyIterator));
            // toString(2) pretty-prints the subtree with two-space indentation beneath the key
            // lines.
            return new ApiResult.Success(kotlin.text.StringsKt.trimIndent("\n                配置路径: " + (path.length() == 0 ? "根" : path) + "\n                子项列表 (" + keys.size() + " 个):\n                " + kotlin.collections.CollectionsKt.joinToString(keys, "\n", "", "", -1, "...", key -> formatLine((String) key)) + "\n                \n                完整内容:\n                " + object.toString(2) + "\n                "), null, 2, null);
        }
        return new ApiResult.Error("配置路径 '" + path + "' 不存在。使用 action=list 查看根配置。", 0, 2, null);
    }

    public final ApiResult removeConfig(Map map) {
        String path;
        Object pathArg = map.get("path");
        if (pathArg instanceof String) {
            path = (String) pathArg;
        } else {
            path = null;
        }
        if (path == null) {
            return new ApiResult.Error("Missing path. Example: action=remove path=extensions.custom.testKey", 0, 2, null);
        }
        // Top-level sections and their direct children are protected from removal
        Iterator it = kotlin.collections.CollectionsKt.listOf("agents", "models", "ui", "system").iterator();
        while (it.hasNext()) {
            // The prefix test is case-sensitive and the segment count decides the outcome: ui (1
            // segment) and ui.theme (2) are refused, while ui.theme.mode (3) may be removed. Paths
            // outside the four prefixes, such as extensions.custom.testKey, go straight to
            // ConfigManager.
            if (kotlin.text.StringsKt.startsWith(path, (String) it.next(), false)
                    && kotlin.text.StringsKt.split(path, new String[]{"."}, false, 0).size() <= 2) {
                return new ApiResult.Error("Cannot delete protected config: " + path + ". Only custom extensions can be removed.", 0, 2, null);
            }
        }
        // ConfigManager.remove reports the outcome as a boolean; false becomes an Error that
        // suggests the path does not exist.
        return ConfigManager.INSTANCE.remove(path) ? new ApiResult.Success("✅ 配置已删除: " + path, null, 2, null) : new ApiResult.Error("Failed to remove config: " + path + ". Check if the path exists.", 0, 2, null);
    }

    public final ApiResult validateConfig() throws org.json.JSONException {
        // Reads the latest JSON object held by ConfigManager's flow and hands it to the validator.
        JSONObject config = (JSONObject) ConfigManager.INSTANCE.getFlow().getValue();
        List buildValidationIssues = ConfigValidator.INSTANCE.buildValidationIssues(config);
        if (buildValidationIssues.isEmpty()) {
            return new ApiResult.Success("✅ 配置验证通过，无错误", null, 2, null);
        }
        // Issues still produce a Success rather than an Error, with the note that the config stays
        // usable. Each issue is printed by formatError as "  - path: message".
        return new ApiResult.Success(kotlin.text.StringsKt.trimIndent("\n                ⚠️ 配置验证发现 " + buildValidationIssues.size() + " 个错误:\n                " + kotlin.collections.CollectionsKt.joinToString(buildValidationIssues, "\n", "", "", -1, "...", issue -> formatError((ConfigError) issue)) + "\n                \n                配置仍可正常使用，错误项会使用默认值。\n                "), null, 2, null);
    }

    public final ApiResult exportConfig() throws org.json.JSONException {
        // The whole config is returned inline inside a json fenced block, so the caller can pass
        // the JSON back unchanged as the json argument of import.
        return new ApiResult.Success(kotlin.text.StringsKt.trimIndent("\n            配置已导出:\n            \n            ```json\n            " + ConfigManager.INSTANCE.toJsonString() + "\n            ```\n            \n            可以保存此 JSON 并使用 action=import 导入。\n            "), null, 2, null);
    }

    public final ApiResult importConfig(Map map) {
        String json;
        Object jsonArg = map.get("json");
        if (jsonArg instanceof String) {
            json = (String) jsonArg;
        } else {
            json = null;
        }
        if (json == null) {
            return new ApiResult.Error("Missing json. Example: action=import json={...}", 0, 2, null);
        }
        try {
            // Parsed only to check syntax and then discarded; importJson receives the original
            // string. A JSON array or plain text fails here, and the parser's message is returned.
            new JSONObject(json);
        } catch (Exception e) {
            return new ApiResult.Error("Invalid JSON format: " + e.getMessage(), 0, 2, null);
        }
        // A false result from importJson gives a generic error after the syntax check has already
        // passed.
        return ConfigManager.INSTANCE.importJson(json) ? new ApiResult.Success("✅ 配置已导入并立即生效", null, 2, null) : new ApiResult.Error("Failed to import config. Check JSON format.", 0, 2, null);
    }

    public final ApiResult addFallback(Map map) throws org.json.JSONException {
        String provider;
        String baseUrl;
        String apiKey;
        // Resolved before any argument is read, so a tool with neither manager nor context reports
        // that first, even when arguments are also missing.
        SettingsManager settingsManager = getSettingsManager();
        if (settingsManager == null) {
            return new ApiResult.Error("SettingsManager 不可用。请检查 ConfigTool 构造是否传入了 context。", 0, 2, null);
        }
        Object providerArg = map.get("provider");
        if (providerArg instanceof String) {
            provider = (String) providerArg;
        } else {
            provider = null;
        }
        // Required arguments are checked in the order provider, baseUrl, apiKey, model, and only
        // the first missing one is reported. Only null is rejected, so empty strings pass.
        if (provider == null) {
            return new ApiResult.Error("Missing provider. Example: action=add_fallback provider=aliyun ...", 0, 2, null);
        }
        Object baseUrlArg = map.get("baseUrl");
        if (baseUrlArg instanceof String) {
            baseUrl = (String) baseUrlArg;
        } else {
            baseUrl = null;
        }
        if (baseUrl == null) {
            return new ApiResult.Error("Missing baseUrl. Example: action=add_fallback provider=aliyun baseUrl=https://api.deepseek.com/v1 ...", 0, 2, null);
        }
        Object apiKeyArg = map.get("apiKey");
        if (apiKeyArg instanceof String) {
            apiKey = (String) apiKeyArg;
        } else {
            apiKey = null;
        }
        if (apiKey == null) {
            return new ApiResult.Error("Missing apiKey. Example: action=add_fallback provider=aliyun apiKey=sk-xxx ...", 0, 2, null);
        }
        Object modelArg = map.get("model");
        String model = modelArg instanceof String ? (String) modelArg : null;
        if (model == null) {
            return new ApiResult.Error("Missing model. Example: action=add_fallback provider=aliyun model=deepseek-v3 ...", 0, 2, null);
        }
        Object nameArg = map.get("name");
        String nameValue = nameArg instanceof String ? (String) nameArg : null;
        // An absent name is stored as empty. The reply then shows "Fallback (默认)", and
        // listFallbacks shows "Fallback #N" for it.
        if (nameValue == null) {
            nameValue = "";
        }
        String fallbackName = nameValue;
        Object idArg = map.get("id");
        String requestedId = idArg instanceof String ? (String) idArg : null;
        // Switch to the requested provider so the fallback is attached to it
        if (!Intrinsics.areEqual(settingsManager.getCurrentProvider().getId(), provider)) {
            // The search covers the preset providers only and matches by exact id. A provider that
            // is already current skips it entirely.
            Iterator presets = ProviderInfo.Companion.getAll().iterator();
            ProviderInfo match = null;
            while (presets.hasNext()) {
                ProviderInfo candidate = (ProviderInfo) presets.next();
                if (Intrinsics.areEqual(candidate.getId(), provider)) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                // An unknown provider is rejected before anything is changed.
                return new ApiResult.Error("Unknown provider: " + provider, 0, 2, null);
            }
            // The switch is not undone afterwards, so the requested provider stays current once
            // this action returns.
            settingsManager.setCurrentProvider(match);
        }
        String fallbackId = null;
        // A non-empty id is kept as given. An empty or absent id becomes the first 8 characters of
        // a random UUID, which is its first hex group, e.g. 1f0c3a9b.
        if (requestedId != null) {
            if (requestedId.length() > 0) {
                fallbackId = requestedId;
            }
            if (fallbackId == null) {
                fallbackId = kotlin.text.StringsKt.take(UUID.randomUUID().toString(), 8);
            }
        } else {
            fallbackId = kotlin.text.StringsKt.take(UUID.randomUUID().toString(), 8);
        }
        FallbackEntry fallbackProvider = new FallbackEntry(fallbackId, fallbackName, baseUrl, apiKey, model);
        settingsManager.addFallbackProvider(fallbackProvider);
        String id = fallbackProvider.getId();
        CharSequence displayedName = fallbackProvider.getName();
        String shownName = String.valueOf(displayedName.length() == 0 ? "Fallback (默认)" : displayedName);
        // The Success carries the new entry as its data, alongside a message that echoes provider,
        // model and base URL.
        return new ApiResult.Success(fallbackProvider, "✅ Fallback 已添加\n  ID: " + id + "\n  名称: " + shownName + "\n  Provider: " + provider + "\n  Model: " + model + "\n  Base URL: " + baseUrl + "\n配置已同步到 JSON。");
    }

    public final ApiResult removeFallback(Map map) throws org.json.JSONException {
        String provider;
        String id;
        SettingsManager settingsManager = getSettingsManager();
        if (settingsManager == null) {
            return new ApiResult.Error("SettingsManager 不可用。请检查 ConfigTool 构造是否传入了 context。", 0, 2, null);
        }
        Object providerArg = map.get("provider");
        if (providerArg instanceof String) {
            provider = (String) providerArg;
        } else {
            provider = null;
        }
        if (provider == null) {
            return new ApiResult.Error("Missing provider. Example: action=remove_fallback provider=aliyun ...", 0, 2, null);
        }
        Object idArg = map.get("id");
        if (idArg instanceof String) {
            id = (String) idArg;
        } else {
            id = null;
        }
        if (id == null) {
            return new ApiResult.Error("Missing id. Example: action=remove_fallback provider=aliyun id=abc12345 ...", 0, 2, null);
        }
        // Same provider switch as in addFallback, so the lookup below runs in the requested
        // provider's list.
        if (!Intrinsics.areEqual(settingsManager.getCurrentProvider().getId(), provider)) {
            Iterator presets = ProviderInfo.Companion.getAll().iterator();
            ProviderInfo match = null;
            while (presets.hasNext()) {
                ProviderInfo candidate = (ProviderInfo) presets.next();
                if (Intrinsics.areEqual(candidate.getId(), provider)) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                return new ApiResult.Error("Unknown provider: " + provider, 0, 2, null);
            }
            settingsManager.setCurrentProvider(match);
        }
        FallbackEntry fallbackProvider = null;
        // Reads the current provider's fallback list from the settings snapshot taken after the
        // switch. The first entry with an equal id is used.
        Iterator it = ((AppSettings) settingsManager.getSettings().getValue()).getCurrentProviderConfig().getFallbackProviders().iterator();
        while (true) {
            if (it.hasNext()) {
                FallbackEntry candidate = (FallbackEntry) it.next();
                if (Intrinsics.areEqual(candidate.getId(), id)) {
                    fallbackProvider = candidate;
                    break;
                }
            } else {
                break;
            }
        }
        FallbackEntry existing = fallbackProvider;
        if (existing == null) {
            return new ApiResult.Error("Fallback '" + id + "' 不存在于 " + provider, 0, 2, null);
        }
        // Removal is by id on the current provider, which the switch above made the requested one.
        settingsManager.removeFallbackProvider(id);
        // The name in the reply comes from the entry found before removal, and the removed id is
        // the Success payload.
        return new ApiResult.Success(id, "✅ Fallback 已删除\n  ID: " + id + "\n  名称: " + existing.getName() + "\n  Provider: " + provider + "\nAPI Key 已从加密存储清理。配置已同步到 JSON。");
    }

    public final ApiResult updateFallback(Map map) throws org.json.JSONException {
        String provider;
        String id;
        FallbackEntry existing;
        SettingsManager settingsManager = getSettingsManager();
        if (settingsManager == null) {
            return new ApiResult.Error("SettingsManager 不可用。请检查 ConfigTool 构造是否传入了 context。", 0, 2, null);
        }
        Object providerArg = map.get("provider");
        if (providerArg instanceof String) {
            provider = (String) providerArg;
        } else {
            provider = null;
        }
        if (provider == null) {
            return new ApiResult.Error("Missing provider. Example: action=update_fallback provider=aliyun ...", 0, 2, null);
        }
        Object idArg = map.get("id");
        if (idArg instanceof String) {
            id = (String) idArg;
        } else {
            id = null;
        }
        if (id == null) {
            return new ApiResult.Error("Missing id. Example: action=update_fallback provider=aliyun id=abc12345 ...", 0, 2, null);
        }
        if (!Intrinsics.areEqual(settingsManager.getCurrentProvider().getId(), provider)) {
            Iterator presets = ProviderInfo.Companion.getAll().iterator();
            ProviderInfo match = null;
            while (presets.hasNext()) {
                ProviderInfo candidate = (ProviderInfo) presets.next();
                if (Intrinsics.areEqual(candidate.getId(), provider)) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                return new ApiResult.Error("Unknown provider: " + provider, 0, 2, null);
            }
            settingsManager.setCurrentProvider(match);
        }
        // Same lookup as in removeFallback. The loop exits with existing set to the first match,
        // or to null once the list runs out.
        Iterator it = ((AppSettings) settingsManager.getSettings().getValue()).getCurrentProviderConfig().getFallbackProviders().iterator();
        while (true) {
            if (it.hasNext()) {
                FallbackEntry candidate = (FallbackEntry) it.next();
                if (Intrinsics.areEqual(candidate.getId(), id)) {
                    existing = candidate;
                    break;
                }
            } else {
                existing = null;
                break;
            }
        }
        if (existing == null) {
            // The error lists every id in the current provider's list, joined with ", ", e.g.
            // "ab12cd34, 9f8e7d6c". It lists nothing when the list is empty.
            return new ApiResult.Error("Fallback '" + id + "' 不存在于 " + provider + "。可用 ID: " + kotlin.collections.CollectionsKt.joinToString(((AppSettings) settingsManager.getSettings().getValue()).getCurrentProviderConfig().getFallbackProviders(), ", ", "", "", -1, "...", item -> fallbackId((FallbackEntry) item)), 0, 2, null);
        }
        // Each of name, baseUrl, apiKey and model is optional. An absent or non-String value keeps
        // the existing one, while an explicit empty string replaces it.
        Object nameArg = map.get("name");
        String newName;
        if (nameArg instanceof String) {
            newName = (String) nameArg;
        } else {
            newName = null;
        }
        if (newName == null) {
            newName = existing.getName();
        }
        Object baseUrlArg = map.get("baseUrl");
        String newBaseUrl;
        if (baseUrlArg instanceof String) {
            newBaseUrl = (String) baseUrlArg;
        } else {
            newBaseUrl = null;
        }
        if (newBaseUrl == null) {
            newBaseUrl = existing.getBaseUrl();
        }
        Object apiKeyArg = map.get("apiKey");
        String newApiKey;
        if (apiKeyArg instanceof String) {
            newApiKey = (String) apiKeyArg;
        } else {
            newApiKey = null;
        }
        if (newApiKey == null) {
            newApiKey = existing.getApiKey();
        }
        Object modelArg = map.get("model");
        String newModel = null;
        if (modelArg instanceof String) {
            newModel = (String) modelArg;
        }
        // The id always comes from the existing entry, so the updated fallback stays addressable
        // by the same id.
        FallbackEntry updated = new FallbackEntry(existing.getId(), newName, newBaseUrl, newApiKey, newModel == null ? existing.getModel() : newModel);
        settingsManager.updateFallbackProvider(id, updated);
        return new ApiResult.Success(updated, "✅ Fallback 已更新\n  ID: " + id + "\n  名称: " + updated.getName() + "\n  Model: " + updated.getModel() + "\n  Base URL: " + updated.getBaseUrl() + "\n配置已同步到 JSON。");
    }

    public final ApiResult listFallbacks(Map map) {
        String provider;
        SettingsManager settingsManager = getSettingsManager();
        if (settingsManager == null) {
            return new ApiResult.Error("SettingsManager 不可用。请检查 ConfigTool 构造是否传入了 context。", 0, 2, null);
        }
        Object providerArg = map.get("provider");
        if (providerArg instanceof String) {
            provider = (String) providerArg;
        } else {
            provider = null;
        }
        if (provider == null) {
            return new ApiResult.Error("Missing provider. Example: action=list_fallbacks provider=aliyun", 0, 2, null);
        }
        if (!Intrinsics.areEqual(settingsManager.getCurrentProvider().getId(), provider)) {
            Iterator presets = ProviderInfo.Companion.getAll().iterator();
            ProviderInfo match = null;
            while (presets.hasNext()) {
                ProviderInfo candidate = (ProviderInfo) presets.next();
                if (Intrinsics.areEqual(candidate.getId(), provider)) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                return new ApiResult.Error("Unknown provider: " + provider, 0, 2, null);
            }
            settingsManager.setCurrentProvider(match);
        }
        List fallbacks = ((AppSettings) settingsManager.getSettings().getValue()).getCurrentProviderConfig().getFallbackProviders();
        if (fallbacks.isEmpty()) {
            // No fallbacks gives a Success with an empty list as its data, not an Error.
            return new ApiResult.Success(kotlin.collections.CollectionsKt.emptyList(), "ℹ️ Provider '" + provider + "' 当前无 fallback 配置。");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("📋 Provider '" + provider + "' 的 Fallback 列表 (" + fallbacks.size() + " 个):");
        sb.append('\n');
        int i = 0;
        // Numbering starts at 1 and i keeps the previous number, so the third entry prints as "
        // 3. ..." and is named "Fallback #3" when its name is empty.
        for (Object item : fallbacks) {
            int number = i + 1;
            FallbackEntry fallbackProvider = (FallbackEntry) item;
            // Only whether a key is set is shown, never the key itself: a non-empty key gives "✅
            // 已配置" and an empty one "❌ 未配置".
            String keyMark = fallbackProvider.getApiKey().length() > 0 ? "✅" : "❌";
            sb.append('\n');
            CharSequence label = fallbackProvider.getName();
            if (label.length() == 0) {
                label = "Fallback #" + number;
            }
            sb.append("  " + number + ". " + label);
            sb.append('\n');
            sb.append("     ID: " + fallbackProvider.getId());
            sb.append('\n');
            sb.append("     Model: " + fallbackProvider.getModel());
            sb.append('\n');
            sb.append("     Base URL: " + fallbackProvider.getBaseUrl());
            sb.append('\n');
            sb.append("     API Key: " + keyMark + " " + (fallbackProvider.getApiKey().length() > 0 ? "已配置" : "未配置"));
            sb.append('\n');
            i = number;
        }
        String text = sb.toString();
        // trimEnd removes the newline left after the last entry. The data is the list itself.
        return new ApiResult.Success(fallbacks, kotlin.text.StringsKt.trimEnd((CharSequence) text).toString());
    }

    // Converts the textual value to Boolean, Integer, Long or Double where it looks like one;
    // keys known to hold integers are matched by the last path segment.
    public final Object parseValue(String text, String path) {
        // Only exact lowercase "true" and "false" become Booleans; "True" falls through and ends
        // up as a String.
        if (Intrinsics.areEqual(text, "true")) {
            return Boolean.TRUE;
        }
        if (Intrinsics.areEqual(text, "false")) {
            return Boolean.FALSE;
        }
        // The last segment is taken, or the whole path when it has no dot. So models.x.maxTokens
        // with "4096" gives Integer 4096, and "4096.5" stays the String "4096.5", skipping the
        // Long and Double rules.
        if (kotlin.collections.SetsKt.setOf(new String[]{"contextWindow", "maxTokens", "ackMaxChars", "timeoutSeconds", "activeHoursStart", "activeHoursEnd", "reserveTokens", "keepRecentTokens", "maxEntries", "dailyResetHour"}).contains(kotlin.text.StringsKt.substringAfterLast(path, ".", path))) {
            Integer intValue = kotlin.text.StringsKt.toIntOrNull(text);
            if (intValue != null) {
                return intValue;
            }
            return text;
        }
        // "42" gives Integer 42 and "3000000000" gives Long because it lies outside int range.
        // "12345678901234567890" exceeds Long, so toLongOrNull fails and it falls through.
        if (new kotlin.text.Regex("^-?\\d+$").matches(text)) {
            Long longValue = kotlin.text.StringsKt.toLongOrNull(text);
            if (longValue != null) {
                if (!kotlin.ranges.RangesKt.intRangeContains((kotlin.ranges.ClosedRange<Integer>) new kotlin.ranges.IntRange(Integer.MIN_VALUE, Integer.MAX_VALUE), longValue.longValue())) {
                    return longValue;
                }
                return Integer.valueOf((int) longValue.longValue());
            }
        }
        // A Double needs digits on both sides of one dot: "1.5" and "-0.5" convert, while ".5",
        // "1." and "1e5" do not.
        if (new kotlin.text.Regex("^-?\\d+\\.\\d+$").matches(text)) {
            Double doubleValue = kotlin.text.StringsKt.toDoubleOrNull(text);
            if (doubleValue != null) {
                return doubleValue;
            }
        }
        // Everything else stays text, e.g. "dark", "#3B82F6" or an integer string too large for
        // Long.
        return text;
    }

    public final SettingsManager getSettingsManager() {
        // The injected manager wins. Otherwise the context-based singleton is used, and null is
        // returned when neither is available.
        if (this.settingsManager != null) {
            return this.settingsManager;
        }
        if (this.context == null) {
            return null;
        }
        // Any exception from the singleton lookup becomes null, and callers turn null into the
        // "不可用" error.
        try {
            return SettingsManager.Companion.getInstance(this.context);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Formats one key line for listConfig's joinToString.
     */
    public static final CharSequence formatLine(String key) {
        return "  - " + key;
    }

    /**
     * Supplies the id text for the list of available ids in updateFallback's not-found error.
     */
    public static final CharSequence fallbackId(FallbackEntry it) {
        return it.getId();
    }

    /**
     * Formats one validation issue as a bulleted "path: message" line for validateConfig.
     */
    public static final CharSequence formatError(ConfigError it) {
        return "  - " + it.getPath() + ": " + it.getMessage();
    }
}
