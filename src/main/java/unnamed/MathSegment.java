/*
 * MathSegment is an immutable value that holds a LaTeX string, a display-mode flag, and start and
 * end integers. Equality and hashing cover all four fields, so two segments with the same text but
 * different start or end values are not equal.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MathSegment {
    public final boolean displayMode;
    public final int end;

    @NotNull
    public final String latex;
    public final int start;

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MathSegment)) {
            return false;
        }
        MathSegment mathSegment = (MathSegment) other;
        // Intrinsics.areEqual is null-tolerant; latex is checked non-null in the constructor
        // anyway. The comparison stops at the first field that differs.
        if (!Intrinsics.areEqual(this.latex, mathSegment.latex) || this.displayMode != mathSegment.displayMode || this.start != mathSegment.start || this.end != mathSegment.end) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int latexHash = this.latex.hashCode();
        // The fields are combined in order with multiplier 31: latex, displayMode, start, end.
        // Boolean.hashCode gives 1231 for true and 1237 for false, so display and inline versions
        // of the same text hash differently.
        return (((((latexHash * 31) + Boolean.hashCode(this.displayMode)) * 31) + Integer.hashCode(this.start)) * 31) + Integer.hashCode(this.end);
    }

    @NotNull
    public String toString() {
        return "MathSegment(latex=" + this.latex + ", displayMode=" + this.displayMode + ", start=" + this.start + ", end=" + this.end + ")";
    }

    public MathSegment(@NotNull String latex, boolean displayMode, int start, int end) {
        // A null latex is rejected with an exception before any field is set. start and end are
        // stored as given, with no check on their order or sign.
        Intrinsics.checkNotNullParameter(latex, "latex");
        this.latex = latex;
        this.displayMode = displayMode;
        this.start = start;
        this.end = end;
    }

    @NotNull
    public final String getLatex() {
        return this.latex;
    }

    public final boolean isDisplayMode() {
        return this.displayMode;
    }

    public final int getStart() {
        return this.start;
    }

    public final int getEnd() {
        return this.end;
    }
}
