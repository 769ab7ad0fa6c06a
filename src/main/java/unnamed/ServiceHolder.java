/*
 * Creates one shared DefaultSpeechEngine when the class loads and exposes it as a SpeechEngine.
 */
package unnamed;

public abstract class ServiceHolder {
    public static final SpeechEngine defaultEngine = new DefaultSpeechEngine();
}
