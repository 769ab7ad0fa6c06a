/*
 * Checked exception with no added state; the fixed serialVersionUID keeps its serialized form
 * stable when the class changes.
 */
package unnamed;

public class AppException extends Exception {
    private static final long serialVersionUID = 1;
}
