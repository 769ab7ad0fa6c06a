package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.fensavio.wake.WakeSettings

/**
 * The wake conversation in progress. [acquire] marks that a detected wake phrase owns the
 * microphone (the wake service then drops further wake matches, see
 * WakePreferences.isWakeSuppressed); [release] ends it when the conversation or the service ends.
 */
object WakeSession {
    @Volatile private var prefs: SharedPreferences? = null

    fun start(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(WakeSettings.PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun acquire() {
        prefs?.edit()?.putBoolean(WakeSettings.KEY_WAKE_SUPPRESSED, true)?.apply()
    }

    fun release() {
        prefs?.edit()?.putBoolean(WakeSettings.KEY_WAKE_SUPPRESSED, false)?.apply()
    }
}
