/*
 * Unchecked exception for API failures, carrying a message, a cause, or both.
 */
package unnamed;

public class ApiRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 0;

    public ApiRuntimeException(String message) {
        super(message);
    }

    public ApiRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiRuntimeException(Throwable cause) {
        // Takes the cause's message, so a null cause throws NullPointerException.
        this(cause.getMessage(), cause);
    }
}
