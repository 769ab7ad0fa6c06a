/*
 * Declares three separate boolean status queries, each left entirely to implementers.
 */
package unnamed;

public interface StatusProvider {
    boolean isActive();

    boolean isAvailable();

    boolean isEnabled();
}
