/*
 * Shared Identifier constants in two trees. Each tree is rooted at its own new Identifier and
 * grown with branch.
 */
package unnamed;

public interface VersionConstants {
    public static final Identifier EMPTY_VERSION = new Identifier("");
    /**
     * Interface fields initialize in text order, so each parent must be declared above the
     * constants branched from it.
     */
    public static final Identifier VERSION_3_0 = EMPTY_VERSION.branch("3.0");
    public static final Identifier VERSION_49 = VERSION_3_0.branch("49");
    public static final Identifier VERSION_50 = VERSION_3_0.branch("50");
    public static final Identifier VERSION_55 = VERSION_3_0.branch("55");
    public static final Identifier UNKNOWN_VERSION = new Identifier("");
    public static final Identifier VERSION_1_2 = UNKNOWN_VERSION.branch("1.2");
    public static final Identifier VERSION_2_4 = UNKNOWN_VERSION.branch("2.4");
}
