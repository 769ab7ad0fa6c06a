/*
 * Installs a Compose content lambda as an activity's content view. It reuses a ComposeView found
 * as the first child of the window's content frame, or else creates one. The new-view path then
 * registers the activity on the decor view through setViewTreeOwners before calling
 * setContentView.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionContext;
import androidx.compose.ui.platform.ComposeView;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class ComposeActivityKt {
    /**
     * Both dimensions are -2, which is ViewGroup.LayoutParams.WRAP_CONTENT; these are used only
     * when a new view is attached.
     */
    public static final ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(-2, -2);

    /**
     * Bit 0 of i set means the caller left out the parent context, so null is passed on.
     */
    public static void setComposeContent$default(ComponentActivity componentActivity, CompositionContext compositionContext, Function2 function2, int i, Object obj) {
        if ((i & 1) != 0) {
            compositionContext = null;
        }
        setComposeContent(componentActivity, compositionContext, function2);
    }

    public static final void setComposeContent(ComponentActivity componentActivity, CompositionContext parentCompositionContext, Function2<? super Composer, ? super Integer, Unit> content) {
        // Only index 0 of the content frame is checked; a child of any other type leads to a new
        // view that replaces the current content.
        View childAt = ((ViewGroup) componentActivity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingView = childAt instanceof ComposeView ? (ComposeView) childAt : null;
        if (existingView != null) {
            existingView.setParentCompositionContext(parentCompositionContext);
            existingView.setContent(content);
        } else {
            ComposeView composeView = new ComposeView(componentActivity, null, 0, 6, null);
            composeView.setParentCompositionContext(parentCompositionContext);
            composeView.setContent(content);
            // Owners are put on the decor view before setContentView attaches the new view; the
            // reuse branch does not repeat this step.
            setViewTreeOwners(componentActivity);
            componentActivity.setContentView(composeView, defaultLayoutParams);
        }
    }

    // Registers the activity as owner on the decor view wherever none is set yet
    public static final void setViewTreeOwners(ComponentActivity componentActivity) {
        View decorView = componentActivity.getWindow().getDecorView();
        if (q62.a(decorView) == null) {
            q62.b(decorView, componentActivity);
        }
        if (t62.a(decorView) == null) {
            t62.b(decorView, componentActivity);
        }
        if (s62.a(decorView) == null) {
            s62.b(decorView, componentActivity);
        }
    }
}
