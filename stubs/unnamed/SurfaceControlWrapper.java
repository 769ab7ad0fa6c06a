package unnamed;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.view.Surface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the hidden android.view.SurfaceControl display calls (createDisplay,
 * destroyDisplay, setDisplaySurface, setDisplayProjection, setDisplayLayerStack), which only a
 * shell/system process on a device may use. A display here is a Binder token with the surface,
 * projection and layer stack set on it; nothing is composited onto the surface.
 */
public final class SurfaceControlWrapper {
    public static final class DisplayState {
        public final String name;
        public Surface surface;
        public Rect source;
        public Rect destination;
        public int orientation;
        public int layerStack;

        DisplayState(String name) {
            this.name = name;
        }
    }

    public static final Map<IBinder, DisplayState> displays = new ConcurrentHashMap<>();
    private static int openTransactions;

    private SurfaceControlWrapper() {
    }

    public static IBinder createDisplay(String name, boolean secure) {
        IBinder token = new Binder();
        displays.put(token, new DisplayState(name));
        return token;
    }

    public static void destroyDisplay(IBinder token) {
        displays.remove(token);
    }

    public static synchronized void openTransaction() {
        openTransactions++;
    }

    public static synchronized void closeTransaction() {
        if (openTransactions == 0) {
            throw new IllegalStateException("closeTransaction without openTransaction");
        }
        openTransactions--;
    }

    public static void setDisplaySurface(IBinder token, Surface surface) {
        DisplayState state = displays.get(token);
        if (state != null) {
            state.surface = surface;
        }
    }

    public static void setDisplayProjection(IBinder token, int orientation, Rect source, Rect destination) {
        DisplayState state = displays.get(token);
        if (state != null) {
            state.orientation = orientation;
            state.source = source;
            state.destination = destination;
        }
    }

    public static void setDisplayLayerStack(IBinder token, int layerStack) {
        DisplayState state = displays.get(token);
        if (state != null) {
            state.layerStack = layerStack;
        }
    }
}
