/*
 * Serializable value holding three objects, any of which may be null, with componentN accessors
 * for destructuring. equals and hashCode compare all three by value and in order.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Triple
        implements Serializable {
    private final Object first;

    private final Object second;

    private final Object third;

    public Triple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public final Object getThird() {
        return this.third;
    }

    public final Object component1() {
        return this.first;
    }

    public final Object component2() {
        return this.second;
    }

    public final Object component3() {
        return this.third;
    }

    public boolean equals(Object $this$equals) {
        if (this == $this$equals) return true;
        if (!($this$equals instanceof Triple)) return false;
        Triple other = (Triple) $this$equals;
        // Intrinsics.areEqual treats two nulls as equal and otherwise defers to the first object's
        // equals.
        if (!Intrinsics.areEqual(this.first, other.first)) return false;
        if (!Intrinsics.areEqual(this.second, other.second)) return false;
        return Intrinsics.areEqual(this.third, other.third);
    }

    public int hashCode() {
        // Combines the hashes as (h1 * 31 + h2) * 31 + h3, with null counting as 0, so a triple of
        // three nulls hashes to 0.
        return ((this.first == null ? 0 : this.first.hashCode()) * 31 + (this.second == null ? 0 : this.second.hashCode())) * 31 + (this.third == null ? 0 : this.third.hashCode());
    }

    public String toString() {
        // Prints as (a, b, c), with a null element shown as the text null.
        return "(" + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
