/*
 * Lazily created shared handlers: one bound to the main looper, and one bound to a background
 * HandlerThread named Worker that starts on first use.
 */
package rikka.shizuku.server.ktx;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class HandlerKt {

    private static final Lazy mainHandlerLazy = LazyKt.lazy(() -> new Handler(Looper.getMainLooper()));

    public static final Handler getMainHandler() {
        return (Handler) mainHandlerLazy.getValue();
    }

    /**
     * This lazy uses NONE thread-safety mode. It is read only from workerHandlerLazy's
     * initializer, which uses the default synchronized mode and so runs at most once.
     */
    private static final Lazy workerThreadLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> {
        HandlerThread thread = new HandlerThread("Worker");
        thread.start();
        return thread;
    });

    private static final HandlerThread getWorkerThread() {
        return (HandlerThread) workerThreadLazy.getValue();
    }

    private static final Lazy workerHandlerLazy = LazyKt.lazy(() -> {
        // getLooper waits until the started thread has prepared its looper.
        Looper looper = HandlerKt.getWorkerThread().getLooper();
        return new Handler(looper);
    });

    public static final Handler getWorkerHandler() {
        return (Handler) workerHandlerLazy.getValue();
    }
}
