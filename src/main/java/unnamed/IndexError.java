/*
 * Unchecked error that carries only a message.
 */
package unnamed;

/**
 * Index error.
 */
public final class IndexError extends Error {
    public IndexError(String message) {
        super(message);
    }
}
