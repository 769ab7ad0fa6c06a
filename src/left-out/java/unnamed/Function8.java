/*
 * Encodable call that takes eight untyped arguments and returns one object.
 */
package unnamed;

public interface Function8 extends Encodable {

    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8);
}
