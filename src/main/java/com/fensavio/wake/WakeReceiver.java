/*
 * Receives the wake-detected broadcast and starts VoiceFloatingService as a foreground service.
 * Any detected phrase is forwarded to the service as an extra.
 */
package com.fensavio.wake;
import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.compose.runtime.internal.StabilityInferred;

import com.fensavio.wake.floating.VoiceFloatingService;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

@StabilityInferred(parameters = 1)
public final class WakeReceiver extends BroadcastReceiver {
    private static final String TAG = "WakeReceiver";
    public static final Companion Companion = new Companion(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Broadcasts with any other action are ignored.
        if (Intrinsics.areEqual(intent.getAction(), "com.fensavio.wake.WAKE_DETECTED")) {
            String stringExtra = intent.getStringExtra("pending_phrase");
            Log.i(TAG, "Wake detected, phrase=" + stringExtra);
            Companion companion = Companion;
            Context applicationContext = context.getApplicationContext();
            // The application context is passed on, so the service start does not depend on the
            // receiver's short-lived context.
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            companion.launchVoiceFloating(applicationContext, stringExtra);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }

        public final void launchVoiceFloating(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, (Class<?>) VoiceFloatingService.class);
            // A null or blank phrase is left out entirely, so the service sees no extra at all
            // rather than an empty one.
            if (str != null && !StringsKt.isBlank(str)) {
                intent.putExtra("pending_phrase", str);
            }
            try {
                context.startForegroundService(intent);
            } catch (Exception e) {
                Log.e(WakeReceiver.TAG, "Failed to launch VoiceFloatingService", e);
            }
        }
    }
}
