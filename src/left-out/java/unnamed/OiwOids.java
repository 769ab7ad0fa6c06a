/*
 * Interface constants, each an h0 built once from its own full dotted string when the interface
 * initializes; no field depends on another.
 */
package unnamed;

public interface OiwOids {
    h0 oidMd4WithRsa = new h0("1.3.14.3.2.2");

    h0 oidMd5WithRsa = new h0("1.3.14.3.2.3");

    h0 oidMd4WithRsaEncryption = new h0("1.3.14.3.2.4");

    h0 oidDesEcb = new h0("1.3.14.3.2.6");

    h0 oidDesCbc = new h0("1.3.14.3.2.7");

    h0 oidDesOfb = new h0("1.3.14.3.2.8");

    h0 oidDesCfb = new h0("1.3.14.3.2.9");

    h0 oidDesEde = new h0("1.3.14.3.2.17");

    h0 oidSha1 = new h0("1.3.14.3.2.26");

    h0 oidDsaWithSha1 = new h0("1.3.14.3.2.27");

    h0 oidSha1WithRsa = new h0("1.3.14.3.2.29");

    /**
     * The only entry outside the 1.3.14.3.2 prefix.
     */
    h0 elGamalAlgorithm = new h0("1.3.14.7.2.1.1");
}
