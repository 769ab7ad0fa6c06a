/*
 * Runs one voice conversation as a foreground microphone service. onStartCommand builds a WakeLoop
 * with the app's agent and runs it on a background scope, and a second start while it runs only
 * passes the new phrase on. When the loop ends, or no agent exists, the service stops itself.
 * onDestroy then stops any running loop, cancels the scope, releases the wake session taken in
 * onCreate and asks the wake service to resume listening.
 */
package com.fensavio.wake.floating

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.fensavio.App
import com.fensavio.api.speech.SpeechServiceFactory
import com.fensavio.wake.WakeForegroundService
import com.fensavio.wake.WakeLoop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.DrawableIds
import unnamed.PhraseInjector
import unnamed.WakeSession

/**
 * The voice conversation a detected wake phrase starts (WakeReceiver starts it with the phrase in
 * `pending_phrase`): a [WakeLoop] with the app's agent. It holds the wake session while the
 * conversation runs; when it ends, the session is released and the wake service listens again.
 */
class VoiceFloatingService : Service() {
    /**
     * The SupervisorJob keeps a failing conversation coroutine from cancelling the scope;
     * onDestroy cancels the scope as a whole.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Written on a background thread when a conversation ends and read in onStartCommand, hence
     * volatile; non-null means a conversation is running.
     */
    @Volatile private var loop: WakeLoop? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        WakeSession.start(applicationContext)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "语音通话", NotificationManager.IMPORTANCE_LOW))
        }
        // Called in onCreate, so the service is in the foreground before the first start command
        // is handled; the microphone type declares the recording use.
        startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
    }

    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(DrawableIds.ic_notification)
            .setContentTitle("FensaVio 语音通话")
            .setContentText("正在对话，说完后稍等回复")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val phrase = intent?.getStringExtra(EXTRA_PENDING_PHRASE)
        Log.i(TAG, "voice conversation start, phrase=$phrase")
        // A phrase arriving while a conversation runs goes straight to the agent.
        if (loop != null) {
            if (!phrase.isNullOrBlank()) PhraseInjector.injectPhrase(this, phrase)
            return START_NOT_STICKY
        }
        // Null when the application object is not App or its agent is not set.
        val agent = (applicationContext as? App)?.mobileAgent
        if (agent == null) {
            Log.w(TAG, "mobileAgent null, no conversation")
            // Stopping here leads to onDestroy, which hands listening back to the wake service.
            finishConversation()
            return START_NOT_STICKY
        }
        val conversation = WakeLoop(applicationContext, SpeechServiceFactory.INSTANCE.getInstance(applicationContext), agent)
        // Set before the launch, so a start command arriving meanwhile already sees a running
        // conversation.
        loop = conversation
        scope.launch {
            try {
                conversation.run(phrase)
            } finally {
                // This finally runs whether run returns, throws or is cancelled, so the service
                // stops once the loop is over.
                loop = null
                finishConversation()
            }
        }
        // Not sticky: after killing the service, the system does not restart it without a new
        // intent.
        return START_NOT_STICKY
    }

    /** Ends the conversation: the service stops and the wake service takes the microphone back. */
    fun finishConversation() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        // stop() ends the loop's waits, and cancelling the scope then ends its coroutine.
        loop?.stop()
        scope.cancel()
        WakeSession.release()
        WakeForegroundService.sendResumeListening(applicationContext)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PENDING_PHRASE = "pending_phrase"
        const val CHANNEL = "fensavio_voice_call_channel"
        const val NOTIFICATION_ID = 8732
        private const val TAG = "VoiceFloatingService"
    }
}
