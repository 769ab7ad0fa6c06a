/*
 * Starts a WindowInsets.Builder that begins with every value of the given insets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class InsetsBuilderFactory {
    public static WindowInsets.Builder newBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
}
