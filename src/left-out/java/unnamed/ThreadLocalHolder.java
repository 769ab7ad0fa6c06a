/*
 * Hands out a new ThreadLocal on each call to commonThreadLocal, so callers that need shared
 * per-thread state must keep the returned instance.
 */
package unnamed;

public abstract class ThreadLocalHolder {

    // carries annotations only; intentionally empty
    public static void CommonThreadLocal$annotations() {
    }

    public static final <T> ThreadLocal<T> commonThreadLocal(ThreadLocalOwner callback) {
        return new ThreadLocal<T>();
    }
}
