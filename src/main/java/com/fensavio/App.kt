package com.fensavio

import android.app.Application
import android.content.Context
import com.fensavio.cron.CronService
import com.fensavio.service.HeartbeatService
import unnamed.AppScanner
import unnamed.ConfigManager
import unnamed.DeviceController
import unnamed.HeartbeatRunner
import unnamed.McpManager
import unnamed.MobileAgent
import unnamed.SettingsManager
import unnamed.ShizukuHelper
import unnamed.ToolManager
import unnamed.VlmClient
import unnamed.WorkspaceManager

/** The application: holds the one agent that the chat, cron and heartbeat share. */
class App : Application() {

    /** Set by createAgent; null until an agent exists. */
    @Volatile
    var mobileAgent: MobileAgent? = null
        private set

    /** The heartbeat's runner while HeartbeatService runs; CronService hands it to its scheduler. */
    @Volatile
    private var heartbeatRunnerField: HeartbeatRunner? = null
    val heartbeatRunner: HeartbeatRunner? get() = heartbeatRunnerField

    fun setHeartbeatRunner(runner: HeartbeatRunner?) {
        heartbeatRunnerField = runner
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Start-up: the workspace files, the JSON config, then the settings read from both.
        WorkspaceManager.INSTANCE.initWorkspace(this)
        ConfigManager.INSTANCE.init(this)
        SettingsManager.Companion.getInstance(this)
        McpManager.init(this)
        CronService.start(this)
        HeartbeatService.applySettings(this)
    }

    /**
     * Registers the tools (once) and returns the app's agent, creating it on the first call;
     * later calls hand the new client to the existing agent.
     */
    fun createAgent(context: Context, client: VlmClient, settingsManager: SettingsManager?): MobileAgent {
        val shizuku = ShizukuHelper(context)
        ToolManager.init(context, DeviceController(context, shizuku), AppScanner(context), shizuku, client)
        val existing = mobileAgent
        if (existing != null) {
            existing.updateClient(client)
            return existing
        }
        return MobileAgent(context, client, settingsManager).also { mobileAgent = it }
    }

    companion object {
        @Volatile
        private var instance: App? = null

        fun getInstance(): App = instance ?: throw IllegalStateException("App not created yet")
    }
}
