package com.fensavio.miniapp

import android.app.Activity

/** The screens' name for opening a mini app: it goes into a slot activity. */
object MiniAppLauncher {
    fun launch(activity: Activity, appId: String) {
        MiniAppSlotManager.INSTANCE.launchApp(activity, appId)
    }
}
