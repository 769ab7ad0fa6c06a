/*
 * Dimension is either a positive pixel size (Px) or the shared Undefined marker. Px checks its
 * value in the constructor, and its equality, hash and text form all depend on that single int.
 * Undefined has no state, and callers normally use its INSTANCE.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Dimension {
    public /* synthetic */ Dimension(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class Px extends Dimension {
        public final int px;

        public Px(int px) {
            super(null);
            this.px = px;
            // The check runs after the field is assigned, but the throw stops the object from
            // being returned. For example, new Px(0) or new Px(-3) throws
            // IllegalArgumentException.
            if (px <= 0) {
                throw new IllegalArgumentException("px must be > 0.".toString());
            }
        }

        public boolean equals(@Nullable Object other) {
            return this == other || ((other instanceof Px) && this.px == ((Px) other).px);
        }

        public int hashCode() {
            // The hash is the pixel value itself, which matches equals, since equals compares only
            // px.
            return this.px;
        }

        @NotNull
        public String toString() {
            return String.valueOf(this.px);
        }
    }

    /**
     * Undefined does not override equals, so equality is by identity and a comparison against
     * INSTANCE works.
     */
    public static final class Undefined extends Dimension {

        @NotNull
        public static final Undefined INSTANCE = new Undefined();

        public Undefined() {
            super(null);
        }

        @NotNull
        public String toString() {
            return "Dimension.Undefined";
        }
    }

    public Dimension() {
    }
}
