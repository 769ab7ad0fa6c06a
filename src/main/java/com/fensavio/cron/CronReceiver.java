/*
 * Logs every broadcast it receives and starts CronService when the action is the boot-completed
 * action.
 */
package com.fensavio.cron;
import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.compose.runtime.internal.StabilityInferred;


@StabilityInferred(parameters = 1)
public final class CronReceiver extends BroadcastReceiver {
    public static final int $stable = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        Log.i("CronReceiver", "Received: " + intent.getAction());
        String action = intent.getAction();
        // A null action or any other action is only logged. The equals test is what decides the
        // match.
        if (action != null && action.hashCode() == 798292259 && action.equals("android.intent.action.BOOT_COMPLETED")) {
            CronService.Companion.start(context);
        }
    }
}
