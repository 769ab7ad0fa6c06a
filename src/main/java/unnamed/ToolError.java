/*
 * An exception that carries only a message and passes it to BaseException.
 */
package unnamed;

public class ToolError extends BaseException {
    public ToolError(String message) {
        super(message);
    }
}
