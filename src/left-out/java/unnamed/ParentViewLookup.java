/*
 * Singleton one-argument function that maps a view to its parent, but only when that parent is
 * itself a View.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.ViewParent;

public final class ParentViewLookup extends ArityLambda implements Function1<View, View> {
    public static final ParentViewLookup INSTANCE = new ParentViewLookup();

    public ParentViewLookup() {
        super(1);
    }

    @Override
    public final View invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "view");
        ViewParent parent = it.getParent();
        // A parent that is not a View, or no parent at all, gives null.
        if (parent instanceof View) {
            return (View) parent;
        }
        return null;
    }
}
