/*
 * Declares a tree of ProtocolVersion constants, each made by calling branch on a parent, starting
 * from ROOT.
 */
package unnamed;

/**
 * Identifiers derived from the 0.4.0.127.0.7 root.
 */
public interface ProtocolVersions {
	ProtocolVersion ROOT = new ProtocolVersion("0.4.0.127.0.7");

	ProtocolVersion V2_2_1 = ROOT.branch("2.2.1");
	ProtocolVersion V2_2_1_1 = V2_2_1.branch("1");
	ProtocolVersion V2_2_1_2 = V2_2_1.branch("2");

	ProtocolVersion V2_2_3 = ROOT.branch("2.2.3");
	ProtocolVersion V2_2_3_1 = V2_2_3.branch("1");
	ProtocolVersion V2_2_3_1_1 = V2_2_3_1.branch("1");
	ProtocolVersion V2_2_3_2 = V2_2_3.branch("2");
	ProtocolVersion V2_2_3_2_1 = V2_2_3_2.branch("1");

	/**
	 * Interface fields initialize from top to bottom, so groups can appear in any order as long as
	 * each parent comes before its children, as V2_2_2 does here.
	 */
	ProtocolVersion V2_2_2 = ROOT.branch("2.2.2");
	ProtocolVersion V2_2_2_1 = V2_2_2.branch("1");
	ProtocolVersion V2_2_2_1_1 = V2_2_2_1.branch("1");
	ProtocolVersion V2_2_2_1_2 = V2_2_2_1.branch("2");
	ProtocolVersion V2_2_2_1_3 = V2_2_2_1.branch("3");
	ProtocolVersion V2_2_2_1_4 = V2_2_2_1.branch("4");
	ProtocolVersion V2_2_2_1_5 = V2_2_2_1.branch("5");
	ProtocolVersion V2_2_2_1_6 = V2_2_2_1.branch("6");

	ProtocolVersion V2_2_2_2 = V2_2_2.branch("2");
	ProtocolVersion V2_2_2_2_1 = V2_2_2_2.branch("1");
	ProtocolVersion V2_2_2_2_2 = V2_2_2_2.branch("2");
	ProtocolVersion V2_2_2_2_3 = V2_2_2_2.branch("3");
	ProtocolVersion V2_2_2_2_4 = V2_2_2_2.branch("4");
	ProtocolVersion V2_2_2_2_5 = V2_2_2_2.branch("5");

	/**
	 * Branches straight from ROOT with a multi-part suffix, rather than through intermediate
	 * constants.
	 */
	ProtocolVersion V3_1_2_1 = ROOT.branch("3.1.2.1");
}
