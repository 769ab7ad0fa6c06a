/*
 * Attaches a fully drawn reporter owner to a view by storing it under a dedicated view tag.
 */
package unnamed;

import android.view.View;

public abstract class ViewFullyDrawnOwners {
    public static final void setFullyDrawnReporterOwner(View view, FullyDrawnReporterOwner fullyDrawnReporterOwner) {
        view.setTag(R.id.view_tree_fully_drawn_reporter_owner, fullyDrawnReporterOwner);
    }
}
