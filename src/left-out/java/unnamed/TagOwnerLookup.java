/*
 * Singleton one-argument function that returns the ViewOwner stored in a view's tag under
 * ViewTreeIds.view_tree_owner.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public final class TagOwnerLookup extends ArityLambda implements Function1<View, ViewOwner> {
    public static final TagOwnerLookup INSTANCE = new TagOwnerLookup();

    public TagOwnerLookup() {
        super(1);
    }

    @Override
    public final ViewOwner invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "view");
        Object tag = it.getTag(ViewTreeIds.view_tree_owner);

        // A missing tag is null and fails instanceof, so an absent tag and a tag of another type
        // both give null.
        if (tag instanceof ViewOwner) {
            return (ViewOwner) tag;
        } else {
            return null;
        }
    }
}
