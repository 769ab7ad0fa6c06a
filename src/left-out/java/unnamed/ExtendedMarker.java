/*
 * Extends c30 without adding any members of its own.
 */
package unnamed;

public interface ExtendedMarker extends c30 {
}
