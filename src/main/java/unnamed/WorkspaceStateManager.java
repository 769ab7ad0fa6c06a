/*
 * Tracks whether a workspace's first-run setup has been seeded and completed, keeping two
 * Instant.toString timestamps in a pretty-printed JSON file. Nothing is cached:
 * isBootstrapPending, isSetupCompleted and each mutator reread the file through loadState, which
 * parses it with WorkspaceStateParser or falls back to a default. The mutators write a modified
 * copy back with saveState. reconcileSetup infers completion from whether BOOTSTRAP.md still
 * exists and whether SOUL.md, IDENTITY.md and USER.md hold text, while WorkspaceContentChecks
 * grades those three files by keyword through the validator function objects.
 */
package unnamed;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * 管理工作区状态。
 * 读写 {workspace}/.fensavio/workspace-state.json。
 */
public final class WorkspaceStateManager {

    /**
     * WorkspaceContentChecks has no fields, so this single shared instance can serve every caller.
     */
    public static final WorkspaceContentChecks Companion = new WorkspaceContentChecks();

    public static final int STABILITY = 8;

    public final Context context;
    /**
     * Created on demand by saveState through mkdirs; reads never create it.
     */
    public final File fensavioDir;
    /**
     * When this file is absent, loadState reports the default state (version 1, no timestamps)
     * without logging an error.
     */
    public final File stateFile;

    /** 
     * 工作区状态数据类。 
     */
    public static final class WorkspaceState {
        /**
         * Defaults to 1 when missing from the JSON; every mutator here copies it through
         * unchanged.
         */
        public final int version;
        public final String bootstrapSeededAt;      // nullable
        public final String setupCompletedAt;        // nullable

        /**
         * JSON 解析器；解析失败时返回默认状态。
         */
        public static final class WorkspaceStateParser {

            /**
             * 解析 JSON 字符串为 WorkspaceState。
             *
             * @param jsonString JSON 文本
             * @return 解析成功的 State，或默认 State
             */
            public WorkspaceState parse(String jsonString) {
                try {
                    // Missing keys fall back to version 1 and null timestamps, which matches
                    // toJson leaving null fields out. Any parse exception, such as one from
                    // non-JSON text, is logged and yields the default state instead of
                    // propagating.
                    JSONObject json = new JSONObject(jsonString);
                    return new WorkspaceState(
                        json.optInt("version", 1),
                        json.optString("bootstrapSeededAt", null),
                        json.optString("setupCompletedAt", null)
                    );
                } catch (Exception e) {
                    android.util.Log.e("WorkspaceState", "Failed to parse state JSON", e);
                    return new WorkspaceState();
                }
            }
        }

        public static final WorkspaceStateParser Companion = new WorkspaceStateParser();

        /** 默认构造器 — 对应 Kotlin 默认参数。 */
        public WorkspaceState() {
            this(1, null, null);
        }

        /** 全参数构造器。 */
        public WorkspaceState(int version, String bootstrapSeededAt, String setupCompletedAt) {
            this.version = version;
            this.bootstrapSeededAt = bootstrapSeededAt;
            this.setupCompletedAt = setupCompletedAt;
        }

        /**
         * Kotlin 等效于 copy()。
         */
        public WorkspaceState copy(int version, String bootstrapSeededAt, String setupCompletedAt) {
            // Every field must be passed, so callers hand back the current values for the fields
            // they keep; for example, markSetupCompleted passes version and bootstrapSeededAt
            // through untouched.
            return new WorkspaceState(version, bootstrapSeededAt, setupCompletedAt);
        }

        /**
         * 获取 bootstrapSeededAt。
         */
        public String getBootstrapSeededAt() {
            return bootstrapSeededAt;
        }

        /**
         * 获取 setupCompletedAt。
         */
        public String getSetupCompletedAt() {
            return setupCompletedAt;
        }

        public boolean isSetupCompleted() {
            // An empty timestamp counts as incomplete, so a file holding "setupCompletedAt": ""
            // still leaves setup pending.
            return setupCompletedAt != null && !setupCompletedAt.isEmpty();
        }

        /**
         * Kotlin 等效于 data class equals()。
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof WorkspaceState)) return false;
            WorkspaceState other = (WorkspaceState) obj;
            // Compares all three fields with null-safe string checks, so two default states are
            // equal; hashCode mixes the same fields with multiplier 31.
            if (version != other.version) return false;
            if (!java.util.Objects.equals(bootstrapSeededAt, other.bootstrapSeededAt)) return false;
            if (!java.util.Objects.equals(setupCompletedAt, other.setupCompletedAt)) return false;
            return true;
        }

        /**
         * Kotlin 等效于 data class hashCode()。
         */
        @Override
        public int hashCode() {
            int result = Integer.hashCode(version);
            result = 31 * result + (bootstrapSeededAt != null ? bootstrapSeededAt.hashCode() : 0);
            result = 31 * result + (setupCompletedAt != null ? setupCompletedAt.hashCode() : 0);
            return result;
        }

        /**
         * Kotlin 等效于 data class toString()。
         */
        @Override
        public String toString() {
            return "WorkspaceState(version=" + version + ", bootstrapSeededAt=" + bootstrapSeededAt +
                   ", setupCompletedAt=" + setupCompletedAt + ")";
        }

        /**
         * 序列化为 JSON。
         */
        public String toJson() throws org.json.JSONException {
            // Null timestamps are left out rather than written as JSON null, so a round trip keeps
            // them null. For example, WorkspaceState(1, t, null) becomes an object with only
            // version and bootstrapSeededAt, indented by two spaces.
            JSONObject json = new JSONObject();
            json.put("version", version);
            if (bootstrapSeededAt != null) {
                json.put("bootstrapSeededAt", bootstrapSeededAt);
            }
            if (setupCompletedAt != null) {
                json.put("setupCompletedAt", setupCompletedAt);
            }
            return json.toString(2);
        }
    }

    /**
     * 工作区身份文件的内容检查。
     */
    public static final class WorkspaceContentChecks {

        /**
         * These static bridges are what the checkContent methods of IdentityValidatorRef,
         * SoulValidatorRef and UserValidatorRef call to reach the instance checks.
         */
        public static final boolean accessIsIdentityContentValid(WorkspaceContentChecks checks, String content) {
            return checks.isIdentityContentValid(content);
        }

        public static final boolean accessIsSoulContentValid(WorkspaceContentChecks checks, String content) {
            return checks.isSoulContentValid(content);
        }

        public static final boolean accessIsUserContentValid(WorkspaceContentChecks checks, String content) {
            return checks.isUserContentValid(content);
        }

        /**
         * 检查单个文件的激活状态。
         */
        public FileActivationStatus checkFileStatus(String fileName, String relativePath, kotlin.jvm.functions.Function1 isContentValid) {
            // A missing file yields all flags false. An unreadable file is treated as empty,
            // giving exists true with hasContent and isValid false. Because of the && short
            // circuit, the validator runs only on non-blank text. Its result must be a Boolean or
            // the cast throws.
            File file = WorkspaceManager.INSTANCE.resolveWorkspaceFile(relativePath);
            boolean exists = file.exists();
            
            if (!exists) return new FileActivationStatus(fileName, false, false, false);

            String channel = "";
            try {
                channel = kotlin.io.FilesKt.readText(file, StandardCharsets.UTF_8);
            } catch (Exception ignored) {
                channel = ""; // 读取失败也按空处理
            }
            
            boolean hasContent = !kotlin.text.StringsKt.isBlank(channel);
            boolean isValid = hasContent && ((Boolean) isContentValid.invoke(channel)).booleanValue();
            
            return new FileActivationStatus(fileName, exists, hasContent, isValid);
        }

        /**
         * 收集所有激活文件的状态。
         */
        public java.util.List<FileActivationStatus> collectFileStatuses() {
            // Always returns exactly three entries, one per profile file, each with its own
            // validator bound to this instance.
            java.util.List<FileActivationStatus> statuses = new java.util.ArrayList<>();
            
            // 检查顺序：IDENTITY → USER → SOUL
            statuses.add(checkFileStatus("IDENTITY.md", "workspace" + "/IDENTITY.md", new IdentityValidatorRef(this)));
            statuses.add(checkFileStatus("USER.md", "workspace" + "/USER.md", new UserValidatorRef(this)));
            statuses.add(checkFileStatus("SOUL.md", "workspace" + "/SOUL.md", new SoulValidatorRef(this)));
            
            return statuses;
        }

        public boolean isIdentityContentValid(String content) {
            // Lowercasing with Locale.ROOT makes "name" and "emoji" match in any case, while the
            // Chinese alternatives are searched in the original text. Both a name and an emoji
            // keyword must appear: a text with "Name: Kai" and "Emoji: fox" lines passes, but
            // "Name: Kai" alone fails. Matching is by substring, so "username" also counts as a
            // name.
            final String lower = content.toLowerCase(java.util.Locale.ROOT);
            boolean hasName = lower.contains("name") || content.contains("名字") || content.contains("名称");
            boolean hasEmoji = lower.contains("emoji") || content.contains("标志");
            return hasName && hasEmoji;
        }

        public boolean isSoulContentValid(String content) {
            // Text under 50 characters after trimming fails before any keyword search. For
            // example, a 40-character line mentioning tone fails, while a 60-character text
            // containing "Tone:" passes because its lowercased form contains "tone".
            if (kotlin.text.StringsKt.trim((CharSequence) content).toString().length() < 50) return false;
            
            java.util.List<String> keywords = java.util.Arrays.asList(
                "回复风格", "回复语气", "风格", "性格", "行为", "边界", "偏好", "规则",
                "vibe", "personality", "boundaries", "behavior", "tone", "preference", "values"
            );
            
            String lower = content.toLowerCase(java.util.Locale.ROOT);
            if (keywords == null || keywords.isEmpty()) return false;
            for (String keyword : keywords) {
                // Each keyword is lowercased too, and the first substring hit returns true.
                if (lower.contains(keyword.toLowerCase(java.util.Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * USER 内容判定：需包含 "name"/"名字"/"称呼" 关键词。
         */
        public boolean isUserContentValid(String content) {
            final String lower = content.toLowerCase(java.util.Locale.ROOT);
            // Unlike the identity check, no emoji keyword is required, so "Name: Kai" alone
            // passes.
            return lower.contains("name") || content.contains("名字") || content.contains("称呼");
        }

        public WorkspaceContentChecks() {}
    }

    /**
     * 初始化未完成且 BOOTSTRAP.md 仍存在时返回 true。
     */
    public boolean isBootstrapPending() {
        // A recorded completion wins even if BOOTSTRAP.md is still on disk. Otherwise the file's
        // existence alone decides, whether or not bootstrapSeededAt was ever set.
        WorkspaceState state = loadState();
        if (state.isSetupCompleted()) return false;
        
        File bootstrap = WorkspaceManager.INSTANCE.resolveWorkspaceFile("workspace/BOOTSTRAP.md");
        return bootstrap.exists();
    }

    /**
     * Only existence and non-blank text count here, not the keyword checks of
     * WorkspaceContentChecks, so three files with any text at all make the profile configured.
     * reconcileSetup relies on this for its second completion path.
     */
    public boolean hasProfileConfigured() {
        WorkspaceManager manager = WorkspaceManager.INSTANCE;
        File soulFile = manager.resolveWorkspaceFile("workspace/SOUL.md");
        File identityFile = manager.resolveWorkspaceFile("workspace/IDENTITY.md");
        File userFile = manager.resolveWorkspaceFile("workspace/USER.md");
        
        boolean hasSoul = soulFile.exists() && !kotlin.text.StringsKt.isBlank(kotlin.io.FilesKt.readText(soulFile, StandardCharsets.UTF_8));
        boolean hasIdentity = identityFile.exists() && !kotlin.text.StringsKt.isBlank(kotlin.io.FilesKt.readText(identityFile, StandardCharsets.UTF_8));
        boolean hasUser = userFile.exists() && !kotlin.text.StringsKt.isBlank(kotlin.io.FilesKt.readText(userFile, StandardCharsets.UTF_8));
        
        File memoryDir = manager.getMemoryDir();
        File[] memoryFiles;
        // listFiles returns null when the directory cannot be listed, which counts as no memory.
        boolean hasMemory = memoryDir.exists() && (memoryFiles = memoryDir.listFiles()) != null && memoryFiles.length > 0;
        
        Log.d("WorkspaceState", "Profile check: soul=" + hasSoul + ", identity=" + hasIdentity + 
              ", user=" + hasUser + ", memory=" + hasMemory);
        
        return hasSoul && hasIdentity && hasUser;
    }

    /**
     * 是否已完成初始化。
     */
    public boolean isSetupCompleted() {
        // Rereads and parses the state file on every call.
        return loadState().isSetupCompleted();
    }

    /**
     * 记录 bootstrap 播种时间。
     */
    public void seedBootstrap() {
        WorkspaceState state = loadState();
        // Only the first call records a time; later calls keep the original seed timestamp and
        // write nothing.
        if (state.getBootstrapSeededAt() == null) {
            String now = Instant.now().toString();
            // setupCompletedAt is carried over, so seeding after completion does not undo it.
            saveState(state.copy(state.version, now, state.getSetupCompletedAt()));
            android.util.Log.i("WorkspaceState", "Bootstrap seeded at " + Instant.now());
        }
    }

    /**
     * 标记 onboarding 完成。
     */
    public void markSetupCompleted() {
        WorkspaceState state = loadState();
        // Runs unconditionally: a second call replaces the earlier completion time, while the seed
        // time is kept.
        String now = Instant.now().toString();
        saveState(state.copy(state.version, state.getBootstrapSeededAt(), now));
        android.util.Log.i("WorkspaceState", "Setup completed at " + now);
    }

    /**
     * 读取状态文件，处理异常。
     */
    public WorkspaceState loadState() {
        // Never returns null. A missing file, a read error or unparsable content each produce the
        // default state, so callers cannot tell these apart from a fresh workspace.
        if (!stateFile.exists()) {
            android.util.Log.d("WorkspaceState", "State file not found, returning default state");
            return new WorkspaceState();
        }
        
        try {
            String content = kotlin.io.FilesKt.readText(stateFile, StandardCharsets.UTF_8);
            return WorkspaceState.Companion.parse(content);
        } catch (Exception e) {
            android.util.Log.e("WorkspaceState", "Failed to read state file", e);
            return new WorkspaceState();
        }
    }

    /**
     * 自动校准 — 检查是否应该标记 setupCompleted。
     * 
     * @return true 如果标记了完成
     */
    public boolean reconcileSetup() {
        // Path A is tried before path B. If the state is seeded and BOOTSTRAP.md is gone, setup
        // completes via markSetupCompleted. If it was never seeded but BOOTSTRAP.md is present and
        // all three profile files are non-blank, the file is deleted and both times are stamped.
        // If it is seeded but a profile file is blank while the file remains, or never seeded with
        // no file, the method returns false and writes nothing.
        WorkspaceState state = loadState();
        File bootstrap = WorkspaceManager.INSTANCE.resolveWorkspaceFile("workspace/BOOTSTRAP.md");
        boolean bootstrapExists = bootstrap.exists();
        
        android.util.Log.d("WorkspaceState", "Reconciling: setupCompletedAt=" + state.getSetupCompletedAt() + 
              ", bootstrapSeededAt=" + state.getBootstrapSeededAt() + ", bootstrapExists=" + bootstrapExists);
        
        if (state.isSetupCompleted()) {
            android.util.Log.d("WorkspaceState", "Setup already completed, nothing to reconcile");
            return false;
        }
        
        // 路径 A：bootstrapSeeded 表示初始化已开始，但 BOOTSTRAP.md 已被删除 → 标记完成
        if (state.getBootstrapSeededAt() != null && !bootstrapExists) {
            // markSetupCompleted reloads the state itself, so the seed timestamp read here is kept
            // in the saved file.
            markSetupCompleted();
            android.util.Log.i("WorkspaceState", "Auto-completed setup (bootstrapSeeded but BOOTSTRAP.md deleted)");
            return true;
        }
        
        // 路径 B：如果 BOOTSTRAP 还在，但三文件已经建立画像，则删除 BOOTSTRAP 并完成 setupCompleted
        if (bootstrapExists && hasProfileConfigured()) {
            bootstrap.delete();
            // 如果 bootstrapSeeded 为空，我们给个默认值
            String seededAt = state.getBootstrapSeededAt() != null ? state.getBootstrapSeededAt() : Instant.now().toString();
            // Both timestamps go out in one save, so a never-seeded workspace ends up with seed
            // and completion times a moment apart.
            saveState(state.copy(state.version, seededAt, Instant.now().toString()));
            android.util.Log.i("WorkspaceState", "Auto-completed setup (profile configured, bootstrap deleted)");
            return true;
        }
        
        android.util.Log.d("WorkspaceState", "No completion evidence (bootstrapExists=" + bootstrapExists + ", profileConfigured=" + hasProfileConfigured() + ")");
        return false;
    }

    /**
     * 保存状态到 .fensavio/workspace-state.json。
     */
    public void saveState(WorkspaceState state) {
        // Any failure, including a JSONException from toJson or a write error, is logged and
        // swallowed. The caller then returns normally, and the next loadState still sees the old
        // file.
        try {
            fensavioDir.mkdirs();
            kotlin.io.FilesKt.writeText(stateFile, state.toJson(), StandardCharsets.UTF_8);
            android.util.Log.i("WorkspaceState", "State saved: setupCompletedAt=" + state.getSetupCompletedAt());
        } catch (Exception e) {
            android.util.Log.e("WorkspaceState", "Failed to write state file", e);
        }
    }

    public WorkspaceStateManager(Context context) {
        this.context = context;
        // Both paths are fixed here from the workspace directory that WorkspaceManager reports at
        // construction; a later change there is not seen by this instance.
        this.fensavioDir = new File(WorkspaceManager.INSTANCE.getWorkspaceDir(), ".fensavio");
        this.stateFile = new File(fensavioDir, "workspace-state.json");
    }

    /**
     * 单个身份文件的激活状态。
     */
    public static final class FileActivationStatus {
        /**
         * The flags nest as checkFileStatus builds them: isValid implies hasContent, which implies
         * exists.
         */
        public final String fileName;
        public final boolean exists;
        public final boolean hasContent;
        public final boolean isValid;

        public FileActivationStatus(String fileName, boolean exists, boolean hasContent, boolean isValid) {
            this.fileName = fileName;
            this.exists = exists;
            this.hasContent = hasContent;
            this.isValid = isValid;
        }

        public String getFileName() { return fileName; }
        public boolean isValid() { return isValid; }

        /**
         * Kotlin 等效于 data class equals()。
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof FileActivationStatus)) return false;
            FileActivationStatus other = (FileActivationStatus) obj;
            if (!java.util.Objects.equals(fileName, other.fileName)) return false;
            if (exists != other.exists) return false;
            if (hasContent != other.hasContent) return false;
            if (isValid != other.isValid) return false;
            return true;
        }

        /**
         * Kotlin 等效于 data class hashCode()。
         */
        @Override
        public int hashCode() {
            // Mixes fileName and the three flags with multiplier 31, over the same fields that
            // equals compares.
            int result = fileName.hashCode();
            result = 31 * result + Boolean.hashCode(exists);
            result = 31 * result + Boolean.hashCode(hasContent);
            result = 31 * result + Boolean.hashCode(isValid);
            return result;
        }

        /**
         * Kotlin 等效于 data class toString()。
         */
        @Override
        public String toString() {
            return "FileActivationStatus(fileName=" + fileName + ", exists=" + exists +
                   ", hasContent=" + hasContent + ", isValid=" + isValid + ")";
        }
    }
}
