package com.fensavio

import android.app.Application

/** The application: holds the one agent that the chat, cron and heartbeat share. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @Volatile
        private var instance: App? = null

        fun getInstance(): App = instance ?: throw IllegalStateException("App not created yet")
    }
}
