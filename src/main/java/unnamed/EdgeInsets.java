/*
 * Holds four immutable int edge values and converts them to and from Android Rect and Insets. The
 * factory methods fromRect, fromInsets and union all go through of, which returns the shared ZERO
 * object for an all-zero input. So == holds between two zero results, but equals is needed to
 * compare any others.
 */
package unnamed;

import android.graphics.Insets;
import android.graphics.Rect;

public final class EdgeInsets {
  public final int left;
  public final int top;
  public final int right;
  public final int bottom;

  public EdgeInsets(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public static EdgeInsets of(int left, int top, int right, int bottom) {
    // The OR of the four ints is zero only when every one is zero, so of(0,0,0,0) returns ZERO,
    // while of(0,8,0,0) or of(0,-1,0,0) builds a new object.
    return (left | top | right | bottom) == 0
        ? ZERO
        : new EdgeInsets(left, top, right, bottom);
  }

  public static EdgeInsets fromRect(Rect rect) {
    return of(rect.left, rect.top, rect.right, rect.bottom);
  }

  public static EdgeInsets fromInsets(Insets insets) {
    return of(insets.left, insets.top, insets.right, insets.bottom);
  }

  /**
   * Takes the larger value on each edge: union((0,24,0,0),(0,0,0,48)) gives (0,24,0,48).
   */
  public static EdgeInsets union(EdgeInsets a, EdgeInsets b) {
    return of(Math.max(a.left, b.left),
        Math.max(a.top, b.top),
        Math.max(a.right, b.right),
        Math.max(a.bottom, b.bottom));
  }

  public Insets toInsets() {
    return InsetsFactory.create(left, top, right, bottom);
  }

  public static final EdgeInsets ZERO = new EdgeInsets(0, 0, 0, 0);

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EdgeInsets that = (EdgeInsets) o;
    if (bottom != that.bottom) {
      return false;
    }
    if (left != that.left) {
      return false;
    }
    if (right != that.right) {
      return false;
    }
    return top == that.top;
  }

  @Override
  public int hashCode() {
    // Uses the usual 31-multiplier combination in left, top, right, bottom order, over the same
    // four fields that equals compares.
    int result = left;
    result = 31 * result + top;
    result = 31 * result + right;
    result = 31 * result + bottom;
    return result;
  }

  @Override
  public String toString() {
    return "Insets{"
        + "left="
        + left
        + ", top="
        + top
        + ", right="
        + right
        + ", bottom="
        + bottom
        + "}";
  }

  public abstract static class InsetsFactory {
    public static Insets create(int left, int top, int right, int bottom) {
      return Insets.of(left, top, right, bottom);
    }
  }
}
