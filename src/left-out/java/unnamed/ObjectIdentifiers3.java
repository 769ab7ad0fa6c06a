/*
 * Declares a tree of object identifier constants rooted at one dotted identifier. Each constant
 * comes from a parent through branch with a dotted suffix; most hang off baseOid, while the 1.6,
 * 2.1.1 and 2.1.2 groups add single-arc children to their own group constant.
 */
package unnamed;

public interface ObjectIdentifiers3 {
    /**
     * Interface fields are implicitly public, static and final and are initialized in textual
     * order, so each parent must stay above its children or a child's branch call would see null.
     */
    static final ObjectIdentifier rootOid = new ObjectIdentifier("1.2.643.7");
    public static final ObjectIdentifier baseOid = rootOid.branch("1");
    public static final ObjectIdentifier base_1_2_2 = baseOid.branch("1.2.2");
    public static final ObjectIdentifier base_1_2_3 = baseOid.branch("1.2.3");
    public static final ObjectIdentifier base_1_4_1 = baseOid.branch("1.4.1");
    public static final ObjectIdentifier base_1_4_2 = baseOid.branch("1.4.2");
    public static final ObjectIdentifier base_1_1_1 = baseOid.branch("1.1.1");
    public static final ObjectIdentifier base_1_1_2 = baseOid.branch("1.1.2");
    public static final ObjectIdentifier base_1_3_2 = baseOid.branch("1.3.2");
    public static final ObjectIdentifier base_1_3_3 = baseOid.branch("1.3.3");
    public static final ObjectIdentifier base_1_6 = baseOid.branch("1.6");
    public static final ObjectIdentifier base_1_6_1 = base_1_6.branch("1");
    public static final ObjectIdentifier base_1_6_2 = base_1_6.branch("2");
    public static final ObjectIdentifier base_2_1_1 = baseOid.branch("2.1.1");
    public static final ObjectIdentifier base_2_1_1_1 = base_2_1_1.branch("1");
    public static final ObjectIdentifier base_2_1_1_2 = base_2_1_1.branch("2");
    public static final ObjectIdentifier base_2_1_1_3 = base_2_1_1.branch("3");
    public static final ObjectIdentifier base_2_1_1_4 = base_2_1_1.branch("4");
    public static final ObjectIdentifier base_2_1_2 = baseOid.branch("2.1.2");
    public static final ObjectIdentifier base_2_1_2_1 = base_2_1_2.branch("1");
    public static final ObjectIdentifier base_2_1_2_2 = base_2_1_2.branch("2");
    public static final ObjectIdentifier base_2_1_2_3 = base_2_1_2.branch("3");
    public static final ObjectIdentifier base_2_5_1_1 = baseOid.branch("2.5.1.1");
}
