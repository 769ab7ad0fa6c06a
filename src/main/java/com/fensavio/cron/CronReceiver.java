package com.fensavio.cron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.pe0;

@StabilityInferred(parameters = 1)
public final class CronReceiver extends BroadcastReceiver {
    public static final int $stable = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        pe0.h(context, "context");
        pe0.h(intent, "intent");
        Log.i("CronReceiver", "Received: " + intent.getAction());
        String action = intent.getAction();
        // Only the boot-completed action reaches CronService. The equals test decides; the hash
        // test only skips it for most other actions.
        if (action != null && action.hashCode() == 798292259 && action.equals("android.intent.action.BOOT_COMPLETED")) {
            CronService.Companion.a(context);
        }
    }
}
