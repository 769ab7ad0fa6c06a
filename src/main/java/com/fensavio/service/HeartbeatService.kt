/*
 * Runs a foreground service that holds a HeartbeatRunner built around a MobileAgent, and drives it
 * through intent actions sent by the companion helpers. onCreate posts the notification and
 * launches initializeAgent on an IO coroutine. Until that coroutine publishes the runner on the
 * main thread, START and UPDATE requests park their config in pendingConfig, and initialization
 * then starts it. Configs travel as intent extras and are rebuilt by parseConfigFromIntent. They
 * are saved to SharedPreferences along with a disabled marker, which loadSavedConfig checks when
 * the system redelivers a null intent. STOP halts the runner, sets the marker and ends the
 * service, and onDestroy then cancels the coroutine scope.
 */
package com.fensavio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.fensavio.App
import com.fensavio.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.app.NotificationCompat
import unnamed.MobileAgent
import unnamed.HeartbeatConfig
import unnamed.HeartbeatRunner
import unnamed.VlmClient
import unnamed.DrawableIds
import unnamed.SettingsManager

/**
 * Foreground service that keeps the heartbeat runner alive.
 *
 * Uses START_STICKY so the service is automatically restarted by the system if killed.
 * Heartbeat config is persisted to SharedPreferences on START/UPDATE.
 * On service restart (intent=null), config is restored from SharedPreferences.
 */
class HeartbeatService : Service() {
    /**
     * Assigned only on the main thread inside initializeAgent. Null means initialization has not
     * finished or failed, and every action checks it before use.
     */
    private var runner: HeartbeatRunner? = null
    /**
     * Set from App.createAgent during initialization; MANUAL_TRIGGER needs it to be non-null as
     * well as runner.
     */
    private var agent: MobileAgent? = null
    private var container: SettingsManager? = null
    /**
     * Created in onCreate and cancelled in onDestroy; the SupervisorJob keeps one failing child,
     * such as a manual run, from cancelling the others.
     */
    private var scope: CoroutineScope? = null
    /**
     * Holds the latest config received before the runner exists. Both onStartCommand and
     * initializeAgent touch it on the main thread, so the handoff needs no locking. A later
     * request overwrites an earlier one, so only the newest config is started.
     */
    private var pendingConfig: HeartbeatConfig? = null

    /**
     * The service is only started, never bound, so returning null turns away bind requests.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.i("HeartbeatService", "HeartbeatService created")

        createNotificationChannel()
        // Called in onCreate so the foreground requirement after startForegroundService is met
        // before any command is handled, STOP included. The channel must exist first because the
        // notification names CHANNEL_ID.
        startForeground(NOTIFICATION_ID, createNotification())

        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        // Initialize agent in background
        scope?.launch {
            // Runs off the main thread because building the client and agent may block.
            // onStartCommand can run before it finishes, which is why pendingConfig exists.
            initializeAgent()
        }
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // A null intent means the system restarted the service under START_STICKY. An action that
        // matches none of the four branches is ignored but still returns START_STICKY.
        val action = intent?.action

        if (action == null) {
            // Service restarted by system — restore config from SharedPreferences
            Log.d("HeartbeatService", "Service restarted, attempting to restore config")
            // Returns null when the disabled marker is set or the saved enabled flag is false, and
            // in that case the restart leaves the runner idle.
            val savedConfig = loadSavedConfig()
            // Right after a restart, onCreate has only just launched initialization, so runner is
            // usually still null and the config goes to pendingConfig instead.
            if (savedConfig != null && runner != null) {
                Log.i("HeartbeatService", "Restoring config from SharedPreferences: enabled=${savedConfig.enabled}")
                runner?.start(savedConfig)
            } else if (savedConfig != null) {
                // Runner not ready yet, start it once the agent is initialized
                pendingConfig = savedConfig
            }
        } else {
            when (action) {
                ACTION_START -> {
                    // Clear disabled marker on explicit start
                    clearDisabledMarker()
                    // The marker is cleared first so a later system restart can restore this
                    // config. The config is saved before the runner check, so it persists even if
                    // initialization never completes.
                    val config = parseConfigFromIntent(intent)
                    Log.i("HeartbeatService", "Starting heartbeat with config: intervalMinutes=${config.intervalMinutes}, enabled=${config.enabled}, isolatedSession=${config.isolatedSession}")
                    // Persist config immediately
                    saveConfig(config)
                    if (runner != null) {
                        runner?.start(config)
                    } else {
                        // Runner not ready yet, save config and wait for agent initialization
                        pendingConfig = config
                        Log.i("HeartbeatService", "Runner not initialized, saving pending config")
                    }
                }
                ACTION_STOP -> {
                    Log.i("HeartbeatService", "Stopping heartbeat")
                    // This is a no-op while initialization is pending. stopSelf then leads to
                    // onDestroy, which stops the runner again and cancels the scope.
                    runner?.stop()
                    // Persist disabled state
                    setDisabledMarker()
                    // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                }
                ACTION_UPDATE_CONFIG -> {
                    val config = parseConfigFromIntent(intent)
                    Log.i("HeartbeatService", "Updating heartbeat config: intervalMinutes=${config.intervalMinutes}, enabled=${config.enabled}, isolatedSession=${config.isolatedSession}")
                    // A disabled update leaves the previously saved config in prefs; the marker
                    // alone makes loadSavedConfig return null on the next restart.
                    if (config.enabled) {
                        // Persist updated config
                        clearDisabledMarker()
                        saveConfig(config)
                    } else {
                        // Disabled — set marker to prevent restart
                        setDisabledMarker()
                    }
                    // The config is forwarded even when disabled, so the runner receives
                    // enabled=false. Without a runner the config replaces pendingConfig, and
                    // initializeAgent later passes it to start rather than updateConfig.
                    if (runner != null) {
                        runner?.updateConfig(config)
                    } else {
                        pendingConfig = config
                        Log.i("HeartbeatService", "Runner not initialized, saving pending config")
                    }
                }
                ACTION_MANUAL_TRIGGER -> {
                    Log.i("HeartbeatService", "Manual heartbeat trigger requested")
                    // Both must exist. The run is launched on the IO scope so onStartCommand
                    // returns without waiting, and its result is only logged.
                    if (runner != null && agent != null) {
                        // Trigger a single heartbeat run in the background
                        scope?.launch {
                            val result = runner?.runOnce()
                            Log.i("HeartbeatService", "Manual heartbeat result: $result")
                        }
                    } else {
                        Log.w("HeartbeatService", "Runner or Agent not initialized, cannot trigger manually")
                    }
                }
            }
        }

        // Returned for every action. START_STICKY only matters if the process is killed while the
        // service is started, so a service ended by stopSelf stays stopped.
        return START_STICKY
    }

    override fun onDestroy() {
        Log.i("HeartbeatService", "HeartbeatService destroyed")
        // Stops the runner before cancelling the scope; the cancel also ends any initializeAgent
        // or manual run still in flight.
        runner?.stop()
        scope?.cancel()
        super.onDestroy()
    }

    private suspend fun initializeAgent() {
        try {
            // Settings are read once here, so the client keeps these provider values until the
            // service is created again.
            val container = SettingsManager.Companion.getInstance(applicationContext)
            this.container = container
            val settings = container.settings.value
            val apiKey = settings.currentProviderApiKey
            val baseUrl = settings.effectiveProviderUrl
            val model = settings.effectiveModel

            val client = VlmClient(
                apiKey = apiKey,
                baseUrl = baseUrl,
                model = model,
            )

            // Throws ClassCastException if the application object is not App. Like any failure at
            // this point, it is caught below and leaves runner null, so starts keep queuing in
            // pendingConfig and manual triggers are refused.
            agent = (applicationContext as App).createAgent(applicationContext, client, container)
            val newRunner = HeartbeatRunner(applicationContext, agent!!)

            // Switches to the main thread so runner and pendingConfig are written on the same
            // thread onStartCommand uses for them.
            withContext(Dispatchers.Main) {
                runner = newRunner

                (applicationContext as? App)?.setHeartbeatRunner(runner)

                Log.i("HeartbeatService", "Agent initialized successfully")

                // Start pending heartbeat config once agent is ready
                pendingConfig?.let {
                    // This is where configs queued by START, UPDATE or a restart, while the runner
                    // was missing, take effect.
                    Log.i("HeartbeatService", "Starting heartbeat with pending config")
                    runner?.start(it)
                    pendingConfig = null // Clear pending config after starting
                }
            }
        } catch (e: Exception) {
            Log.e("HeartbeatService", "Failed to initialize agent", e)
        }
    }

    private fun createNotification(): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; tapping the
        // notification opens MainActivity.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE,
            )

        // PRIORITY_LOW only affects Android 7.1 and lower; newer versions take the importance from
        // the channel.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("FensaVio")
            .setContentText("Heartbeat service running")
            .setSmallIcon(DrawableIds.ic_notification)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setPriority(android.app.Notification.PRIORITY_LOW)
            .build()
    }

    private fun createNotificationChannel() {
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                "Heartbeat Service",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = "Background heartbeat service for FensaVio"
                setShowBadge(false)
            }

        // Creating a channel whose id already exists does not add a duplicate, so running this on
        // every onCreate is harmless.
        val notificationManager =
            getSystemService(NotificationManager::class.java)!!
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Each extra falls back to the same default whether the key is missing or the intent is null.
     * For example, an intent with only intervalMinutes=15 yields an enabled 15-minute config with
     * zero jitter and active hours 8 to 22. Arguments are positional, so their order must match
     * HeartbeatConfig's constructor; the inline labels are only comments.
     */
    private fun parseConfigFromIntent(intent: Intent?): HeartbeatConfig =
        HeartbeatConfig(
            /* enabled = */ intent?.getBooleanExtra("enabled", true) ?: true,
            /* intervalMinutes = */ intent?.getIntExtra("intervalMinutes", 30) ?: 30,
            /* jitterPercent = */ intent?.getIntExtra("jitterPercent", 0) ?: 0,
            /* isolatedSession = */ intent?.getBooleanExtra("isolatedSession", true) ?: true,
            /* ackMaxChars = */ intent?.getIntExtra("ackMaxChars", 300) ?: 300,
            /* timeoutSeconds = */ intent?.getIntExtra("timeoutSeconds", 45) ?: 45,
            /* suppressToolErrors = */ intent?.getBooleanExtra("suppressToolErrors", true) ?: true,
            /* activeHoursStart = */ intent?.getIntExtra("activeHoursStart", 8) ?: 8,
            /* activeHoursEnd = */ intent?.getIntExtra("activeHoursEnd", 22) ?: 22,
            /* minSpacingMs = */ intent?.getLongExtra("minSpacingMs", 30_000L) ?: 30_000L,
            /* floodWindowMs = */ intent?.getLongExtra("floodWindowMs", 60_000L) ?: 60_000L,
            /* floodThreshold = */ intent?.getIntExtra("floodThreshold", 5) ?: 5,
            /* skipWhenBusy = */ intent?.getBooleanExtra("skipWhenBusy", true) ?: true,
        )

    private fun loadSavedConfig(): HeartbeatConfig? {
        // Uses the same file that saveConfig and the marker helpers write to. The checks run in
        // order, so a set marker wins even when the saved enabled flag is true.
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        // Check if heartbeat was explicitly disabled
        val disabledMarker = prefs.getBoolean(PREF_DISABLED_MARKER, false)
        if (disabledMarker) {
            Log.d("HeartbeatService", "Heartbeat was disabled, not auto-starting")
            return null
        }

        // A missing key reads as true, so a file without heartbeat_enabled still proceeds to load.
        val savedEnabled = prefs.getBoolean(PREF_ENABLED, true)
        if (!savedEnabled) {
            Log.d("HeartbeatService", "Heartbeat enabled=false in prefs")
            return null
        }

        return HeartbeatConfig.Companion.load(prefs)
    }

    private fun saveConfig(config: HeartbeatConfig) {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // Writes only through HeartbeatConfig.save; the disabled marker is stored separately and
        // left untouched here.
        HeartbeatConfig.Companion.save(prefs, config)
        Log.d("HeartbeatService", "Config saved to SharedPreferences: enabled=${config.enabled}, intervalMinutes=${config.intervalMinutes}")
    }

    private fun setDisabledMarker() {
        // apply() updates the in-memory prefs at once but writes to disk asynchronously, so the
        // write may finish after stopSelf returns.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .edit()
            .putBoolean(PREF_DISABLED_MARKER, true)
            .apply()
        Log.d("HeartbeatService", "Heartbeat disabled marker set")
    }

    private fun clearDisabledMarker() {
        // Writes false rather than removing the key; loadSavedConfig treats both the same.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .edit()
            .putBoolean(PREF_DISABLED_MARKER, false)
            .apply()
    }

    companion object {
        const val CHANNEL_ID = "heartbeat_channel"
        // Not 1001: CronService posts its own foreground notification under that id.
        const val NOTIFICATION_ID = 1003

        const val ACTION_START = "com.fensavio.heartbeat.START"
        const val ACTION_STOP = "com.fensavio.heartbeat.STOP"
        const val ACTION_UPDATE_CONFIG = "com.fensavio.heartbeat.UPDATE_CONFIG"
        const val ACTION_MANUAL_TRIGGER = "com.fensavio.heartbeat.MANUAL_TRIGGER"

        private const val PREFS_NAME = "heartbeat_service_config"
        private const val PREF_DISABLED_MARKER = "heartbeat_disabled_marker"
        private const val PREF_ENABLED = "heartbeat_enabled"

        fun startHeartbeat(
            context: Context,
            config: HeartbeatConfig,
        ) {
            // Extra keys must match those read by parseConfigFromIntent, because a key that
            // differs would silently take the default there.
            val intent = Intent(context, HeartbeatService::class.java).apply {
                action = ACTION_START
                putExtra("enabled", config.enabled)
                putExtra("suppressToolErrors", config.suppressToolErrors)
                putExtra("isolatedSession", config.isolatedSession)
                putExtra("ackMaxChars", config.ackMaxChars)
                putExtra("timeoutSeconds", config.timeoutSeconds)
                putExtra("activeHoursStart", config.activeHoursStart)
                putExtra("activeHoursEnd", config.activeHoursEnd)
                putExtra("minSpacingMs", config.minSpacingMs)
                putExtra("floodWindowMs", config.floodWindowMs)
                putExtra("floodThreshold", config.floodThreshold)
                putExtra("skipWhenBusy", config.skipWhenBusy)
                putExtra("intervalMinutes", config.intervalMinutes)
                putExtra("jitterPercent", config.jitterPercent)
            }
            // startForegroundService obliges the service to call startForeground promptly, and
            // onCreate does that.
            context.startForegroundService(intent)
        }

        /**
         * Follows the heartbeat settings: SettingsManager keeps them in its prefs under the same
         * heartbeat_* keys HeartbeatConfig reads. On starts (or keeps) the service, off stops it.
         */
        fun applySettings(context: Context) {
            // Reads the settings file rather than PREFS_NAME, so the service's own saved copy is
            // not consulted here.
            val config = HeartbeatConfig.Companion.load(context.getSharedPreferences("fensavio_settings", MODE_PRIVATE))
            if (config.enabled) startHeartbeat(context, config) else stopHeartbeat(context)
        }

        fun stopHeartbeat(context: Context) {
            val intent = Intent(context, HeartbeatService::class.java).apply {
                action = ACTION_STOP
            }
            // If the service is not running, startService creates it first, so onCreate posts the
            // notification before STOP removes it.
            context.startService(intent)
        }

        fun triggerManualHeartbeat(context: Context) {
            val intent = Intent(context, HeartbeatService::class.java).apply {
                action = ACTION_MANUAL_TRIGGER
            }
            // The service ignores the trigger with a warning if initialization has not finished.
            context.startService(intent)
        }

        fun updateHeartbeatConfig(
            context: Context,
            config: HeartbeatConfig,
        ) {
            // Sends the same extras as startHeartbeat, but once the runner exists the service
            // routes them through updateConfig rather than start.
            val intent = Intent(context, HeartbeatService::class.java).apply {
                action = ACTION_UPDATE_CONFIG
                putExtra("enabled", config.enabled)
                putExtra("suppressToolErrors", config.suppressToolErrors)
                putExtra("isolatedSession", config.isolatedSession)
                putExtra("ackMaxChars", config.ackMaxChars)
                putExtra("timeoutSeconds", config.timeoutSeconds)
                putExtra("activeHoursStart", config.activeHoursStart)
                putExtra("activeHoursEnd", config.activeHoursEnd)
                putExtra("minSpacingMs", config.minSpacingMs)
                putExtra("floodWindowMs", config.floodWindowMs)
                putExtra("floodThreshold", config.floodThreshold)
                putExtra("skipWhenBusy", config.skipWhenBusy)
                putExtra("intervalMinutes", config.intervalMinutes)
                putExtra("jitterPercent", config.jitterPercent)
            }
            context.startService(intent)
        }
    }
}
