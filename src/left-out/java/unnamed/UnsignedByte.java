/*
 * Wraps a byte read as an unsigned value from 0 to 255. The instance methods delegate to static
 * helpers that work on the raw byte, so callers can stay unboxed and box only when needed.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UnsignedByte implements Comparable {

    public static final Companion Companion = new Companion(null);

    public final byte value;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    public UnsignedByte(byte value) {
        this.value = value;
    }

    public static final UnsignedByte box(byte value) {
        return new UnsignedByte(value);
    }

    public static byte construct(byte value) {
        return value;
    }

    /**
     * Compares raw bytes, which gives the same result as unsigned equality because the mapping is
     * one to one.
     */
    public static boolean equalsValue(byte value, Object obj) {
        return (obj instanceof UnsignedByte) && value == ((UnsignedByte) obj).unbox();
    }

    public static int hashCodeOf(byte value) {
        return Byte.hashCode(value);
    }

    public static String toStringOf(byte value) {
        // Masking with 255 turns byte -1 into "255" rather than "-1".
        return String.valueOf(value & 255);
    }

    @Override
    public int compareTo(Object obj) {
        // The unchecked cast throws ClassCastException for other types. As an example, byte -1
        // (255) compares above byte 127.
        byte other = ((UnsignedByte) obj).unbox();
        return Intrinsics.compare(unbox() & 255, other & 255);
    }

    public boolean equals(Object obj) {
        return equalsValue(this.value, obj);
    }

    public final byte unbox() {
        return this.value;
    }

    public int hashCode() {
        return hashCodeOf(this.value);
    }

    public String toString() {
        return toStringOf(this.value);
    }
}
