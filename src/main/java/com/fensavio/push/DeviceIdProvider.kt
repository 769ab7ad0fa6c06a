package com.fensavio.push

import android.content.Context
import java.util.UUID

/** The id this install reports to the push server: made once, then kept in the push prefs. */
object DeviceIdProvider {
    private const val PREFS_NAME = "fensavio_push_device"
    private const val KEY_DEVICE_ID = "device_id"

    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.getString(KEY_DEVICE_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }
}
