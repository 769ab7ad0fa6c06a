/*
 * Holds one server connection's settings in final fields and converts them to and from org.json
 * objects. Values come in through the full constructor, through the mask constructor that fills
 * defaults, or through Companion.fromJson, which applies the same defaults for absent keys. toJson
 * writes the values back under the same keys. Equality and hashing cover all twelve fields.
 */
package unnamed;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration for an MCP server connection.
 *
 * @property name Name of this MCP server.
 * @property url URL of the server.
 * @property transport Transport type, "http" by default.
 * @property command Command to launch.
 * @property args Arguments for the command.
 * @property env Environment variables for the command.
 * @property headers HTTP headers for requests to this server.
 * @property enabled Whether this server is enabled.
 * @property description Description of this server.
 * @property toolPrefix Prefix for tool names from this server.
 * @property timeoutSeconds Timeout in seconds.
 * @property reconnect Whether to reconnect.
 */
public final class McpServerConfig {
	public static final Companion Companion = new Companion(null);
	/**
	 * Set to 8 in the static initializer at the end of the class.
	 */
	public static final int stable;
	public final String name;
	public final String url;
	public final String transport;
	public final String command;
	public final List args;
	public final Map env;
	public final Map headers;
	public final boolean enabled;
	public final String description;
	public final String toolPrefix;
	public final int timeoutSeconds;
	public final boolean reconnect;

	/**
	 * Stores every argument as given, with no null checks and no copies of args, env or headers.
	 * Later changes to those collections therefore show through the getters, equals and toJson.
	 */
	public McpServerConfig(String name, String url, String transport, String command, List args, Map env, Map headers, boolean enabled, String description, String toolPrefix, int timeoutSeconds, boolean reconnect) {
		this.name = name;
		this.url = url;
		this.transport = transport;
		this.command = command;
		this.args = args;
		this.env = env;
		this.headers = headers;
		this.enabled = enabled;
		this.description = description;
		this.toolPrefix = toolPrefix;
		this.timeoutSeconds = timeoutSeconds;
		this.reconnect = reconnect;
	}

	/**
	 * Fills a default for each argument whose bit is set in mask: 2 sets url to "", 4 sets
	 * transport to "http", 8 sets command to "", 16 gives an empty args list, 32 and 64 give empty
	 * env and headers maps, 128 sets enabled to true, 256 sets description to "", 512 sets
	 * toolPrefix to "", 1024 sets timeoutSeconds to 30, and 2048 sets reconnect to true. Bit 1 is
	 * never tested, so name is always taken as passed. For mask 12, transport becomes "http" and
	 * command becomes "", while every other argument passes through unchanged.
	 */
	public McpServerConfig(String name, String url, String transport, String command, List args, Map env, Map headers, boolean enabled, String description, String toolPrefix, int timeoutSeconds, boolean reconnect, int mask, DefaultConstructorMarker constructorMarker) {
		this(name, (mask & 2) != 0 ? "" : url, (mask & 4) != 0 ? "http" : transport, (mask & 8) != 0 ? "" : command, (mask & 16) != 0 ? CollectionsKt.emptyList() : args, (mask & 32) != 0 ? MapsKt.emptyMap() : env, (mask & 64) != 0 ? MapsKt.emptyMap() : headers, (mask & 128) != 0 ? true : enabled, (mask & 256) != 0 ? "" : description, (mask & 512) != 0 ? "" : toolPrefix, (mask & 1024) != 0 ? 30 : timeoutSeconds, (mask & 2048) != 0 ? true : reconnect);
	}

	public final List getArgs() {
		return this.args;
	}

	public final String getCommand() {
		return this.command;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final Map getEnv() {
		return this.env;
	}

	public final Map getHeaders() {
		return this.headers;
	}

	public final String getName() {
		return this.name;
	}

	public final int getTimeoutSeconds() {
		return this.timeoutSeconds;
	}

	public final String getTransport() {
		return this.transport;
	}

	public final String getUrl() {
		return this.url;
	}

	/**
	 * Compares all twelve fields in declaration order and returns false at the first difference.
	 * Strings, the list and the maps use null-tolerant areEqual; the booleans and the int use ==.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof McpServerConfig) {
			McpServerConfig mcpServerConfig = (McpServerConfig) other;
			if (!Intrinsics.areEqual(this.name, mcpServerConfig.name)) {
				return false;
			}
			if (!Intrinsics.areEqual(this.url, mcpServerConfig.url)) {
				return false;
			}
			if (!Intrinsics.areEqual(this.transport, mcpServerConfig.transport)) {
				return false;
			}
			if (!Intrinsics.areEqual(this.command, mcpServerConfig.command)) {
				return false;
			}
			if (!Intrinsics.areEqual(this.args, mcpServerConfig.args)) {
				return false;
			}
			if (!Intrinsics.areEqual(this.env, mcpServerConfig.env)) {
				return false;
			}
			if (!Intrinsics.areEqual(this.headers, mcpServerConfig.headers)) {
				return false;
			}
			if (this.enabled != mcpServerConfig.enabled) {
				return false;
			}
			if (!Intrinsics.areEqual(this.description, mcpServerConfig.description)) {
				return false;
			}
			if (!Intrinsics.areEqual(this.toolPrefix, mcpServerConfig.toolPrefix)) {
				return false;
			}
			if (this.timeoutSeconds != mcpServerConfig.timeoutSeconds) {
				return false;
			}
			return this.reconnect == mcpServerConfig.reconnect;
		}
		return false;
	}

	public int hashCode() {
		// Folds the field hashes in declaration order as h = h * 31 + next, using Boolean.hashCode
		// and Integer.hashCode for primitives, so equal configs hash alike. Every object field is
		// dereferenced here and must not be null.
		int iA = ((((((((((((((((((((this.name.hashCode() * 31) + this.url.hashCode()) * 31) + this.transport.hashCode()) * 31) + this.command.hashCode()) * 31) + this.args.hashCode()) * 31) + this.env.hashCode()) * 31) + this.headers.hashCode()) * 31) + Boolean.hashCode(this.enabled)) * 31) + this.description.hashCode()) * 31) + this.toolPrefix.hashCode()) * 31) + Integer.hashCode(this.timeoutSeconds)) * 31;
		return iA + Boolean.hashCode(this.reconnect);
	}

	/**
	 * Writes the twelve keys that fromJson reads. args becomes a JSONArray, and env and headers
	 * become nested JSONObjects built from the stored collections.
	 */
	public final JSONObject toJson() throws org.json.JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", this.name);
		jsonObject.put("url", this.url);
		jsonObject.put("transport", this.transport);
		jsonObject.put("command", this.command);
		jsonObject.put("args", new JSONArray(this.args));
		jsonObject.put("env", new JSONObject(this.env));
		jsonObject.put("headers", new JSONObject(this.headers));
		jsonObject.put("enabled", this.enabled);
		jsonObject.put("description", this.description);
		jsonObject.put("toolPrefix", this.toolPrefix);
		jsonObject.put("timeoutSeconds", this.timeoutSeconds);
		jsonObject.put("reconnect", this.reconnect);
		return jsonObject;
	}

	/**
	 * Lists every field in declaration order, including the full contents of env and headers.
	 */
	public String toString() {
		String str = this.name;
		String str2 = this.url;
		String str3 = this.transport;
		String str4 = this.command;
		return "McpServerConfig(name=" + str + ", url=" + str2 + ", transport=" + str3 + ", command=" + str4 + ", args=" + this.args + ", env=" + this.env + ", headers=" + this.headers + ", enabled=" + this.enabled + ", description=" + this.description + ", toolPrefix=" + this.toolPrefix + ", timeoutSeconds=" + this.timeoutSeconds + ", reconnect=" + this.reconnect + ")";
	}

	static {
		stable = 8;
	}

	/**
	 * Holds the JSON factory; the constructor that takes a DefaultConstructorMarker just forwards
	 * to the no-argument one.
	 */
	public static final class Companion {
		public Companion() {
		}

		public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}

		/**
		 * Builds a config from JSON. name is required, and getString throws JSONException when it
		 * is missing; every other key falls back to the same default as the mask constructor. For
		 * {"name":"a","timeoutSeconds":5}, the result has url "", transport "http", empty args,
		 * env and headers, enabled and reconnect true, and timeoutSeconds 5.
		 */
		public static McpServerConfig fromJson(JSONObject json) throws org.json.JSONException {
			Intrinsics.checkNotNullParameter(json, "json");
			// If args is missing or is not an array, optJSONArray returns null and this list stays
			// empty.
			List arrayList = new ArrayList();
			JSONArray argsArray = json.optJSONArray("args");
			if (argsArray != null) {
				int iK = argsArray.length();
				for (int i = 0; i < iK; i++) {
					String strI = argsArray.getString(i);
					Intrinsics.checkNotNullExpressionValue(strI, "getString(...)");
					arrayList.add(strI);
				}
			}
			// LinkedHashMap keeps the env keys in the order keys() yields them; a missing or
			// non-object env gives an empty map.
			Map linkedHashMap2 = new LinkedHashMap();
			JSONObject jsonObjectB = json.optJSONObject("env");
			if (jsonObjectB != null) {
				Iterator itS = jsonObjectB.keys();
				Intrinsics.checkNotNullExpressionValue(itS, "keys(...)");
				while (itS.hasNext()) {
					String str = (String) itS.next();
					linkedHashMap2.put(str, jsonObjectB.getString(str));
				}
			}
			// Headers are read the same way as env, into a separate map.
			Map linkedHashMap3 = new LinkedHashMap();
			JSONObject jsonObjectB2 = json.optJSONObject("headers");
			if (jsonObjectB2 != null) {
				Iterator itS2 = jsonObjectB2.keys();
				Intrinsics.checkNotNullExpressionValue(itS2, "keys(...)");
				while (itS2.hasNext()) {
					String str2 = (String) itS2.next();
					linkedHashMap3.put(str2, jsonObjectB2.getString(str2));
				}
			}
			String strL = json.getString("name");
			Intrinsics.checkNotNullExpressionValue(strL, "getString(...)");
			String strG = json.optString("url", "");
			Intrinsics.checkNotNullExpressionValue(strG, "optString(...)");
			String strG2 = json.optString("transport", "http");
			Intrinsics.checkNotNullExpressionValue(strG2, "optString(...)");
			String strG3 = json.optString("command", "");
			Intrinsics.checkNotNullExpressionValue(strG3, "optString(...)");
			Map map = linkedHashMap2;
			boolean zX = json.optBoolean("enabled", true);
			String strG4 = json.optString("description", "");
			Intrinsics.checkNotNullExpressionValue(strG4, "optString(...)");
			String strG5 = json.optString("toolPrefix", "");
			Intrinsics.checkNotNullExpressionValue(strG5, "optString(...)");
			// When absent, timeoutSeconds defaults to 30 and reconnect to true, matching the mask
			// constructor.
			return new McpServerConfig(strL, strG, strG2, strG3, arrayList, map, linkedHashMap3, zX, strG4, strG5, json.optInt("timeoutSeconds", 30), json.optBoolean("reconnect", true));
		}
	}
}
