/*
 * Holds a fixed set of h0 constants. root and the last two come from full dotted strings, and the
 * rest from calling A with a shorter dotted string on root, oid301_3 or oid401. As interface
 * fields they are implicitly public static final and are set once, in declaration order, when the
 * interface initializes. Each parent must therefore be declared above the fields that call A on
 * it.
 */
package unnamed;

public interface CnOidRegistry {
    h0 root = new h0("1.2.156.10197.1");

    h0 oid101_1 = root.A("101.1");

    h0 oid101_2 = root.A("101.2");

    h0 oid101_3 = root.A("101.3");

    h0 oid101_4 = root.A("101.4");

    h0 oid102_1 = root.A("102.1");

    h0 oid102_2 = root.A("102.2");

    h0 oid102_3 = root.A("102.3");

    h0 oid102_4 = root.A("102.4");

    h0 oid102_5 = root.A("102.5");

    h0 oid102_6 = root.A("102.6");

    h0 oid103_1 = root.A("103.1");

    h0 oid103_2 = root.A("103.2");

    h0 oid103_3 = root.A("103.3");

    h0 oid103_4 = root.A("103.4");

    h0 oid103_5 = root.A("103.5");

    h0 oid103_6 = root.A("103.6");

    h0 oid104_1 = root.A("104.1");

    h0 oid104_2 = root.A("104.2");

    h0 oid104_3 = root.A("104.3");

    h0 oid104_4 = root.A("104.4");

    h0 oid104_5 = root.A("104.5");

    h0 oid104_6 = root.A("104.6");

    h0 oid104_7 = root.A("104.7");

    h0 oid104_8 = root.A("104.8");

    h0 oid104_9 = root.A("104.9");

    h0 oid104_10 = root.A("104.10");

    h0 oid104_11 = root.A("104.11");

    h0 oid104_12 = root.A("104.12");

    h0 oid104_100 = root.A("104.100");

    h0 oid201 = root.A("201");

    h0 oid301 = root.A("301");

    h0 oid301_1 = root.A("301.1");

    h0 oid301_2 = root.A("301.2");

    h0 oid301_3 = root.A("301.3");

    h0 oid301_101 = root.A("301.101");

    // Children of 301.3
    h0 oid301_3_1 = oid301_3.A("1");

    h0 oid301_3_2 = oid301_3.A("2");

    /**
     * Despite names starting with 2, these fields call A on oid301_3 with a two-part string, not
     * on oid301_3_2.
     */
    h0 oid2_1 = oid301_3.A("2.1");

    h0 oid2_2x = oid301_3.A("2.2");

    h0 oid2_3x = oid301_3.A("2.3");

    h0 oid2_4x = oid301_3.A("2.4");

    h0 oid2_5 = oid301_3.A("2.5");

    h0 oid2_6x = oid301_3.A("2.6");

    h0 oid2_7x = oid301_3.A("2.7");

    h0 oid2_8x = oid301_3.A("2.8");

    h0 oid2_9x = oid301_3.A("2.9");

    h0 oid2_10 = oid301_3.A("2.10");

    h0 oid2_11 = oid301_3.A("2.11");

    h0 oid302 = root.A("302");

    /**
     * These three call A on root with a two-part string rather than on oid302.
     */
    h0 oid302_1 = root.A("302.1");

    h0 oid302_2 = root.A("302.2");

    h0 oid302_3 = root.A("302.3");

    h0 oid401 = root.A("401");

    h0 oid401_2 = oid401.A("2");

    h0 oid501 = root.A("501");

    h0 oid502 = root.A("502");

    h0 oid503 = root.A("503");

    h0 oid504 = root.A("504");

    h0 oid505 = root.A("505");

    h0 oid506 = root.A("506");

    h0 oid507 = root.A("507");

    h0 oid520 = root.A("520");

    h0 oid521 = root.A("521");

    h0 oid522 = root.A("522");

    /**
     * Neither of these derives from root; each is built from its own full string.
     */
    h0 oidCn11235_1_1_1 = new h0("1.2.156.11235.1.1.1");

    h0 oidCn11235_1_1_2_1 = new h0("1.2.156.11235.1.1.2.1");
}
