/*
 * Unchecked exception pairing a message with the underlying cause.
 */
package unnamed;

/**
 * 处理异常
 */
public final class ProcessingException extends RuntimeException {
    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
