package unnamed;

import android.hardware.display.VirtualDisplay;
import android.view.Surface;

public abstract class VirtualDisplayFactory {
    /**
     * Callers must handle null, because this returns null for every input.
     */
    public static VirtualDisplay createVirtualDisplay(String name, int width, int height, int densityDpi, Surface surface) {
        return null;
    }
}
