/*
 * Declares a running check and a shutdown call, plus a listener that is told a boolean on change.
 */
package unnamed;

public interface Shutdownable {
    public interface Listener {
        void onChanged(boolean value);
    }

    boolean isRunning();

    void shutdown();
}
