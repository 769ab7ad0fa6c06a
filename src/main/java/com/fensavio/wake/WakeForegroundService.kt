/*
 * Keeps the microphone open for continuous Chinese speech recognition in a foreground service and
 * reports when the configured wake phrase is heard. onStartCommand turns each intent action into a
 * call to startListening, stopListening or cancelJobs. startListening launches two coroutines on
 * one scope: one reads recognition text and matches it against the phrase, and the other watches
 * volume and sets a timestamped candidate that the text loop must confirm within
 * VOLUME_CANDIDATE_MS. Both loops share the listening flag, volumeCandidateTime and the job fields
 * with the synchronized control methods, and the notification is rebuilt whenever listening
 * changes. On a match, onWakeDetected stops both loops, sets the companion wake flags and
 * broadcasts the matched text within the app.
 */
package com.fensavio.wake

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.fensavio.MainActivity
import com.fensavio.api.speech.SpeechService
import com.fensavio.api.speech.SpeechServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.DrawableIds
import unnamed.WakeSession

class WakeForegroundService : Service() {
    /**
     * SupervisorJob keeps one failed child from cancelling its sibling loop; onDestroy cancels the
     * whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var wakeJob: Job? = null
    private var volumeJob: Job? = null

    /**
     * The speech service is created on first use only, so onDestroy can check whether it was ever
     * created.
     */
    private val speechServiceLazy = lazy { createSpeechService() }
    private val speechService: SpeechService get() = speechServiceLazy.value
    /**
     * Read by both coroutines on Dispatchers.Default and written by the synchronized control
     * methods.
     */
    @Volatile
    private var listening = false
    private var volumeCandidateTime = 0L //  STT+音量兜底的本质：音量只做软阈值初筛，真正触发词匹配必须由 STT 文本确认
    private var suspendedByImeOrCall = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        WakeSession.start(applicationContext)
        startForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Checking isInitialized avoids creating a speech service only to stop it; any stop or
            // cancel error is swallowed so that scope cancellation and the session release still
            // run.
            if (speechServiceLazy.isInitialized()) {
                speechService.stopRecognition()
                speechService.cancelRecognition()
            }
        } catch (_: Exception) {}
        scope.cancel()
        WakeSession.release()
    }

    /**
     * START_STICKY lets the system restart the service with a null intent, and the null branch
     * then resumes listening only if always-listening is still enabled.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // A forced start runs even while listening and replaces the running recognition
                // job; a plain start is skipped when already listening.
                val forceRestart = intent?.getBooleanExtra(EXTRA_FORCE_RESTART, false) ?: false
                if (forceRestart || !listening) {
                    startListening(forceRestart)
                }
            }
            ACTION_STOP -> {
                stopListening()
                stopForegroundNotification()
                stopSelf()
            }
            ACTION_TOGGLE -> {
                // Toggling on uses a non-forced start, so it does nothing while a handoff
                // suspension or disabled always-listening blocks startListening.
                if (listening) {
                    stopListening()
                } else {
                    startListening()
                }
            }
            //  IME/通话前主动释放STT麦克风
            ACTION_PREPARE_HANDOFF -> {
                suspendedByImeOrCall = true
                // cancelJobs also sets listening to false, so the later resume action sees
                // !listening and restarts recognition.
                cancelJobs()
                Log.i(TAG, "Wake handoff: STT stopped, mic released")
            }
            //  关闭IME/挂断后重置 suspendedByImeOrCall 并自动恢复监听
            ACTION_RESUME_LISTENING -> {
                suspendedByImeOrCall = false
                Log.i(TAG, "Wake resumed: suspendByImeOrCall reset to false")
                // Resume always forces the restart, whatever the caller put in the extra.
                if (!listening) startListening(true)
            }
            null -> {
                val state = WakePreferences.obtain(applicationContext)
                if (state.isAlwaysListening()) {
                    startListening(true)
                }
            }
            else -> startListening()
        }
        return START_STICKY
    }

    private fun buildNotification(): Notification {
        val prefs = WakePreferences.obtain(applicationContext)
        val text = if (listening) "正在监听唤醒词" else "唤醒监听已暂停"

        val launchIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // The distinct request codes 0, 1 and 2 keep the three PendingIntents from replacing each
        // other under FLAG_UPDATE_CURRENT.
        val launchPending = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val toggleIntent = Intent(this, WakeForegroundService::class.java).apply {
            action = ACTION_TOGGLE
        }
        val togglePending = PendingIntent.getService(
            this,
            1,
            toggleIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val stopIntent = Intent(this, WakeForegroundService::class.java).apply {
            action = ACTION_STOP
        }
        val stopPending = PendingIntent.getService(
            this,
            2,
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Each call reads the wake phrase from preferences again, so the text follows setting
        // changes whenever the notification is refreshed.
        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(DrawableIds.ic_notification)
            .setContentTitle("FensaVio 语音唤醒")
            .setContentText("$text · 唤醒词：${prefs.wakePhrase()}")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentIntent(launchPending)
            .addAction(0, if (listening) "暂停" else "开始", togglePending)
            .addAction(0, "停止", stopPending)
            .build()
    }

    private fun createNotificationChannel() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left as it is, so repeated service creation does not rebuild it.
        if (manager.getNotificationChannel(NOTIFICATION_CHANNEL) != null) return
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL,
            "语音唤醒监听",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "后台监听唤醒词时的常驻通知"
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }

    private fun showNotification() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, buildNotification())
    }

    private fun startForegroundNotification() {
        val notification = buildNotification()
        // From Android 10 the microphone foreground-service type is declared when the service is
        // promoted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun stopForegroundNotification() {
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    /**
     * Guards run in order: already listening without force, suspended by handoff, then
     * always-listening disabled; any of them returns before state changes or jobs start.
     */
    @Synchronized
    private fun startListening(forceRestart: Boolean = false) {
        if (listening && !forceRestart) { Log.d(TAG, "Already listening, skip"); return }
        if (suspendedByImeOrCall) { Log.d(TAG, "Suspended by IME or call, skip"); return }

        val prefs = WakePreferences.obtain(applicationContext)
        if (!prefs.isAlwaysListening()) {
            Log.d(TAG, "Always listening disabled, skip")
            return
        }

        //  force_restart 且正在监听时，先取消旧 wakeJob
        if (forceRestart && listening) {
            Log.w(TAG, "Force restart wake listening, cancelling old wakeJob")
            wakeJob?.cancel()
            wakeJob = null
            listening = false
        }

        // listening is set and the notification refreshed before recognition has actually started;
        // if startup fails, the job calls stopListening to revert both.
        listening = true
        showNotification()

        // Recognition runs in continuous mode with interim results, so partial text can trigger a
        // wake before the utterance ends.
        wakeJob = scope.launch {
            try {
                val ok = speechService.initialize()
                if (!ok) {
                    Log.e(TAG, "STT initialize failed")
                    // The isActive check stops a job that was already cancelled (for example by a
                    // forced restart) from calling stopListening and tearing down the session that
                    // replaced it.
                    if (isActive) stopListening()
                    return@launch
                }
                val started = speechService.startRecognition(
                    language = "zh-CN",
                    continuous = true,
                    interimResults = true
                )
                if (!started) {
                    Log.e(TAG, "startRecognition failed")
                    if (isActive) stopListening()
                    return@launch
                }
                Log.i(TAG, "STT started, listening for wake phrase...")

                // collectLatest abandons handling of an older result when a newer one arrives, so
                // only the newest text is acted on.
                speechService.recognitionResultFlow.collectLatest { result ->
                    if (!listening) return@collectLatest
                    val text = result.text
                    if (text.isBlank()) return@collectLatest
                    Log.d(TAG, "STT result [final=${result.isFinal}]: $text")

                    //  唤醒被抑制时直接丢弃识别结果
                    val currentPrefs = WakePreferences.obtain(applicationContext)
                    if (currentPrefs.isWakeSuppressed()) {
                        return@collectLatest
                    }

                    //  音量兜底：如果已有音量候选，STT 也认唤醒词则触发
                    val candidateTime = volumeCandidateTime
                    // While a volume candidate is pending, every STT result is consumed here: it
                    // either expires the candidate or confirms it. Plain phrase matching below is
                    // skipped until the candidate is cleared. Example: candidate at t=10000,
                    // matching text at t=11200 (elapsed 1200 ≤ 1500) wakes; text at t=11600
                    // (elapsed 1600) discards the candidate and is then matched as usual.
                    if (candidateTime > 0) {
                        val elapsed = System.currentTimeMillis() - candidateTime
                        if (elapsed > VOLUME_CANDIDATE_MS) {
                            volumeCandidateTime = 0
                            Log.d(TAG, "Volume wake candidate timed out, discarded")
                            // Once its candidate has expired, the result still gets the normal
                            // phrase check; a non-matching result inside the window leaves the
                            // candidate pending.
                            if (matchesWakePhrase(text)) onWakeDetected(text)
                        } else if (matchesWakePhrase(text)) {
                            volumeCandidateTime = 0
                            Log.i(TAG, "Volume candidate + STT text both matched wake phrase: $text")
                            onWakeDetected(text)
                        }
                        return@collectLatest
                    }

                    if (matchesWakePhrase(text)) {
                        Log.i(TAG, "Wake phrase matched: $text")
                        // onWakeDetected cancels this same job, so collection ends after the first
                        // match; detecting the phrase again needs a new start command.
                        onWakeDetected(text)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Wake loop error", e)
            }
        }

        //  音量兜底唤醒。
        //  策略：音量超过阈值后回落并持续 VOLUME_STABLE_MS → 设本地候选(volumeCandidateTime) → 等 STT 文本确认唤醒词(见wakeJob内部逻辑)，候选 VOLUME_CANDIDATE_MS 内未确认则丢弃
        val volumeThreshold = prefs.volumeThreshold()
        // Any earlier volume loop is cancelled first, so a forced restart never leaves two loops
        // setting candidates.
        volumeJob?.cancel()
        volumeJob = scope.launch {
            try {
                var aboveThreshold = false
                var stableStartTime = 0L

                speechService.volumeLevelFlow.collect { amplitude ->
                    if (!listening) return@collect
                    val now = System.currentTimeMillis()
                    // stableStartTime holds the time of the last loud sample. Example: loud
                    // samples up to t=1000, then a quiet sample at t=1300 (300 ms, not over 400)
                    // does nothing, and a quiet sample at t=1450 (450 ms) sets the candidate at
                    // 1450.
                    if (amplitude >= volumeThreshold) {
                        if (!aboveThreshold) {
                            aboveThreshold = true
                            Log.d(TAG, "Volume threshold crossed: $amplitude (threshold=$volumeThreshold)")
                        }
                        stableStartTime = now
                    } else {
                        // The quiet period is only checked when a quiet sample arrives, so the
                        // candidate time is the time of the first quiet sample more than
                        // VOLUME_STABLE_MS after the last loud one.
                        if (aboveThreshold && (now - stableStartTime) > VOLUME_STABLE_MS) {
                            //  唤醒被抑制时不出候选
                            if (WakePreferences.obtain(applicationContext).isWakeSuppressed()) {
                                // aboveThreshold is cleared even when suppressed, so the same loud
                                // burst cannot set a candidate after suppression ends.
                                aboveThreshold = false
                                return@collect
                            }
                            aboveThreshold = false
                            // Only the recognition loop reads this field; it clears the field on
                            // confirmation or on expiry.
                            volumeCandidateTime = now
                            Log.i(TAG, "Volume-based wake candidate set, waiting for STT text verification (timeout ${VOLUME_CANDIDATE_MS}ms)")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Volume wake loop error", e)
            }
        }
    }

    @Synchronized
    private fun stopListening() {
        listening = false
        cancelJobs()
        showNotification()
    }

    /**
     * Shared by stop, handoff and wake detection; it clears the pending volume candidate so it
     * cannot confirm a later session.
     */
    @Synchronized
    private fun cancelJobs() {
        wakeJob?.cancel()
        wakeJob = null
        volumeJob?.cancel()
        volumeJob = null
        volumeCandidateTime = 0L
        listening = false
        // stopRecognition runs in a new coroutine on the scope with its error only logged, so
        // callers return before recognition has stopped.
        scope.launch {
            try {
                speechService.stopRecognition()
            } catch (e: Exception) {
                Log.w(TAG, "stopRecognition error", e)
            }
        }
    }

    private fun matchesWakePhrase(text: String): Boolean {
        val prefs = WakePreferences.obtain(applicationContext)
        val phrase = prefs.wakePhrase()
        // A blank phrase never matches, whatever the mode.
        if (phrase.isBlank()) return false
        val normalized = normalizePhrase(text)
        if (normalized.isBlank()) return false

        // An invalid user pattern throws when compiled; runCatching turns that into "no match".
        // Both modes see the normalized text; in plain mode the phrase is normalized the same way.
        return if (prefs.useRegex()) {
            // Regex mode is case-sensitive and runs on the normalized text, so a pattern that
            // needs spaces or punctuation cannot match.
            runCatching {
                val regex = Regex(phrase)
                regex.containsMatchIn(normalized)
            }.getOrElse { false }
        } else {
            // The emptiness check matters because a phrase made only of punctuation normalizes to
            // "", which contains() would find in any text. Example: phrase "你好, 小F" becomes
            // "你好小F", and the text "你好 小f！" becomes "你好小f" and matches when case is ignored.
            normalizePhrase(phrase).let { it.isNotEmpty() && normalized.contains(it, ignoreCase = true) }
        }
    }

    //  Strip whitespace and punctuation for fuzzy matching
    private fun normalizePhrase(text: String): String {
        // The class removes ASCII whitespace and punctuation plus the listed full-width Chinese
        // marks and brackets, in runs.
        return text.replace(Regex("[\\s\\p{Punct}，。！？；：、“”‘’【】（）()\\[\\]{}<>《》]+"), "").trim()
    }

    @Synchronized
    private fun onWakeDetected(matchedText: String) {
        // The companion flags are set before anything else, so code polling them sees the wake
        // with a WAKE_WINDOW_MS (5000 ms) window ending 5 s from now.
        wakeDetected = true
        wakeWindowEnd = System.currentTimeMillis() + WAKE_WINDOW_MS

        WakeSession.acquire()

        // Stopping the jobs clears listening, so the refreshed notification shows that listening
        // is paused after a wake.
        cancelJobs()
        showNotification()

        //  Broadcast the matched phrase within this app
        val intent = Intent(ACTION_WAKE_DETECTED).apply {
            // setPackage limits delivery to receivers in this app; the matched text travels in the
            // "pending_phrase" extra.
            setPackage(packageName)
            putExtra("pending_phrase", matchedText)
        }
        sendBroadcast(intent)
    }

    private fun createSpeechService(): SpeechService {
        return SpeechServiceFactory.INSTANCE.getInstance(applicationContext)
    }

    companion object {
        const val ACTION_START = "com.fensavio.wake.START"
        const val ACTION_STOP = "com.fensavio.wake.STOP"
        const val ACTION_TOGGLE = "com.fensavio.wake.TOGGLE"
        //  IME/通话前主动释放麦克风
        const val ACTION_PREPARE_HANDOFF = "com.fensavio.wake.PREPARE_HANDOFF"
        //  IME/通话结束后恢复监听
        const val ACTION_RESUME_LISTENING = "com.fensavio.wake.RESUME_LISTENING"
        const val EXTRA_FORCE_RESTART = "force_restart"

        const val NOTIFICATION_CHANNEL = "fensavio_wake_channel"
        const val NOTIFICATION_ID = 8731

        const val ACTION_WAKE_DETECTED = "com.fensavio.wake.WAKE_DETECTED"
        const val WAKE_WINDOW_MS = 5000L
        //  音量唤醒候选期: 等 STT 识别文本确认是否真是唤醒
        const val VOLUME_CANDIDATE_MS = 1500L
        //  音量回落到阈值以下持续多久后才设候选
        const val VOLUME_STABLE_MS = 400L

        /**
         * Set to true by onWakeDetected; nothing in this class clears it.
         */
        @JvmField
        @Volatile
        var wakeDetected = false

        @JvmField
        @Volatile
        var wakeWindowEnd = 0L

        //  外部调用：停 IME/通话前 → 主动交出麦克风
        fun sendPrepareHandoff(context: Context) {
            val intent = Intent(context, WakeForegroundService::class.java).apply {
                action = ACTION_PREPARE_HANDOFF
            }
            context.startService(intent)
        }

        //  外部调用：IME 关闭 / 通话挂断 → 恢复监听
        fun sendResumeListening(context: Context, forceRestart: Boolean = true) {
            val intent = Intent(context, WakeForegroundService::class.java).apply {
                action = ACTION_RESUME_LISTENING
                putExtra(EXTRA_FORCE_RESTART, forceRestart)
            }
            context.startService(intent)
        }

        //  启动监听入口
        fun sendStart(context: Context, forceRestart: Boolean) {
            val intent = Intent(context, WakeForegroundService::class.java).apply {
                action = ACTION_START
                if (forceRestart) {
                    putExtra(EXTRA_FORCE_RESTART, true)
                }
            }
            // This is the only helper that uses startForegroundService; the service's onCreate
            // promotes itself through startForegroundNotification.
            context.startForegroundService(intent)
        }

        /**
         * Applies changed speech settings: with wake listening on, listening restarts with them;
         * with it off, the service stops.
         */
        fun refresh(context: Context) {
            // A forced start is used here so that a service already listening restarts and rereads
            // the threshold and other settings.
            if (WakePreferences.obtain(context).isAlwaysListening()) sendStart(context, true) else sendStop(context)
        }

        fun sendStop(context: Context) {
            val intent = Intent(context, WakeForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            context.startService(intent)
        }

        private const val TAG = "WakeForegroundService"
    }
}
