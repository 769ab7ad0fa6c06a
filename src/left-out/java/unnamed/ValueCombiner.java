/*
 * Encodable function that combines two values into one result.
 */
package unnamed;

public interface ValueCombiner extends Encodable {
   Object invoke(Object first, Object second);
}
