/*
 * Single-method interface whose provide() returns an ExtensionDescriptor.
 */
package unnamed;

public interface Provider {
   ExtensionDescriptor provide();
}
