/*
 * Unchecked exception whose only constructor sets one fixed message, with no cause.
 */
package unnamed;

public final class NullRequestDataException extends RuntimeException {
    public NullRequestDataException() {
        super("The request's data is null.");
    }
}
