/*
 * Creates displays through VirtualDisplayFactory and stores the resulting VirtualDisplay in the
 * superclass's displays map under its system display id. All other display operations are
 * inherited.
 */
package com.fensavio.vdisplay.service;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.util.Log;
import android.view.Surface;

import unnamed.VirtualDisplayFactory;

public final class UServiceDisplayService extends DisplayManagerServiceStub {
    public UServiceDisplayService(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public int createDisplay(int densityDpi, int width, int height, int layerStack, Surface surface) {
        // ensureSurface supplies the surface that is passed on, sized to the requested width and
        // height.
        VirtualDisplay display = VirtualDisplayFactory.createVirtualDisplay(newDisplayName(), width, height, densityDpi, ensureSurface(width, height, surface));
        if (display == null) {
            Log.e("VD-UService", "createVirtualDisplay returned null");
            // Returns -1 to signal failure; no display is recorded.
            return -1;
        }
        int displayId = display.getDisplay().getDisplayId();
        // Recording the display under its system id lets the inherited methods find it by the id
        // returned to the caller.
        getDisplays().put(Integer.valueOf(displayId), display);
        return displayId;
    }
}
