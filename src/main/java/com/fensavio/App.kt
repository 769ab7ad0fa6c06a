package com.fensavio

import android.app.Application
import unnamed.ConfigManager
import unnamed.SettingsManager
import unnamed.WorkspaceManager

/** The application: holds the one agent that the chat, cron and heartbeat share. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Start-up: the workspace files, the JSON config, then the settings read from both.
        WorkspaceManager.INSTANCE.initWorkspace(this)
        ConfigManager.INSTANCE.init(this)
        SettingsManager.Companion.getInstance(this)
    }

    companion object {
        @Volatile
        private var instance: App? = null

        fun getInstance(): App = instance ?: throw IllegalStateException("App not created yet")
    }
}
