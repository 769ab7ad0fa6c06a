package unnamed;

import android.app.ActivityThread;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;

public abstract class VirtualDisplayFactory {
    /**
     * Callers must handle null, returned when the process has no context to reach the display
     * manager or the display manager refuses the display.
     */
    public static VirtualDisplay createVirtualDisplay(String name, int width, int height, int densityDpi, Surface surface) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return null;
        }
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY;
        try {
            return displayManager.createVirtualDisplay(name, width, height, densityDpi, surface, flags);
        } catch (SecurityException e) {
            return null;
        }
    }
}
