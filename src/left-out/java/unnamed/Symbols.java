/*
 * Holds three shared Symbol marker constants named NULL, UNINITIALIZED and DONE.
 */
package unnamed;

public abstract class Symbols {
    public static final Symbol NULL = new Symbol("NULL");
    public static final Symbol UNINITIALIZED = new Symbol("UNINITIALIZED");
    public static final Symbol DONE = new Symbol("DONE");
}
