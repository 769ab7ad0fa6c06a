/*
 * Checks the Android service wiring behind cron and heartbeat: a boot broadcast to CronReceiver
 * starts CronService, which goes foreground and creates its notification channels, and
 * HeartbeatService.applySettings turns saved preferences into start or stop intents. Both tests
 * clear the services the application asked for at start, so nextStartedService returns only what
 * the code under test started.
 */
package com.fensavio.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.fensavio.cron.CronReceiver
import com.fensavio.cron.CronService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CronHeartbeatServicesTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun bootStartsTheCronServiceInTheForeground() {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices()   // those the app's start asked for
        CronReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(CronService::class.java.name, started.component!!.className)

        // The service is built from the intent the receiver started; create alone is enough for it
        // to go foreground with notification id 1001.
        val controller = Robolectric.buildService(CronService::class.java, started).create()
        assertEquals(1001, shadowOf(controller.get()).lastForegroundNotificationId)
        val channels = context.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }
        // containsAll leaves room for other channels the app creates.
        assertTrue(channels.containsAll(listOf("cron_service", "cron_reminder", "cron_created")))
        controller.destroy()
    }

    @Test
    fun heartbeatSettingStartsAndStopsItsService() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.clearStartedServices()   // those the app's start asked for
        // The prefs SettingsManager.setHeartbeatEnabled / setHeartbeatIntervalMinutes write.
        val settings = context.getSharedPreferences("fensavio_settings", Context.MODE_PRIVATE)
        // commit writes synchronously, so applySettings reads the new values.
        settings.edit().putBoolean("heartbeat_enabled", true).putInt("heartbeat_interval_minutes", 5).commit()
        HeartbeatService.applySettings(context)
        val start = app.nextStartedService
        assertEquals(HeartbeatService.ACTION_START, start.action)

        // The saved interval travels to the service as the intervalMinutes extra.
        assertEquals(5, start.getIntExtra("intervalMinutes", 0))

        // Turning the setting off also starts the service, with the stop action.
        settings.edit().putBoolean("heartbeat_enabled", false).commit()
        HeartbeatService.applySettings(context)
        val stop = app.nextStartedService
        assertEquals(HeartbeatService.ACTION_STOP, stop.action)
    }
}
