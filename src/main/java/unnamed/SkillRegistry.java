/*
 * SkillRegistry gathers skill definitions, each parsed from a SKILL.md by SkillParser, from
 * packaged assets and four directories into one map keyed by skill name. Each source is loaded in
 * a fixed order, and a later skill with the same name replaces an earlier one. Each skill also
 * carries its sibling files as a map from relative path to bytes. getSkills filters the map
 * through filterEligible and caches the result in snapshot until refresh or clearSnapshot runs, or
 * a caller forces a rebuild. One process-wide instance is created by Companion.getOrCreate and is
 * bound to the application context.
 */
package unnamed;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SkillRegistry {
    public static final int MAX_SKILLS = 8;
    /**
     * The field is volatile so that the unlocked first read in getOrCreate sees a fully built
     * instance published by another thread.
     */
    public static volatile SkillRegistry instance;
    @NotNull
    public static final Companion Companion = new Companion(null);
    @NotNull
    public final Context context;
    @NotNull
    public final SkillParser parser;
    @NotNull
    public final Map<String, Skill> skills;
    @NotNull
    public final Lazy workspaceDir$delegate;
    @NotNull
    public final Lazy projectDir$delegate;
    @NotNull
    public final Lazy personalDir$delegate;
    @NotNull
    public final Lazy managedDir$delegate;
    @Nullable
    public List<Skill> snapshot;
    public long snapshotTime;

    public SkillRegistry(Context context) {
        this.context = context;
        this.parser = new SkillParser();
        this.skills = new LinkedHashMap();
        this.workspaceDir$delegate = LazyKt.lazy(()->{
            return defaultWorkspaceDir();
        });
        this.projectDir$delegate = LazyKt.lazy(()->{
            return defaultProjectDir();
        });
        this.personalDir$delegate = LazyKt.lazy(()->{
            return defaultPersonalDir();
        });
        this.managedDir$delegate = LazyKt.lazy(()->{
            return defaultManagedDir();
        });
    }

    public /* synthetic */ SkillRegistry(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    /**
     * The method recursively collects every file under dir, except files named SKILL.md at any
     * depth, and keys each one by its path relative to root. For example, with root /w/foo, the
     * file /w/foo/scripts/run.sh is stored as "scripts/run.sh". If listFiles returns null, the
     * directory contributes nothing. A file that fails to read is logged and skipped, and its
     * siblings still load.
     */
    public final void loadAdditionalFiles(File dir, File root, Map<String, byte[]> map) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                Intrinsics.checkNotNull(child);
                loadAdditionalFiles(child, root, map);
            } else if (!Intrinsics.areEqual(child.getName(), "SKILL.md")) {
                // Backslashes are turned into forward slashes so that keys use the same separator
                // as the asset-based keys.
                String path = StringsKt.replace(FilesKt.relativeTo(child, root).getPath(), "\\", "/", false);
                try {
                    map.put(path, FilesKt.readBytes(child));
                    Log.d("SkillRegistry", "Loaded additional file: " + path + " (" + child.length() + " bytes)");
                } catch (Exception e) {
                    Log.w("SkillRegistry", "Failed to load additional file: " + path);
                }
            }
        }
    }

    public final boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that case is
            // turned into false. Any other exception propagates to the caller.
            this.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This is the asset counterpart of loadAdditionalFiles. relativeDir starts as "" and grows
     * with each level. For example, with assetDir "skills/foo", the entry "ref" recurses with
     * relativeDir "ref", and its file "a.md" is stored as "ref/a.md". SKILL.md is skipped only by
     * exact name at each level.
     */
    public final void loadAssetDirectory(String assetDir, String relativeDir, Map<String, byte[]> map) throws IOException {
        String[] names = this.context.getAssets().list(assetDir);
        if (names == null) {
            return;
        }
        for (String name : names) {
            String assetPath = assetDir + "/" + name;
            // At the top level relativeDir is empty, so the key is the bare name, with no leading
            // slash.
            String relativePath = relativeDir.length() == 0 ? name : relativeDir + "/" + name;
            if (!Intrinsics.areEqual(name, "SKILL.md")) {
                // An entry that can be opened as a stream is a file; anything else is treated as a subdirectory.
                boolean isFile;
                try {
                    // The asset API has no isDirectory, so the entry is opened and read fully as a
                    // probe. A file is therefore read twice: once here and once below when it is
                    // stored.
                    InputStream probe = this.context.getAssets().open(assetPath);
                    try {
                        Intrinsics.checkNotNull(probe);
                        ByteStreamsKt.readBytes(probe);
                    } catch (Throwable t) {
                        // closeFinally closes the stream while keeping the original exception, in
                        // the way Kotlin's use block does. The normal-path call below closes it
                        // when nothing was thrown.
                        CloseableKt.closeFinally(probe, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(probe, null);
                    isFile = true;
                } catch (Exception e) {
                    isFile = false;
                }
                if (isFile) {
                    try {
                        InputStream stream = this.context.getAssets().open(assetPath);
                        byte[] bytes;
                        try {
                            Intrinsics.checkNotNull(stream);
                            bytes = ByteStreamsKt.readBytes(stream);
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(stream, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(stream, null);
                        map.put(relativePath, bytes);
                        Log.d("SkillRegistry", "Loaded additional file: " + relativePath + " (" + bytes.length + " bytes)");
                    } catch (Exception e) {
                        // A failure here skips only this file; the rest of the folder still loads.
                        Log.w("SkillRegistry", "Failed to load additional file: " + relativePath);
                    }
                } else {
                    Intrinsics.checkNotNull(relativePath);
                    // A subdirectory's assetPath and relativePath grow together, so nested keys
                    // stay relative to the skill's folder.
                    loadAssetDirectory(assetPath, relativePath, map);
                }
            }
        }
    }

    // An installed copy in the workspace takes precedence over the packaged asset.
    public final void loadBundledSkills() {
        // For each folder name under assets/skills, the workspace directory is checked first. If a
        // SKILL.md exists there, it is parsed from disk together with its sibling files. Otherwise
        // the packaged copy and its asset files are used. Both paths tag the skill BUNDLED and
        // give the parser a source label of the form "skills/<name>/SKILL.md". Each name has its
        // own try, so one broken skill doesn't stop the rest. The outer catch covers a failure to
        // list the assets folder.
        try {
            String[] names = this.context.getAssets().list("skills");
            if (names == null) {
                return;
            }
            for (String name : names) {
                try {
                    File dir = new File(getWorkspaceDir(), name);
                    File skillFile = new File(dir, "SKILL.md");
                    if (skillFile.exists()) {
                        String content = FilesKt.readText(skillFile, Charsets.UTF_8);
                        Object result = this.parser.parseContent(content, SkillLocation.BUNDLED, "skills/" + name + "/SKILL.md");
                        // parseContent returns a boxed Kotlin Result. A Result.Failure is skipped
                        // without logging, and throwOnFailure then only confirms success before
                        // the cast to Skill.
                        if (!(result instanceof Result.Failure)) {
                            ResultKt.throwOnFailure(result);
                            Skill skill = (Skill) result;
                            LinkedHashMap linkedHashMap = new LinkedHashMap();
                            loadAdditionalFiles(dir, dir, linkedHashMap);
                            // In the copy$default mask 127, bits 0 to 6 are set, so the first
                            // seven fields keep the parsed skill's values. Only the eighth field
                            // is replaced, with the additional-files map.
                            Skill loaded = Skill.copy$default(skill, null, null, null, null, null, null, null, linkedHashMap, 127, null);
                            this.skills.put(loaded.getName(), loaded);
                            Log.d("SkillRegistry", "Loaded installed bundled skill: " + loaded.getName() + " with " + linkedHashMap.size() + " additional files");
                        }
                    } else {
                        String[] entries = this.context.getAssets().list("skills/" + name);
                        // An asset folder without a SKILL.md is ignored entirely.
                        if (entries != null && ArraysKt.contains(entries, "SKILL.md")) {
                            String assetPath = "skills/" + name + "/SKILL.md";
                            InputStream stream = this.context.getAssets().open(assetPath);
                            Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
                            String text;
                            try {
                                text = TextStreamsKt.readText(bufferedReader);
                            } catch (Throwable t) {
                                CloseableKt.closeFinally(bufferedReader, t);
                                throw t;
                            }
                            CloseableKt.closeFinally(bufferedReader, null);
                            LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                            // The top-level call passes "" so that keys come out relative to the
                            // skill's folder, the same as loadAdditionalFiles(dir, dir, ...).
                            loadAssetDirectory("skills/" + name, "", linkedHashMap2);
                            Object result = this.parser.parseContent(text, SkillLocation.BUNDLED, assetPath);
                            if (!(result instanceof Result.Failure)) {
                                ResultKt.throwOnFailure(result);
                                Skill loaded = Skill.copy$default((Skill) result, null, null, null, null, null, null, null, linkedHashMap2, 127, null);
                                this.skills.put(loaded.getName(), loaded);
                                Log.d("SkillRegistry", "Loaded bundled skill (not installed): " + loaded.getName() + " with " + linkedHashMap2.size() + " additional files");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w("SkillRegistry", "Failed to load bundled skill " + name + ": " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("SkillRegistry", "Failed to load bundled skills", e);
        }
    }

    public final File getManagedDir() {
        // The first call to any of these four getters runs the matching default*Dir method, and
        // later calls return the cached File.
        return (File) this.managedDir$delegate.getValue();
    }

    public final File getPersonalDir() {
        return (File) this.personalDir$delegate.getValue();
    }

    public final File getProjectDir() {
        return (File) this.projectDir$delegate.getValue();
    }

    public final File getWorkspaceDir() {
        return (File) this.workspaceDir$delegate.getValue();
    }

    public final void loadManagedSkills() {
        loadSkillsFrom(getManagedDir(), SkillLocation.MANAGED);
    }

    public final void loadPersonalSkills() {
        loadSkillsFrom(getPersonalDir(), SkillLocation.PERSONAL_AGENT);
    }

    public final void loadProjectSkills() {
        loadSkillsFrom(getProjectDir(), SkillLocation.PROJECT_AGENT);
    }

    /**
     * Only the immediate subdirectories of the given directory are treated as skills; one with no
     * SKILL.md is ignored. The parser receives the absolute SKILL.md path as its source. A skill
     * whose name already exists replaces the earlier entry, which sets precedence across the calls
     * in reloadAll. A missing path, a path that is not a directory, or a null listing loads
     * nothing.
     */
    public final void loadSkillsFrom(File file, SkillLocation skillLocation) {
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        // The filter keeps directories only, so loose files in the skills folder are never read as
        // skills.
        File[] skillDirs = file.listFiles(new FileFilter() {
            @Override
            public final boolean accept(File candidate) {
                return SkillRegistry.loadSkillsFrom$lambda$0(candidate);
            }
        });
        if (skillDirs == null) {
            return;
        }
        for (File skillDir : skillDirs) {
            try {
                File skillFile = new File(skillDir, "SKILL.md");
                if (skillFile.exists()) {
                    String content = FilesKt.readText(skillFile, Charsets.UTF_8);
                    SkillParser skillParser = this.parser;
                    String absolutePath = skillFile.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    Object result = skillParser.parseContent(content, skillLocation, absolutePath);
                    if (!(result instanceof Result.Failure)) {
                        ResultKt.throwOnFailure(result);
                        Skill skill = (Skill) result;
                        LinkedHashMap linkedHashMap = new LinkedHashMap();
                        Intrinsics.checkNotNull(skillDir);
                        loadAdditionalFiles(skillDir, skillDir, linkedHashMap);
                        Skill loaded = Skill.copy$default(skill, null, null, null, null, null, null, null, linkedHashMap, 127, null);
                        this.skills.put(loaded.getName(), loaded);
                        Log.d("SkillRegistry", "Loaded " + skillLocation.name() + " skill: " + loaded.getName() + " with " + linkedHashMap.size() + " additional files");
                    }
                }
            } catch (Exception e) {
                Log.w("SkillRegistry", "Failed to load skill from " + skillDir.getName() + ": " + e.getMessage());
            }
        }
    }

    public static final boolean loadSkillsFrom$lambda$0(File file) {
        return file.isDirectory();
    }

    public final void loadWorkspaceSkills() {
        loadSkillsFrom(getWorkspaceDir(), SkillLocation.WORKSPACE);
    }

    /**
     * Bit k of mask marks argument k as omitted. Bits 8, 16 and 32 replace envChecker,
     * configChecker and binChecker with checkers that always answer false. Bits 64 and 128 null
     * out allowBundled and skillConfigs.
     */
    public static List filterEligible$default(SkillRegistry skillRegistry, Function1 appChecker, Function1 permissionChecker, boolean isMainSession, Function1 envChecker, Function1 configChecker, Function1 binChecker, List allowBundled, Map skillConfigs, int mask, Object marker) {
        if ((mask & 8) != 0) {
            envChecker = value -> Boolean.valueOf(SkillRegistry.filterEligible$lambda$0((String) value));
        }
        if ((mask & 16) != 0) {
            configChecker = value -> Boolean.valueOf(SkillRegistry.filterEligible$lambda$1((String) value));
        }
        if ((mask & 32) != 0) {
            binChecker = value -> Boolean.valueOf(SkillRegistry.filterEligible$lambda$2((String) value));
        }
        if ((mask & 64) != 0) {
            allowBundled = null;
        }
        if ((mask & 128) != 0) {
            skillConfigs = null;
        }
        return skillRegistry.filterEligible(appChecker, permissionChecker, isMainSession, envChecker, configChecker, binChecker, allowBundled, skillConfigs);
    }

    /**
     * The default checker answers false for every name it is given.
     */
    public static final boolean filterEligible$lambda$0(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return false;
    }

    public static final boolean filterEligible$lambda$1(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return false;
    }

    public static final boolean filterEligible$lambda$2(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return false;
    }

    /**
     * Bit 8 drops allowBundled to null, and bit 16 sets snapshotVersion to false, so the snapshot
     * is rebuilt only when it is missing.
     */
    public static List getSkills$default(SkillRegistry skillRegistry, Function1 appChecker, Function1 permissionChecker, boolean isMainSession, List allowBundled, boolean snapshotVersion, int mask, Object marker) {
        if ((mask & 8) != 0) {
            allowBundled = null;
        }
        if ((mask & 16) != 0) {
            snapshotVersion = false;
        }
        return skillRegistry.getSkills(appChecker, permissionChecker, isMainSession, allowBundled, snapshotVersion);
    }

    public static final File defaultWorkspaceDir() {
        // The workspace skills directory is exactly what WorkspaceManager.getSkillsDir returns.
        // loadBundledSkills also looks here for installed copies.
        return WorkspaceManager.INSTANCE.getSkillsDir();
    }

    public static final File defaultProjectDir() {
        // The project skills live under .agents/skills inside the workspace folder.
        return new File(WorkspaceManager.INSTANCE.getWorkspaceFolder(), ".agents/skills");
    }

    public static final File defaultPersonalDir() {
        // The personal skills live under .agents/skills in the workspace directory. That is a
        // different base from the project directory, which uses getWorkspaceFolder.
        return new File(WorkspaceManager.INSTANCE.getWorkspaceDir(), ".agents/skills");
    }

    public static final File defaultManagedDir() {
        // The managed skills live under skills in the workspace directory.
        return new File(WorkspaceManager.INSTANCE.getWorkspaceDir(), "skills");
    }

    public final int refresh() {
        Log.i("SkillRegistry", "Refreshing skills...");
        // The snapshot is cleared before the reload so that the next getSkills filters the freshly
        // loaded map instead of returning the old list. The return value is the new skill count.
        clearSnapshot();
        return reloadAll();
    }

    public final void clearSnapshot() {
        this.snapshot = null;
        this.snapshotTime = 0L;
        Log.d("SkillRegistry", "Skill snapshot cleared");
    }

    @NotNull
    public final List<Skill> getAllSkills() {
        // The result is a new list, so later reloads of the map do not change a list already
        // returned. It is unfiltered and includes disabled skills.
        return CollectionsKt.toList(this.skills.values());
    }

    /**
     * Each skill passes three checks in order: enabled under skillConfigs, allowed by
     * allowBundled, then isEligible gating with the six checkers and isMainSession. The first
     * failing check is logged and the skill is dropped. Survivors keep map order.
     */
    @NotNull
    public final List<Skill> filterEligible(@NotNull Function1<? super String, Boolean> appChecker, @NotNull Function1<? super String, Boolean> permissionChecker, boolean isMainSession, @NotNull Function1<? super String, Boolean> envChecker, @NotNull Function1<? super String, Boolean> configChecker, @NotNull Function1<? super String, Boolean> binChecker, @Nullable List<String> allowBundled, @Nullable Map<String, SkillsConfig.SkillConfig> skillConfigs) {
        Intrinsics.checkNotNullParameter(appChecker, "appChecker");
        Intrinsics.checkNotNullParameter(permissionChecker, "permissionChecker");
        Intrinsics.checkNotNullParameter(envChecker, "envChecker");
        Intrinsics.checkNotNullParameter(configChecker, "configChecker");
        Intrinsics.checkNotNullParameter(binChecker, "binChecker");
        Iterable values = this.skills.values();
        ArrayList arrayList = new ArrayList();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Skill skill = (Skill) next;
            if (!skill.isEnabled(skillConfigs)) {
                Log.d("SkillRegistry", "Skill " + skill.getName() + " is disabled");
            } else if (skill.isAllowedBy(allowBundled)) {
                if (!skill.isEligible(appChecker, permissionChecker, isMainSession, envChecker, configChecker, binChecker)) {
                    Log.d("SkillRegistry", "Skill " + skill.getName() + " is not available (gating)");
                } else {
                    arrayList.add(next);
                }
            } else {
                Log.d("SkillRegistry", "Skill " + skill.getName() + " is not in allowlist");
            }
        }
        return arrayList;
    }

    @NotNull
    public final List<Skill> getSkills(@NotNull Function1<? super String, Boolean> appChecker, @NotNull Function1<? super String, Boolean> permissionChecker, boolean isMainSession, @Nullable List<String> allowBundled, boolean snapshotVersion) {
        Intrinsics.checkNotNullParameter(appChecker, "appChecker");
        Intrinsics.checkNotNullParameter(permissionChecker, "permissionChecker");
        // A cached snapshot is returned as-is, whatever arguments later calls pass, unless
        // snapshotVersion is true or the cache was cleared.
        if (snapshotVersion || this.snapshot == null) {
            // The mask 184 is 8 + 16 + 32 + 128. It defaults the env, config and bin checkers to
            // always-false and passes null skillConfigs, while bit 64 is clear so the caller's
            // allowBundled is kept.
            this.snapshot = filterEligible$default(this, appChecker, permissionChecker, isMainSession, null, null, null, allowBundled, null, 184, null);
            this.snapshotTime = System.currentTimeMillis();
            List<Skill> list = this.snapshot;
            Log.i("SkillRegistry", "Skill snapshot created: " + (list != null ? Integer.valueOf(list.size()) : null) + " skills");
        }
        List<Skill> list2 = this.snapshot;
        // The empty-list fallback only guards against null, since the snapshot is assigned just
        // above whenever it was missing.
        return list2 == null ? CollectionsKt.emptyList() : list2;
    }

    /**
     * Load order sets precedence, because a later put replaces a same-named skill: bundled, then
     * managed, personal, project and workspace. The workspace directory is read by both the
     * bundled and the workspace passes. The map is cleared first, so skills that have been deleted
     * from disk disappear.
     */
    public final int reloadAll() {
        this.skills.clear();
        loadBundledSkills();
        loadManagedSkills();
        loadPersonalSkills();
        loadProjectSkills();
        loadWorkspaceSkills();
        Log.i("SkillRegistry", "Loaded " + this.skills.size() + " skills");
        return this.skills.size();
    }

    /** Kotlin callers can't name the Java Companion's members; these stand for them (as @JvmStatic would). */
    @NotNull
    public static SkillRegistry getInstance() {
        // This throws IllegalStateException if initialize has not created the instance yet.
        return Companion.requireInstance();
    }

    @NotNull
    public static SkillRegistry initialize(@NotNull Context context) {
        // Only the first call uses context; later calls return the existing instance unchanged.
        return Companion.getOrCreate(context);
    }

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }

        @NotNull
        public final SkillRegistry getOrCreate(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SkillRegistry instance = SkillRegistry.instance;
            if (instance == null) {
                // Double-checked locking on the Companion object: the field is re-read inside the
                // lock, so two racing first calls still create only one registry.
                synchronized (this) {
                    instance = SkillRegistry.instance;
                    if (instance == null) {
                        // Only the application context is kept, so a shorter-lived context passed
                        // in, such as an Activity, is not held by the process-wide instance.
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                        SkillRegistry skillRegistry = new SkillRegistry(applicationContext, null);
                        SkillRegistry.instance = skillRegistry;
                        instance = skillRegistry;
                    }
                }
            }
            return instance;
        }

        @NotNull
        public final SkillRegistry requireInstance() {
            SkillRegistry registry = SkillRegistry.instance;
            if (registry != null) {
                return registry;
            }
            // Reached when getInstance or requireInstance is called before initialize or
            // getOrCreate.
            throw new IllegalStateException("SkillRegistry 未初始化");
        }
    }
}
