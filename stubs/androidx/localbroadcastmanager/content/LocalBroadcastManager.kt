// Stands in for androidx.localbroadcastmanager.content.LocalBroadcastManager (Google Maven only): a broadcast
// kept inside this app, sent as a package-scoped platform broadcast.
package androidx.localbroadcastmanager.content

import android.content.Context
import android.content.Intent

class LocalBroadcastManager private constructor(private val context: Context) {

    fun sendBroadcast(intent: Intent): Boolean {
        context.sendBroadcast(Intent(intent).setPackage(context.packageName))
        return true
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): LocalBroadcastManager = LocalBroadcastManager(context.applicationContext)
    }
}
