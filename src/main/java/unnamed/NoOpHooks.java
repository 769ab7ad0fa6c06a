/*
 * Stage start, end and error callbacks with empty bodies; calling them does nothing.
 */
package unnamed;

public abstract class NoOpHooks {
    public static void onStageStart(int stage) {
    }

    public static void onStageEnd(int stage) {
    }

    public static void onStageError(int stage) {
    }
}
