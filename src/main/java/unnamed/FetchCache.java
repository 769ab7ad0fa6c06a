/*
 * Two-level cache of FetchResult values keyed by URL, format and render mode. The first level is a
 * static in-memory map that all instances share; the second is one JSON file per key in a
 * fetch_cache folder under the app cache directory. get checks memory first, then the file, and
 * copies a valid file hit back into memory. put writes memory first, then the file, and logs any
 * file error without rethrowing it. Entries older than 15 minutes count as expired, and the memory
 * map is cut back to 8 entries by removing the earliest-inserted keys.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FetchCache {
    public static final Defaults Companion;
    /**
     * Upper bound that trimMemoryCache enforces after each insertion into memoryCache.
     */
    public static final int MAX_MEMORY_ENTRIES = 8;
    /**
     * 900000 ms is 15 minutes. isExpired uses a strict greater-than test, so an entry exactly
     * 900000 ms old is still fresh.
     */
    private static final long TTL_MS = 900000L;
    /**
     * Static, so every FetchCache instance reads and writes the same map. Its LinkedHashMap
     * insertion order decides which keys trimming removes, and putting an existing key again keeps
     * its original position.
     */
    public static final Map<String, CacheEntry> memoryCache;
    private static final String TAG = "FetchCache";
    public final Context context;
    public final File cacheDir;

    /**
     * Pairs a FetchResult with its URL, format and creation time. The timestamp drives expiry, and
     * the stored URL is compared on every read because the key holds only a hash of it.
     */
    public static final class CacheEntry {
        public static final Parser2 Companion;
        public final String format;
        public final FetchResult result;


        public final String url;
        public final long timestamp;

        public CacheEntry(String url, String format, FetchResult result, long timestamp) {
            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(format, "format");
            Intrinsics.checkNotNullParameter(result, "result");
            this.url = url;
            this.format = format;
            this.result = result;
            this.timestamp = timestamp;
        }

        public static final class Parser2 {
            public Parser2(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }

            public Parser2() {
            }

            /**
             * Reverse of toJson. The fields url, format, timestamp, result.url and result.content
             * are required and throw JSONException when missing. title, excerpt, author and
             * publishedDate default to null, wordCount defaults to 0, and the result format
             * defaults to "markdown".
             */
            public final CacheEntry fromJson(JSONObject json) throws org.json.JSONException {
                Intrinsics.checkNotNullParameter(json, "json");

                JSONObject resultJson = json.getJSONObject("result");
                String url = json.getString("url");
                Intrinsics.checkNotNullExpressionValue(url, "getString(...)");
                String format = json.getString("format");
                Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
                long timestamp = json.getLong("timestamp");

                String resultUrl = resultJson.getString("url");
                Intrinsics.checkNotNullExpressionValue(resultUrl, "getString(...)");

                FetchResult result = new FetchResult(
                        resultUrl,
                        resultJson.optString("title", (String) null),
                        resultJson.getString("content"),
                        resultJson.optString("excerpt", (String) null),
                        resultJson.optString("author", (String) null),
                        resultJson.optString("publishedDate", (String) null),
                        resultJson.optInt("wordCount", 0),
                        resultJson.optString("format", "markdown")
                );

                return new CacheEntry(url, format, result, timestamp);
            }
        }

        static {
            Companion = new Parser2();
        }

        public final FetchResult getResult() {
            return this.result;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        /**
         * Null optional strings are left out rather than written as JSON null, and fromJson's
         * optString defaults turn the missing keys back into null.
         */
        public final JSONObject toJson() throws org.json.JSONException {
            JSONObject json = new JSONObject();
            json.put("url", this.url);
            json.put("format", this.format);
            json.put("timestamp", this.timestamp);


            JSONObject resultJson = new JSONObject();
            resultJson.put("url", this.result.getUrl());
            FetchResult fetchResult = this.result;
            String title = fetchResult.getTitle();
            if (title != null) {
                resultJson.put("title", title);
            }
            resultJson.put("content", this.result.getContent());
            FetchResult fetchResult2 = this.result;
            String excerpt = fetchResult2.getExcerpt();
            if (excerpt != null) {
                resultJson.put("excerpt", excerpt);
            }
            FetchResult fetchResult3 = this.result;
            String author = fetchResult3.getAuthor();
            if (author != null) {
                resultJson.put("author", author);
            }
            FetchResult fetchResult4 = this.result;
            String publishedDate = fetchResult4.getPublishedDate();
            if (publishedDate != null) {
                resultJson.put("publishedDate", publishedDate);
            }
            resultJson.put("wordCount", this.result.getWordCount());
            resultJson.put("format", this.result.getFormat());
            Unit unit = Unit.INSTANCE;

            json.put("result", resultJson);
            return json;
        }

        public String toString() {
            String str = this.url;
            String str2 = this.format;
            FetchResult fetchResult = this.result;
            long j = this.timestamp;

            return "CacheEntry(url=" + str + ", format=" + str2 + ", result=" + fetchResult + ", timestamp=" + j + ")";
        }

        public int hashCode() {
            // Combines all four fields with the multiplier 31, using the same fields that equals
            // compares.
            return (((((this.url.hashCode() * 31) + this.format.hashCode()) * 31) + this.result.hashCode()) * 31) + Long.hashCode(this.timestamp);
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CacheEntry)) {
                return false;
            }
            CacheEntry other = (CacheEntry) obj;

            if (!Intrinsics.areEqual(this.url, other.url)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.format, other.format)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.result, other.result)) {
                return false;
            }

            return this.timestamp == other.timestamp;
        }
    }

    public static final class Defaults {
        public Defaults(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public Defaults() {
        }

    }

    static {
        Companion = new Defaults();
        memoryCache = new LinkedHashMap();
    }

    public FetchCache(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
        // Creates the fetch_cache folder under the context's cache directory here, so later cache
        // file writes have an existing parent directory.
        this.cacheDir = new File(this.context.getCacheDir(), "fetch_cache");
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
    }

    /**
     * The key is the url hash in hex, an underscore, the format, and "_" plus the render mode
     * unless it is "static". For example, a hash of 255 with format "text" gives "ff_text". A
     * negative hash keeps its sign, as in "-ff_text".
     */
    public final String buildKey(String url, String format, String renderMode) {
        // Different URLs can produce the same hash and so the same key, which is why get compares
        // the stored url. A null renderMode is not "static", so "_null" is appended.
        String urlHash = Integer.toString(url.hashCode(), kotlin.text.CharsKt.checkRadix(16));
        Intrinsics.checkNotNullExpressionValue(urlHash, "toString(...)");
        return urlHash + "_" + format + ("static".equals(renderMode) ? "" : "_" + renderMode);
    }

    /**
     * Returns null on a miss, on a URL mismatch, on expiry, or when the file cannot be read or
     * parsed.
     */
    public final FetchResult get(String url, String format, String renderMode) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(format, "format");

        String key = buildKey(url, format, renderMode);
        Map<String, CacheEntry> map = memoryCache;

        CacheEntry cached = map.get(key);
        if (cached != null) {
            CacheEntry cached2 = cached;
            // Requires both freshness and an exact URL match. An expired or mismatched memory
            // entry is not removed here and falls through to the file lookup.
            if (!isExpired(cached2) && url.equals(cached2.url)) {
                Log.d(TAG, "Cache hit (memory): " + url);
                return cached2.getResult();
            }
        }

        File cacheFile = new File(this.cacheDir, key + ".json");
        if (cacheFile.exists()) {
            try {
                String jsonStr = kotlin.io.FilesKt.readText(cacheFile, kotlin.text.Charsets.UTF_8);
                JSONObject json = new JSONObject(jsonStr);
                CacheEntry entry = CacheEntry.Companion.fromJson(json);
                // On a hash collision this returns null at once, without deleting the file or
                // checking its age.
                if (!url.equals(entry.url)) {
                    return null;
                }
                if (!isExpired(entry)) {
                    Log.d(TAG, "Cache hit (file): " + url);
                    // Puts the file hit into memory and then trims, so the map stays within
                    // MAX_MEMORY_ENTRIES.
                    map.put(key, entry);
                    trimMemoryCache();
                    return entry.getResult();
                }

                // Deletes the expired file and drops the memory entry for the key, so neither
                // level returns this entry again.
                cacheFile.delete();
                map.remove(key);
                Log.d(TAG, "Cache expired: " + url);
            } catch (Exception e) {
                Log.w(TAG, "Failed to read cache: " + e.getMessage());
                cacheFile.delete();
            }
        }
        return null;
    }

    public final boolean isExpired(CacheEntry entry) {
        // An entry stamped at 1000 ms, checked at 901001 ms, has an age of 900001, which is
        // greater than 900000, so it is expired.
        return System.currentTimeMillis() - entry.getTimestamp() > TTL_MS;
    }

    private static void trimMemoryCache() {
        // Repeatedly removes the first key in iteration order, which for a LinkedHashMap is the
        // earliest inserted, until at most 8 entries remain.
        while (memoryCache.size() > MAX_MEMORY_ENTRIES) {
            memoryCache.remove(memoryCache.keySet().iterator().next());
        }
    }

    public final void put(String url, String format, String renderMode, FetchResult result) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(format, "format");
        Intrinsics.checkNotNullParameter(result, "result");

        String key = buildKey(url, format, renderMode);
        // The timestamp is taken now, so each put restarts the 15-minute window for its key.
        CacheEntry entry = new CacheEntry(url, format, result, System.currentTimeMillis());

        // Memory is updated before the file write, so if the write fails, get can still return the
        // entry from memory.
        memoryCache.put(key, entry);
        trimMemoryCache();
        Log.d(TAG, "Cache put (memory): " + url);

        try {
            File cacheFile = new File(this.cacheDir, key + ".json");
            String jsonStr = entry.toJson().toString();
            Intrinsics.checkNotNullExpressionValue(jsonStr, "toString(...)");
            // Replaces any existing file for the same key.
            kotlin.io.FilesKt.writeText(cacheFile, jsonStr, kotlin.text.Charsets.UTF_8);
            Log.d(TAG, "Cache put (file): " + url);
        } catch (Exception e) {
            Log.w(TAG, "Failed to write cache: " + e.getMessage());
        }
    }
}
