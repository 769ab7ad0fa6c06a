package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Session Manager
 *
 * Sessions are stored as JSONL files: a header line with session metadata,
 * followed by one line per message or custom record. New messages are appended.
 */
class SessionStore(
    private val context: Context
) {
    /**
     * The directory comes from AppPaths. Every session file and active-session.json are resolved
     * against it, so changing it moves all stored sessions at once.
     */
    private val sessionsDir: File by lazy {
        WorkspaceManager.INSTANCE.getSessionsDir()
    }
    private val activeSessionFile: File by lazy {
        File(sessionsDir, "active-session.json")
    }

    /**
     * This stays null until getOrRestoreSession or rotateSession assigns it. Callers reach the
     * session through those methods, not through this field.
     */
    private var currentSession: ChatSession? = null

    // Session Memory Hook
    private var memoryHook: SessionMemoryWriter? = null

    // Session event callbacks
    private var onSessionStart: (() -> Unit)? = null
    private var onSessionEnd: (() -> Unit)? = null

    init {
        // This runs before any read or write. It lets the first writeText succeed on a fresh
        // install instead of failing with a missing parent directory.
        if (!sessionsDir.exists()) {
            sessionsDir.mkdirs()
        }
    }

    companion object {
        // Daily reset hour (4 AM)
        private const val DAILY_RESET_HOUR = 4
    }

    /**
     * Save active session id.
     */
    fun saveActiveSessionId(sessionId: String) {
        try {
            // The file holds a single object and is overwritten on every call. Only the latest id
            // survives.
            activeSessionFile.writeText(
                JSONObject().apply {
                    put("sessionId", sessionId)
                    put("updatedAt", System.currentTimeMillis())
                }.toString()
            )
            Log.d("SessionManager", "Saved active session id: $sessionId")
        } catch (e: Exception) {
            Log.e("SessionManager", "Failed to save active session id", e)
        }
    }

    /**
     * Read active session id from local storage.
     */
    private fun readActiveSessionId(): String? {
        return try {
            if (!activeSessionFile.exists()) return null
            val json = JSONObject(activeSessionFile.readText())
            // A missing key yields null. Unreadable or malformed JSON is caught below and also
            // yields null, which sends getOrRestoreSession to its latest-session fallback.
            json.optString("sessionId", null)
        } catch (e: Exception) {
            Log.w("SessionManager", "Failed to read active session id", e)
            null
        }
    }

    /**
     * Save session to file
     */
    fun saveSession(session: ChatSession) {
        try {
            // The name pattern "session-<id>.jsonl" is rebuilt in appendMessage, loadSession and
            // deleteSession and filtered on in listSessions2 and hasBootstrapTurn. All of them
            // must agree.
            val sessionFile = File(sessionsDir, "session-${session.id}.jsonl")
            // An untitled session takes its first user message as title, as History shows it.
            if (session.title.isNullOrBlank()) session.title = session.messages.firstOrNull { it.role == MessageRole.USER }?.content?.take(40)

            val meta = JSONObject().apply {
                put("type", "session")
                put("id", session.id)
                put("createdAt", session.createdAt.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                put("title", session.title)
                put("sessionStartedAt", session.sessionStartedAt)
                put("lastInteractionAt", session.lastInteractionAt)
                put("updatedAt", session.updatedAt)
                put("compactionCount", session.compactionCount)
                put("memoryFlushCompactionCount", session.memoryFlushCompactionCount)
                put("lastFlushHash", session.lastFlushHash)
                put("inputTokens", session.inputTokens)
                put("outputTokens", session.outputTokens)
                put("totalTokens", session.totalTokens)
                put("contextTokens", session.contextTokens)
                put("tokensBeforeCompaction", session.tokensBeforeCompaction)
                put("tokensAfterCompaction", session.tokensAfterCompaction)
                put("cacheReadTokens", session.cacheReadTokens)
                put("cacheWriteTokens", session.cacheWriteTokens)
                // This key is written only when set. loadSession reads it back with a null
                // default.
                session.parentSession?.let { put("parentSession", it) }
            }

            val customRecords = session.customRecords

            if (!sessionFile.exists()) {
                // New file: full write header + messages + custom records
                val headerAndTranscript = "$meta\n${session.transcript}"
                val customText = customRecords.joinToString("\n") { it.toEntry().toString() }
                // This path writes no trailing newline. That is one reason later appends check the
                // last byte first.
                sessionFile.writeText(
                    if (customText.isNotBlank()) "$headerAndTranscript\n$customText" else headerAndTranscript
                )
                // After the full write, everything is on disk. Marking and clearing here keeps the
                // next save from appending the same messages or records again.
                session.markAllPersisted()
                session.clearCustomRecords()
                Log.d("SessionManager", "Saved session (new file): ${session.id}, messages: ${session.messageCount}")
            } else {
                // Append mode: only write unpersisted messages + unpersisted custom records
                val newMessages = session.getUnpersistedMessages()
                if (newMessages.isNotEmpty() || customRecords.isNotEmpty()) {
                    val sb = StringBuilder()
                    for (message in newMessages) {
                        sb.appendLine(message.toJson().toString())
                    }
                    for (record in customRecords) {
                        sb.appendLine(record.toEntry().toString())
                    }
                    // Also rewrite header line (meta may have changed)
                    rewriteHeader(sessionFile, meta)
                    // Check if file ends with newline before appending
                    val needsNewline = needsLeadingNewline(sessionFile)
                    val appendPrefix = if (needsNewline) "\n" else ""
                    sessionFile.appendText(appendPrefix + sb.toString())
                    session.markAllPersisted()
                    session.clearCustomRecords()
                    Log.d("SessionManager", "Saved session (append): ${session.id}, new messages: ${newMessages.size}, custom: ${customRecords.size}")
                } else {
                    // Still update the header (session meta may have changed, e.g. title)
                    rewriteHeader(sessionFile, meta)
                    Log.d("SessionManager", "Saved session (header only): ${session.id}")
                }
            }

            // Pruning runs after every save, including header-only saves.
            pruneOldSessions()
        } catch (e: Exception) {
            Log.e("SessionManager", "Failed to save session: ${session.id}", e)
        }
    }

    /**
     * Replace the header line of an existing JSONL session file without touching messages.
     */
    private fun rewriteHeader(file: File, meta: JSONObject) {
        try {
            // readLines drops the trailing line break. The whole file is read and rewritten, so
            // the cost grows with the transcript length.
            val lines = file.readLines()
            if (lines.isEmpty()) {
                file.writeText(meta.toString())
            } else {
                // Replace first line, keep everything else
                val restLines = lines.drop(1).joinToString("\n")
                file.writeText("${meta}\n${restLines}")
            }
        } catch (e: Exception) {
            Log.w("SessionManager", "Failed to rewrite header, falling back to full write: ${e.message}")
        }
    }

    /**
     * Check if file needs a leading newline before appending.
     * Returns true if the file exists and doesn't end with a newline.
     */
    private fun needsLeadingNewline(file: File): Boolean {
        // A missing or empty file needs no separator.
        if (!file.exists() || file.length() <= 0) return false
        val raf = java.io.RandomAccessFile(file, "r")
        // This positions on the final byte only. A file ending in "\n" returns false.
        raf.seek(kotlin.math.max(0, file.length() - 1).toLong())
        val lastByte = raf.readByte().toInt()
        raf.close()
        return lastByte != '\n'.code
    }

    /**
     * Save session to a specific file
     */
    fun saveSessionToFile(session: ChatSession, filename: String) {
        try {
            // The whole file is overwritten. The name has no "session-" prefix, so listSessions2,
            // pruneOldSessions and hasBootstrapTurn never see it. The header carries fewer fields
            // than saveSession's, and if such a file is loaded, the absent ones take loadSession's
            // defaults.
            val sessionFile = File(sessionsDir, "$filename.jsonl")

            val content = StringBuilder().apply {
                appendLine(JSONObject().apply {
                    put("type", "session")
                    put("id", session.id)
                    put("createdAt", session.createdAt.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                    put("title", session.title)
                    put("sessionStartedAt", session.sessionStartedAt)
                    put("lastInteractionAt", session.lastInteractionAt)
                    put("updatedAt", session.updatedAt)
                    put("compactionCount", session.compactionCount)
                    put("inputTokens", session.inputTokens)
                    put("outputTokens", session.outputTokens)
                    put("totalTokens", session.totalTokens)
                    put("cacheReadTokens", session.cacheReadTokens)
                    put("cacheWriteTokens", session.cacheWriteTokens)
                    session.parentSession?.let {
                        put("parentSession", it)
                    }
                }.toString())
                append(session.transcript)
            }

            sessionFile.writeText(content.toString())
            Log.d("SessionManager", "Saved session to file: $filename")
        } catch (e: Exception) {
            Log.e("SessionManager", "Failed to save session to file: $filename", e)
        }
    }

    /**
     * Session Memory Hook - save session to memory on session end
     */
    fun saveToMemory(session: ChatSession) {
        // The caller does not wait for this. Failures are only logged. Without initMemoryHook, a
        // writer is built with a null client on each call.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val hook = memoryHook ?: SessionMemoryWriter(context, null)
                hook.saveSession(session)
                Log.i("SessionManager", "Session Memory Hook completed for session: ${session.id}")
            } catch (e: Exception) {
                Log.e("SessionManager", "Failed to save session to memory: ${e.message}")
            }
        }
    }

    /**
     * Set session start callback
     */
    fun setOnSessionStart(callback: () -> Unit) {
        onSessionStart = callback
    }

    /**
     * Set session end callback
     */
    fun setOnSessionEnd(callback: () -> Unit) {
        onSessionEnd = callback
    }

    /**
     * Wire a Session's onMessagePersisted callback so every new message is
     * immediately appended to the JSONL file.
     */
    fun bindMessageListener(session: ChatSession) {
        // This replaces any earlier callback on the session. Each message reported persisted goes
        // through appendMessage's duplicate check.
        session.onMessagePersisted = { message ->
            appendMessage(session, message)
        }
    }

    /**
     * Rotate session with trigger
     *
     * This method:
     * 1. Saves current session to memory if it has messages (fire-and-forget)
     * 2. Saves current session to disk
     * 3. Creates new session
     * 4. Invokes callbacks
     */
    fun rotateSession(trigger: SessionTrigger = SessionTrigger.NEW): ChatSession {
        val old = currentSession

        // Session Memory Hook: save old session to memory (fire-and-forget)
        if (old != null && old.messageCount > 0) {
            Log.i("SessionManager", "Session Memory Hook: saving session to memory (trigger: ${trigger.name})")
            saveToMemory(old)
        }

        // Save old session to disk
        old?.let { saveSession(it) }

        // Create new session
        val newSession = createSession()
        currentSession = newSession

        // Update session start tracking
        onSessionEnd?.invoke()
        onSessionStart?.invoke()

        Log.i("SessionManager", "Started new session: ${newSession.id} (trigger: ${trigger.name})")
        return newSession
    }

    /**
     * Append a single message to the existing session file.
     * Skips messages whose id is already in the file.
     */
    fun appendMessage(session: ChatSession, message: SessionMessage) {
        try {
            val sessionFile = File(sessionsDir, "session-${session.id}.jsonl")

            // Check for duplicate: if messageId already exists in file, skip
            if (messageExists(sessionFile, message.id)) {
                Log.w("SessionManager", "Message ${message.id} already in transcript, skip append")
                return
            }

            val json = message.toJson().toString()
            if (!sessionFile.exists()) {
                // Edge case: file doesn't exist yet, create with minimal header
                val meta = JSONObject().apply {
                    put("type", "session")
                    put("id", session.id)
                    put("createdAt", session.createdAt.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                    put("sessionStartedAt", session.sessionStartedAt)
                    session.parentSession?.let { put("parentSession", it) }
                }
                // Unlike saveSession's new-file path, this write ends with a newline, so the next
                // append needs no prefix.
                sessionFile.writeText(meta.toString() + "\n" + json + "\n")
                Log.d("SessionManager", "Immediate persist: created ${session.id} with first message")
            } else {
                val needsNewline = needsLeadingNewline(sessionFile)
                val prefix = if (needsNewline) "\n" else ""
                sessionFile.appendText(prefix + json + "\n")
                Log.d("SessionManager", "Immediate persist: appended message ${message.id} to ${session.id}")
            }
        } catch (e: Exception) {
            Log.e("SessionManager", "Failed immediate persist: ${e.message}", e)
        }
    }

    /**
     * Check if session should be reset (daily or idle)
     */
    fun checkAndReset(): Boolean {
        val session = getOrRestoreSession()
        val shouldReset = isDailyReset(session) || isIdleReset(session)

        if (shouldReset) {
            Log.i("SessionManager", "Session reset triggered (daily=${isDailyReset(session)}, idle=${isIdleReset(session)})")
            rotateSession()
            return true
        }

        return false
    }

    /**
     * List all sessions
     */
    fun listSessions2(): List<SessionInfo> {
        val sessions = mutableListOf<SessionInfo>()

        // listFiles returns null when the directory is missing or unreadable. That case yields an
        // empty list.
        sessionsDir.listFiles()?.filter {
            it.name.startsWith("session-") && it.name.endsWith(".jsonl")
        }?.forEach { file ->
            try {
                val lines = file.readLines()
                if (lines.isNotEmpty()) {
                    val meta = JSONObject(lines.first())
                    val sessionId = meta.getString("id")
                    val createdAt = LocalDateTime.parse(
                        meta.getString("createdAt"),
                        DateTimeFormatter.ISO_LOCAL_DATE_TIME
                    )
                    val title = meta.optString("title", null)
                    // Every non-header line is counted, including custom records, compaction
                    // entries and blank lines. For example, a header plus 3 messages plus 1 custom
                    // record gives 4.
                    val messageCount = lines.size - 1
                    // A missing updatedAt becomes 0, so that session sorts last and is pruned
                    // first.
                    val updatedAt = meta.optLong("updatedAt", 0L)

                    sessions.add(
                        SessionInfo(
                            id = sessionId,
                            createdAt = createdAt,
                            title = title,
                            messageCount = messageCount,
                            updatedAt = updatedAt
                        )
                    )
                }
            } catch (e: Exception) {
                // A file that fails to parse is left out of the list. It is never pruned and never
                // chosen as the latest session.
                Log.w("SessionManager", "Failed to parse session file: ${file.name}")
            }
        }

        // The order is newest first. pruneOldSessions keeps the head of this list, and
        // getOrRestoreSession restores its first entry.
        return sessions.sortedByDescending { it.updatedAt }
    }

    /**
     * Clean up old sessions
     */
    fun pruneOldSessions(keep: Int = 200) {
        val sessions = listSessions2()
        if (sessions.size > keep) {
            // With 205 sessions and keep = 200, the 5 with the lowest updatedAt are deleted.
            // Isolated sub-sessions count toward the limit too.
            val toDelete = sessions.drop(keep)
            toDelete.forEach { deleteSession(it.id) }
            Log.i("SessionManager", "Cleaned up ${toDelete.size} old sessions")
        }
    }

    /**
     * Create new session
     */
    private fun createSession(): ChatSession {
        val newSession = ChatSession(java.util.UUID.randomUUID().toString(), LocalDateTime.now(), null)
        // The listener is bound before the first save, so messages added afterwards are appended
        // immediately.
        bindMessageListener(newSession)
        currentSession = newSession
        saveSession(newSession)
        // Persisting the id lets a restart take the direct restore path instead of guessing the
        // latest file.
        saveActiveSessionId(newSession.id)
        Log.i("SessionManager", "Created new session: ${newSession.id}")
        return newSession
    }

    /**
     * Delete session
     */
    fun deleteSession(sessionId: String) {
        val sessionFile = File(sessionsDir, "session-$sessionId.jsonl")
        if (sessionFile.exists()) {
            sessionFile.delete()
            Log.i("SessionManager", "Deleted session: $sessionId")
        }
    }

    /**
     * Get existing session or restore from storage
     *
     * Contract:
     * 1. If currentSession already exists in memory, return it immediately.
     * 2. Otherwise, try to restore the active session id persisted in local storage.
     * 3. If that fails, fall back to loading the latest session on disk.
     * 4. Only create a new session when nothing recoverable exists on disk.
     * 5. Callers on several threads at once (the chat's refresh and restore) all get the same session.
     */
    @Synchronized
    fun getOrRestoreSession(): ChatSession {
        if (currentSession == null) {
            val activeSessionId = readActiveSessionId()
            if (activeSessionId != null) {
                val activeSession = loadSession(activeSessionId)
                if (activeSession != null) {
                    bindMessageListener(activeSession)
                    currentSession = activeSession
                    Log.i(
                        "SessionManager",
                        "Restored active session from active-session.json: ${activeSession.id}, messages: ${activeSession.messageCount}"
                    )
                } else {
                    Log.w(
                        "SessionManager",
                        "Active session id $activeSessionId not found on disk, falling back to listSessions()"
                    )
                }
            }

            if (currentSession == null) {
                // Try to load last session
                val sessions = listSessions2()

                Log.d("SessionManager", "Found ${sessions.size} sessions in storage")

                if (sessions.isNotEmpty()) {
                    // Load most recent session
                    val lastSession = sessions.first()
                    Log.d("SessionManager", "Trying to load last session: ${lastSession.id}")
                    val restoredSession = loadSession(lastSession.id)
                    if (restoredSession != null) {
                        bindMessageListener(restoredSession)
                        currentSession = restoredSession
                        // Recording the id means the next cold start restores this session
                        // directly from active-session.json.
                        saveActiveSessionId(restoredSession.id)
                        Log.i("SessionManager", "Restored last session: ${restoredSession.id}, messages: ${restoredSession.messageCount}")
                        return restoredSession
                    } else {
                        Log.w("SessionManager", "Failed to load last session: ${lastSession.id}")
                    }
                }

                // No existing session, create new one
                Log.i("SessionManager", "No existing session, creating new one")
                currentSession = createSession()
            }
        }
        // Every branch above assigns currentSession, so it is non-null here.
        return currentSession!!
    }

    // ── Session transcript deduplication check ───────────────────────────────────

    /**
     * Check if a messageId already exists in the session JSONL file.
     */
    private fun messageExists(file: File, messageId: String): Boolean {
        if (!file.exists()) return false
        return try {
            // Scan lines from the end of the file
            val lines = file.readLines().reversed()
            for (line in lines) {
                if (line.isBlank()) continue
                try {
                    val entry = JSONObject(line)
                    if (entry.optString("id") == messageId) {
                        return true
                    }
                } catch (_: Exception) { }
            }
            false
        } catch (e: Exception) {
            Log.w("SessionManager", "Failed to check message existence: ${e.message}")
            false
        }
    }

    // ── Session routing ─────────────────────────────────────────────────────────

    /**
     * Resolve the appropriate session based on message type.
     *
     * - Regular messages → getOrRestoreSession(): restores existing session or creates new
     * - Heartbeat messages → getIsolatedSession(): isolated heartbeat session
     */
    fun resolveSession(useHeartbeatSession: Boolean): ChatSession {
        return if (useHeartbeatSession) {
            // Heartbeat calls always get a fresh, empty in-memory sub-session.
            getIsolatedSession("heartbeat", true)
        } else {
            getOrRestoreSession()
        }
    }

    /**
     * Get or create an isolated sub-session for background tasks.
     *
     * - Creates a sub-session keyed as "{parentSessionId}:{suffix}"
     * - If cleanSession=true, always creates a new (empty) session
     * - Otherwise loads the existing sub-session, or creates it if missing
     */
    fun getIsolatedSession(suffix: String, cleanSession: Boolean): ChatSession {
        val parentSession = getOrRestoreSession()
        val subKey = "${parentSession.id}:$suffix"

        if (cleanSession) {
            // Clean session: always create new
            deleteSession(subKey)
            val newSub = ChatSession(subKey, LocalDateTime.now(), null)
            bindMessageListener(newSub)
            saveSession(newSub)
            Log.i("SessionManager", "Created new isolated session: $subKey (forceNew=true)")
            return newSub
        }

        // Try to load existing isolated sub-session
        val existing = loadSession(subKey)
        if (existing != null) {
            bindMessageListener(existing)
            Log.d("SessionManager", "Loaded existing isolated session: $subKey")
            return existing
        }

        // Create new isolated sub-session
        val newSub = ChatSession(subKey, LocalDateTime.now(), null)
        bindMessageListener(newSub)
        saveSession(newSub)
        Log.i("SessionManager", "Created new isolated session: $subKey")
        return newSub
    }

    // ── Bootstrap turn detection ────────────────────────────────────────────────

    /**
     * Check whether the bootstrap context entry has survived compaction.
     *
     * Scans the most recent session files from the end: a custom entry with the
     * bootstrap customType found with no later compaction entry → true.
     */
    fun hasBootstrapTurn(): Boolean {
        val BOOTSTRAP_CAPTURE_CUSTOM_TYPE = "fensavio:bootstrap-context:full"

        return try {
            // Files are ordered by modification time, not by the header's updatedAt.
            val sessionFiles = sessionsDir.listFiles()?.toList()
                ?.filter { it.name.startsWith("session-") && it.name.endsWith(".jsonl") }
                ?.sortedByDescending { it.lastModified() }
                ?: return false

            if (sessionFiles.isEmpty()) return false

            // Check the most recent session files (up to 3)
            for (file in sessionFiles.take(3)) {
                val lines = file.readLines()
                // A file with fewer than two lines has at most a header and cannot hold the
                // marker.
                if (lines.size < 2) continue

                var sawCompaction = false
                // The scan runs from the end. For example, the sequence bootstrap entry, then
                // messages, then a compaction returns false, while a bootstrap entry with no
                // compaction after it returns true.
                for (i in lines.indices.reversed()) {
                    val line = lines[i].trim()
                    if (line.isBlank()) continue

                    try {
                        val entry = JSONObject(line)
                        if (entry.optString("type") == "compaction") {
                            sawCompaction = true
                            continue
                        }
                        if (entry.optString("type") == "custom" &&
                            entry.optString("customType") == BOOTSTRAP_CAPTURE_CUSTOM_TYPE
                        ) {
                            // If we found the bootstrap entry before any compaction → first turn
                            return !sawCompaction
                        }
                    } catch (_: Exception) {
                        continue
                    }
                }
            }
            false
        } catch (e: Exception) {
            Log.w("SessionManager", "Failed to check bootstrap turn: ${e.message}")
            false
        }
    }

    /**
     * Initialize Session Memory Hook with VLM client
     */
    fun initMemoryHook(vlmClient: VlmClient) {
        // This replaces the writer saveToMemory uses for all later calls.
        memoryHook = SessionMemoryWriter(context, vlmClient)
    }

    /**
     * Load existing session
     */
    fun loadSession(sessionId: String): ChatSession? {
        return try {
            val sessionFile = File(sessionsDir, "session-$sessionId.jsonl")
            if (!sessionFile.exists()) {
                return null
            }

            val lines = sessionFile.readLines()
            if (lines.isEmpty()) {
                return null
            }

            // Parse metadata
            val meta = JSONObject(lines.first())
            val id = meta.getString("id")
            val createdAt = LocalDateTime.parse(
                meta.getString("createdAt"),
                DateTimeFormatter.ISO_LOCAL_DATE_TIME
            )

            // The id is taken from the header, not the file name.
            val session = ChatSession(id, createdAt, null)
            session.title = meta.optString("title", null)

            // Missing timestamps fall back to the current time
            session.sessionStartedAt = meta.optLong("sessionStartedAt", System.currentTimeMillis())
            session.lastInteractionAt = meta.optLong("lastInteractionAt", System.currentTimeMillis())
            session.updatedAt = meta.optLong("updatedAt", System.currentTimeMillis())

            session.compactionCount = meta.optInt("compactionCount", 0)
            session.memoryFlushCompactionCount = meta.optInt("memoryFlushCompactionCount", 0)
            session.lastFlushHash = meta.optString("lastFlushHash", null)
            session.inputTokens = meta.optInt("inputTokens", 0)
            session.outputTokens = meta.optInt("outputTokens", 0)
            session.totalTokens = meta.optInt("totalTokens", 0)
            // A missing contextTokens defaults to 80000. The other counters default to 0.
            session.contextTokens = meta.optInt("contextTokens", 80000)
            session.cacheReadTokens = meta.optInt("cacheReadTokens", 0)
            session.cacheWriteTokens = meta.optInt("cacheWriteTokens", 0)
            session.tokensBeforeCompaction = meta.optInt("tokensBeforeCompaction", 0)
            session.tokensAfterCompaction = meta.optInt("tokensAfterCompaction", 0)
            session.parentSession = meta.optString("parentSession", null)

            // Load messages and transcript entries
            val transcriptText = lines.drop(1).joinToString("\n")
            session.loadFromJsonl(transcriptText)

            // Restore compactedMessages: everything from last compaction entry onward
            val messages = session.getMessages()
            val lastCompactionIdx = messages.indexOfLast { it.entryType == "compaction" }
            if (lastCompactionIdx >= 0) {
                // The slice starts at the last compaction entry itself and runs to the end.
                session.compactedMessages = messages.subList(lastCompactionIdx, messages.size)
            }

            // Mark all loaded messages as persisted.
            session.markAllPersisted()

            session
        } catch (e: Exception) {
            Log.e("SessionManager", "Failed to load session: $sessionId", e)
            null
        }
    }

    /**
     * Check if daily reset is needed
     */
    fun isDailyReset(session: ChatSession): Boolean {
        val now = System.currentTimeMillis()
        val lastActivity = session.sessionStartedAt

        // Calculate today's reset timestamp (start of DAILY_RESET_HOUR)
        val calendar = java.util.Calendar.getInstance()
        calendar.timeInMillis = now
        // Calendar uses the default time zone. For example, at 10:00 the boundary is 04:00 today.
        // At 03:00 it is 04:00 today as well, which is still ahead, so no reset happens until
        // 04:00.
        calendar.set(java.util.Calendar.HOUR_OF_DAY, DAILY_RESET_HOUR)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        val todayResetTime = calendar.timeInMillis

        // The check is true only once the boundary has passed and the session started before it. A
        // session started at 23:00 yesterday resets after 04:00 today, but one started at 05:00
        // today does not.
        return lastActivity < todayResetTime && now >= todayResetTime
    }

    /**
     * Check if idle timeout reset is needed
     */
    fun isIdleReset(session: ChatSession): Boolean {
        // Idle reset is disabled.
        return false
    }
}
