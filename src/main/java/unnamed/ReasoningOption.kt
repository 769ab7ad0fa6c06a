/*
 * Pairs one reasoning choice's stored value with the resource ids of its label and description.
 */
package unnamed

data class ReasoningOption(val value: String, val labelRes: Int, val descRes: Int)
