/*
 * Defines a fixed tree of object identifiers as interface constants. Each constant after the base
 * is built by calling arc on a parent that is already declared, with one arc or several
 * dot-separated arcs. Interface fields are initialized in declaration order, so a parent must stay
 * above every constant derived from it, or the child would be built from a null parent. oid328 is
 * derived from baseOid with a three-arc string, not from oid32, so a change to oid32 leaves it
 * alone.
 */
package unnamed;

/**
 * All members are implicitly public, static and final. They are created once, when the interface
 * is initialized, and are then shared by every class that reads or implements them.
 */
public interface ObjectIdentifiers2 {

    /** OID 1.3.36.3 */
    ObjectIdentifier baseOid = new ObjectIdentifier("1.3.36.3");

    /** OID 1.3.36.3.2.1 */
    ObjectIdentifier oid21 = baseOid.arc("2.1");

    /** OID 1.3.36.3.2.2 */
    ObjectIdentifier oid22 = baseOid.arc("2.2");

    /** OID 1.3.36.3.2.3 */
    ObjectIdentifier oid23 = baseOid.arc("2.3");

    /** OID 1.3.36.3.3.1 */
    ObjectIdentifier oid31 = baseOid.arc("3.1");

    /** OID 1.3.36.3.3.1.2 */
    ObjectIdentifier oid31Arc2 = oid31.arc("2");

    /** OID 1.3.36.3.3.1.3 */
    ObjectIdentifier oid31Arc3 = oid31.arc("3");

    /** OID 1.3.36.3.3.1.4 */
    ObjectIdentifier oid31Arc4 = oid31.arc("4");

    /** OID 1.3.36.3.3.2 */
    ObjectIdentifier oid32 = baseOid.arc("3.2");

    /** OID 1.3.36.3.3.2.1 */
    ObjectIdentifier oid32Arc1 = oid32.arc("1");

    /** OID 1.3.36.3.3.2.2 */
    ObjectIdentifier oid32Arc2 = oid32.arc("2");

    /** OID 1.3.36.3.3.2.8 */
    ObjectIdentifier oid328 = baseOid.arc("3.2.8");

    /** OID 1.3.36.3.3.2.8.1 */
    ObjectIdentifier oid328Arc1 = oid328.arc("1");

    /** OID 1.3.36.3.3.2.8.1.1 */
    ObjectIdentifier oid32811 = oid328Arc1.arc("1");

    /** OID 1.3.36.3.3.2.8.1.1.1 */
    ObjectIdentifier oid32811Arc1 = oid32811.arc("1");

    /** OID 1.3.36.3.3.2.8.1.1.2 */
    ObjectIdentifier oid32811Arc2 = oid32811.arc("2");

    /** OID 1.3.36.3.3.2.8.1.1.3 */
    ObjectIdentifier oid32811Arc3 = oid32811.arc("3");

    /** OID 1.3.36.3.3.2.8.1.1.4 */
    ObjectIdentifier oid32811Arc4 = oid32811.arc("4");

    /** OID 1.3.36.3.3.2.8.1.1.5 */
    ObjectIdentifier oid32811Arc5 = oid32811.arc("5");

    /** OID 1.3.36.3.3.2.8.1.1.6 */
    ObjectIdentifier oid32811Arc6 = oid32811.arc("6");

    /** OID 1.3.36.3.3.2.8.1.1.7 */
    ObjectIdentifier oid32811Arc7 = oid32811.arc("7");

    /** OID 1.3.36.3.3.2.8.1.1.8 */
    ObjectIdentifier oid32811Arc8 = oid32811.arc("8");

    /** OID 1.3.36.3.3.2.8.1.1.9 */
    ObjectIdentifier oid32811Arc9 = oid32811.arc("9");

    /** OID 1.3.36.3.3.2.8.1.1.10 */
    ObjectIdentifier oid32811Arc10 = oid32811.arc("10");

    /** OID 1.3.36.3.3.2.8.1.1.11 */
    ObjectIdentifier oid32811Arc11 = oid32811.arc("11");

    /** OID 1.3.36.3.3.2.8.1.1.12 */
    ObjectIdentifier oid32811Arc12 = oid32811.arc("12");

    /** OID 1.3.36.3.3.2.8.1.1.13 */
    ObjectIdentifier oid32811Arc13 = oid32811.arc("13");

    /** OID 1.3.36.3.3.2.8.1.1.14 */
    ObjectIdentifier oid32811Arc14 = oid32811.arc("14");
}
