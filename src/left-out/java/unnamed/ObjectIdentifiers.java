/*
 * Shared constants: six object identifiers under one common dotted prefix, built once when the
 * interface is initialised and reachable from any class that implements or references it.
 */
package unnamed;

public interface ObjectIdentifiers {

    Asn1ObjectIdentifier policyA        = new Asn1ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
    Asn1ObjectIdentifier policyB        = new Asn1ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
    Asn1ObjectIdentifier policyC        = new Asn1ObjectIdentifier("1.2.392.200011.61.1.1.1.4");
    Asn1ObjectIdentifier policyD        = new Asn1ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    Asn1ObjectIdentifier policyE        = new Asn1ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    Asn1ObjectIdentifier policyF        = new Asn1ObjectIdentifier("1.2.392.200011.61.1.1.3.4");
}
