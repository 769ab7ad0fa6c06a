/*
 * Provides read-only access to the wake settings kept in a private SharedPreferences file. One
 * shared instance per process is handed out by obtain, using double-checked locking. Keys are
 * shared with WakeSettings, which also supplies the default phrase.
 */
package com.fensavio.wake;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WakePreferences {
    public static final String KEY_ALWAYS_LISTENING = "always_listening";
    private static final String PREFS_NAME = "fensavio_wake_prefs";

    /**
     * volatile makes a fully constructed instance visible to threads that read it on the unlocked
     * fast path in obtain.
     */
    public static volatile WakePreferences instance;
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    public final SharedPreferences prefs;

    public WakePreferences(Context context) {
        // The process-wide instance keeps the application context, not the caller's context.
        Context applicationContext = context.getApplicationContext();
        // Mode 0 opens the file as private to the app.
        SharedPreferences sp = applicationContext.getSharedPreferences(PREFS_NAME, 0);
        Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
        this.prefs = sp;
    }

    public WakePreferences(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    public final boolean isAlwaysListening() {
        return this.prefs.getBoolean(KEY_ALWAYS_LISTENING, false);
    }

    public final String wakePhrase() {
        return this.prefs.getString(WakeSettings.KEY_WAKE_PHRASE, WakeSettings.DEFAULT_WAKE_PHRASE);
    }

    public final boolean useRegex() {
        return this.prefs.getBoolean(WakeSettings.KEY_WAKE_REGEX, false);
    }

    public final float volumeThreshold() {
        // Defaults to 0.15 when no value has been stored.
        return this.prefs.getFloat(WakeSettings.KEY_WAKE_VOLUME, 0.15f);
    }

    // Set by WakeSession while a wake conversation holds the mic, so no second wake starts.
    public final boolean isWakeSuppressed() {
        return this.prefs.getBoolean(WakeSettings.KEY_WAKE_SUPPRESSED, false);
    }

    public static WakePreferences obtain(Context context) {
        return Companion.obtain(context);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }

        public final WakePreferences obtain(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Fast path without locking once the instance exists. The context argument is ignored
            // after the first call.
            WakePreferences wakePreferences = WakePreferences.instance;
            if (wakePreferences != null) {
                return wakePreferences;
            }
            synchronized (this) {
                // The re-check under the lock stops two threads that both saw null from each
                // creating an instance.
                WakePreferences wakePreferences2 = WakePreferences.instance;
                if (wakePreferences2 == null) {
                    wakePreferences2 = new WakePreferences(context, null);
                    WakePreferences.instance = wakePreferences2;
                }
                return wakePreferences2;
            }
        }
    }
}
