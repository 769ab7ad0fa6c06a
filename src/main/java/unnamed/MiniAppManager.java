/*
 * Manages mini apps kept as subdirectories of a workspace "miniapps" folder, each described by a
 * manifest.json. init resolves and creates that folder once, then loads the list. reload rescans
 * the subdirectories into the shared apps list, skipping folders with no manifest or a manifest
 * that fails to parse. createApp writes a manifest and a placeholder page, and deleteApp removes a
 * folder; each then rescans so findApp sees the change. reload and createApp throw if init has not
 * yet set miniappsDir.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.text.TextUtils;
import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MiniAppManager {
    public static final MiniAppManager INSTANCE = new MiniAppManager();
    public static final int FLAGS = 8;
    public static File miniappsDir;
    public static boolean initialized;
    /**
     * Rebuilt in place by reload; getApps and reload return copies, so callers' lists don't change
     * when the folder is rescanned.
     */
    public static List<MiniAppInfo> apps = new ArrayList();

    public final boolean init() {
        // Later calls don't rescan; call reload to pick up changes on disk.
        if (initialized) return true;
        miniappsDir = WorkspaceManager.INSTANCE.resolveWorkspaceFile("miniapps");
        File file = miniappsDir;
        if (file == null) {
            // throwUninitializedPropertyAccessException always throws, so this branch never
            // reaches the null assignment.
            Intrinsics.throwUninitializedPropertyAccessException("miniappsDir");
            file = null;
        }
        if (!file.exists()) {
            File file2 = miniappsDir;
            if (file2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("miniappsDir");
                file2 = null;
            }
            file2.mkdirs();
            Log.i("MiniAppManager", "Created miniapps directory");
        }
        reload();
        // Set only after reload returns, so an exception from the scan leaves init able to run
        // again.
        initialized = true;
        Log.i("MiniAppManager", "MiniAppManager initialized, found " + apps.size() + " apps");
        return true;
    }

    public final List<MiniAppInfo> reload() {
        // Cleared first so apps from removed folders disappear; if the folder is missing, the
        // early return leaves the list empty.
        apps.clear();
        File file = miniappsDir;
        if (file == null) {
            Intrinsics.throwUninitializedPropertyAccessException("miniappsDir");
            file = null;
        }
        if (!file.exists()) return CollectionsKt.emptyList();
        File file2 = miniappsDir;
        if (file2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("miniappsDir");
            file2 = null;
        }
        File[] dirs = file2.listFiles((File f) -> isAppDirectory(f));
        // listFiles returns null on an I/O error, which is treated as no apps.
        if (dirs == null) return CollectionsKt.emptyList();
        for (File dir : dirs) {
            File manifestFile = new File(dir, "manifest.json");
            if (manifestFile.exists()) {
                try {
                    JSONObject json = new JSONObject(FilesKt.readText(manifestFile, kotlin.text.Charsets.UTF_8));
                    // A manifest without "id" takes the folder name, so folder "notes" becomes id
                    // "notes". Duplicate ids are all kept, and findApp returns the first in
                    // listing order.
                    String appId = json.optString("id", dir.getName());
                    Intrinsics.checkNotNullExpressionValue(appId, "optString(...)");
                    String appName = json.optString("name", dir.getName());
                    Intrinsics.checkNotNullExpressionValue(appName, "optString(...)");
                    MiniAppInfo info = new MiniAppInfo(appId, appName, json.optString("version", "1.0.0"), json.optString("description", ""), json.optString("entry", "index.html"), json.optString("icon", null), json.optString("color", "#3B82F6"), dir, manifestFile);
                    apps.add(info);
                    Log.d("MiniAppManager", "Found miniapp: " + info.getName() + " (" + info.getId() + ")");
                } catch (Exception e) {
                    // One bad manifest, such as invalid JSON, is logged and skipped without hiding
                    // the other apps.
                    Log.e("MiniAppManager", "Failed to parse manifest in " + dir.getName() + ": " + e.getMessage());
                }
            }
        }
        return CollectionsKt.toList(apps);
    }

    public static final boolean isAppDirectory(File file) {
        return file.isDirectory();
    }

    public final List<MiniAppInfo> getApps() {
        return CollectionsKt.toList(apps);
    }

    /**
     * Linear scan for the first matching id; returns null when none matches or nothing is loaded
     * yet.
     */
    public final MiniAppInfo findApp(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator<MiniAppInfo> it = apps.iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (Intrinsics.areEqual(((MiniAppInfo) next).getId(), id)) {
                    return (MiniAppInfo) next;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Resolves the entry file inside the app folder, e.g. <dir>/index.html for the default entry,
     * not the folder itself.
     */
    public final File getAppDir(MiniAppInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        return new File(info.getDir(), info.getEntry());
    }

    public final File getDataDir(MiniAppInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        // Created on first request under the app folder and returned on every call.
        File dir = new File(info.getDir(), "data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public final MiniAppInfo createApp(String id, String name, String description, String color) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(color, "color");
        File dir = miniappsDir;
        if (dir == null) {
            Intrinsics.throwUninitializedPropertyAccessException("miniappsDir");
            dir = null;
        }
        File appDir = new File(dir, id);
        // The id is used as a path segment. For "../other" the canonical path is a sibling of
        // miniapps, and an empty id resolves to miniapps itself; neither starts with
        // "<miniapps>/", so both are rejected.
        if (!isInsideDir(dir, appDir)) {
            Log.w("MiniAppManager", "Invalid app id: " + id);
            return null;
        }
        // Any existing folder with this id blocks creation, even one without a manifest.
        if (appDir.exists()) {
            Log.w("MiniAppManager", "App already exists: " + id);
            return null;
        }
        appDir.mkdirs();
        JSONObject manifest = new JSONObject();
        try {
        manifest.put("id", id);
        manifest.put("name", name);
        manifest.put("version", "1.0.0");
        manifest.put("description", description);
        manifest.put("entry", "index.html");
        manifest.put("color", color);
        manifest.put("permissions", new JSONArray());
        manifest.put("createdAt", System.currentTimeMillis());
        } catch (org.json.JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
        File manifestFile = new File(appDir, "manifest.json");
        String manifestJson = manifest.toString();
        Intrinsics.checkNotNullExpressionValue(manifestJson, "toString(...)");
        FilesKt.writeText(manifestFile, manifestJson, kotlin.text.Charsets.UTF_8);
        File indexFile = new File(appDir, "index.html");
        // The name is HTML-escaped for the page title and heading, while the manifest keeps the
        // raw name.
        String safeName = TextUtils.htmlEncode(name);
        String html = "\n<!DOCTYPE html>\n<html>\n<head>\n  <meta charset=\"UTF-8\">\n  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n  <title>" + safeName + "</title>\n  <style>\n    body { font-family: sans-serif; margin: 0; padding: 16px; background: #f5f5f5; }\n    h1 { color: #333; }\n  </style>\n</head>\n<body>\n  <h1>" + safeName + "</h1>\n  <p>小程序已创建，等待 Agent 完善</p>\n</body>\n</html>\n        ";
        // trimIndent drops the leading and trailing blank lines and the common indentation of the
        // template.
        FilesKt.writeText(indexFile, StringsKt.trimIndent(html), kotlin.text.Charsets.UTF_8);
        // Rescans so the new app is listed; findApp returns null if its manifest fails to parse.
        reload();
        return findApp(id);
    }

    private static boolean isInsideDir(File base, File child) {
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator forces a whole-segment match; without it, base /a/miniapps
            // would also accept /a/miniapps2/x.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return child.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that can't be resolved canonically is treated as outside the base.
            return false;
        }
    }

    public final boolean deleteApp(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        MiniAppInfo app = findApp(id);
        if (app == null) {
            Log.w("MiniAppManager", "App not found: " + id);
            return false;
        }
        boolean deleted = FilesKt.deleteRecursively(app.getDir());
        // deleteRecursively returns false if any part of the folder remains; the list is then not
        // reloaded, so the app stays listed.
        if (deleted) {
            reload();
            Log.i("MiniAppManager", "Deleted miniapp: " + id);
        }
        return deleted;
    }
}
