/*
 * Wraps one object, possibly null, in a final field with a getter.
 */
package unnamed;

public class ValueBox {

    public final Object value;

    public ValueBox(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}
