/*
 * Declares eight untyped operations on Object values: two return a Map, one an int and one a
 * boolean.
 */
package unnamed;

import java.util.Map;

public interface er0 {
    Object a(Object first, Object second);

    Object b(Object value);

    cr0.a c(Object value);

    Map d(Object value);

    Object e(Object value);

    int f(int number, Object first, Object second);

    boolean g(Object value);

    Map h(Object value);
}
