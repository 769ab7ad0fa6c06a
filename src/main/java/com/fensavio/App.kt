package com.fensavio

import android.app.Application

/**
 * The application. Other parts reach it through App.getInstance() (Companion.getInstance() from Java).
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }
}
