/*
 * A foreground service that shows a quiet ongoing notification, prepares the notification channels
 * and CronJobManager storage, then waits for the App's mobileAgent before it creates and starts a
 * CronScheduler. The wait runs in a coroutine that checks once a second, thirty times at most.
 * Startup and onDestroy lock the same service instance, so either the scheduler starts and is
 * later stopped, or destruction comes first and the startup sees an inactive job and creates
 * nothing.
 */
package com.fensavio.cron

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.fensavio.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CronNotifier
import unnamed.StringRes

/**
 * Foreground service that runs the CronScheduler.
 * Provides visible sticky notification.
 */
class CronService : Service() {
    
    companion object {
        private const val TAG = "CronService"
        private const val CHANNEL_ID = "cron_service"
        private const val NOTIFICATION_ID = 1001
        
        @Volatile
        private var isRunning = false
        
        fun start(context: Context) {
            val intent = Intent(context, CronService::class.java)
            // A service started this way must call startForeground soon after, which onCreate does
            // before its other setup.
            context.startForegroundService(intent)
        }
    }

    /**
     * A SupervisorJob keeps a failed child from cancelling the scope; the startup coroutine also
     * reads it to detect destruction.
     */
    private val job = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + job)
    /**
     * It is written in the startup coroutine and stopped in onDestroy, both under the same lock.
     */
    private var scheduler: CronScheduler? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "CronService created")
        isRunning = true
        
        // The channel is created before startForeground because the notification is built for
        // CHANNEL_ID.
        createNotificationChannel()
        startForeground(NOTIFICATION_ID, buildNotification())
        
        // Initialize cron components
        CronNotifier.INSTANCE.createChannels(this)
        CronJobManager.initialize(this)
        
        // Start scheduler when MobileAgent is available (up to 30s retry)
        serviceScope.launch {
            // Each check comes after its one-second delay, so the first is at about 1s and the
            // last at about 30s.
            repeat(30) { attempt ->
                delay(1000)
                // When the application is not an App the safe cast yields null, and the loop runs
                // until it gives up.
                val agent = (applicationContext as? App)?.mobileAgent
                if (agent != null) {
                    // The runner HeartbeatService registered, so cron pauses the heartbeat; may be
                    // null and is passed on as is.
                    val heartbeatRunner = (applicationContext as? App)?.heartbeatRunner
                    synchronized(this@CronService) {
                        // Cancellation can land between the delay and this lock; leaving here
                        // keeps a destroyed service from starting a scheduler.
                        if (!job.isActive) return@launch
                        scheduler = CronScheduler(this@CronService, agent, heartbeatRunner)
                        scheduler?.start()
                    }
                    Log.i(TAG, "Scheduler started with MobileAgent")
                    return@launch
                }
                Log.d(TAG, "Waiting for MobileAgent... (${attempt + 1}/30)")
            }
            // The service stays in the foreground without a scheduler.
            Log.e(TAG, "MobileAgent not available after 30s, scheduler not started")
        }
    }

    override fun onDestroy() {
        Log.i(TAG, "CronService destroyed")
        isRunning = false
        // Stopping and cancelling under the lock keeps them from running while the scheduler is
        // being created.
        synchronized(this) {
            scheduler?.stop()
            serviceScope.cancel()
        }
        super.onDestroy()
    }
    
    fun createNotificationChannel() {
        // Creating a channel whose id already exists does not make a second channel.
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(StringRes.cronChannelName),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(StringRes.cronChannelDescription)
            setShowBadge(false)
        }
        
        // The double-bang operator throws if the system returns no NotificationManager.
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(channel)
    }
    
    fun buildNotification(): Notification {
        // An ongoing notification with low priority and no timestamp, for a service that runs in
        // the background for a long time.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(StringRes.cronNotificationTitle))
            .setContentText(getString(StringRes.cronNotificationText))
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setShowWhen(false)
            .build()
    }
}
