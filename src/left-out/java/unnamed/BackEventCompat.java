/*
 * Copies the touch position, progress and swipe edge of a platform BackEvent into an immutable
 * value, or takes the four values directly. The event-based constructor reads each value through
 * Api34Impl, and toString prints all four.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.window.BackEvent;

public final class BackEventCompat {
    public static final Companion Companion = new Companion(null);
    public final float progress;
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public BackEventCompat(float touchX, float touchY, float progress, int swipeEdge) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    public BackEventCompat(BackEvent backEvent) {
        // Java evaluates arguments left to right, so wrapping only the first read in the null
        // check makes it run before all four reads; a null event fails there.
        this(Api34Impl.INSTANCE.touchX(checkBackEvent(backEvent)), Api34Impl.INSTANCE.touchY(backEvent), Api34Impl.INSTANCE.progress(backEvent), Api34Impl.INSTANCE.swipeEdge(backEvent));
    }

    // Runs the parameter check before the delegating constructor reads the event
    private static BackEvent checkBackEvent(BackEvent backEvent) {
        Intrinsics.checkNotNullParameter(backEvent, "backEvent");
        return backEvent;
    }

    public String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }
}
