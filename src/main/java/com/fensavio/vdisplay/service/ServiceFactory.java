/*
 * Chooses the display backend once per call. The result is a UServiceDisplayService when the SDK
 * level is 34 or higher and VirtualDisplayService reports the servers library as available.
 * Otherwise it is a SurfaceControlService. The choice is logged either way.
 */
package com.fensavio.vdisplay.service;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.IServiceDisplayManager;

public abstract class ServiceFactory implements IServiceDisplayManager {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    public static final class Companion {
        public Companion() {
        }

        public final IServiceDisplayManager.Stub create(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Both conditions must hold; on a newer SDK without the library, the factory still
            // falls back to the SurfaceControl backend.
            if (Build.VERSION.SDK_INT >= 34 && VirtualDisplayService.Companion.isServersLibraryAvailable()) {
                Log.i("VD-Factory", "Using UService (Android 14+ with libandroid_servers)");
                return new UServiceDisplayService(context);
            }
            Log.i("VD-Factory", "Using OtherService (SurfaceControl mode)");
            return new SurfaceControlService(context);
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
