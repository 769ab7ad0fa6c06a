/*
 * A CancellationException subtype that adds no fields or constructors of its own.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class OperationCancelledException extends CancellationException {
}
