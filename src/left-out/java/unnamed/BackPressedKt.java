/*
 * Registers a back-press handler on an OnBackPressedDispatcher by wrapping a function in an
 * OnBackPressedCallback. addCallback$default fills in omitted arguments from a bit mask and then
 * delegates to addCallback. addCallback returns the callback, so the caller can later enable,
 * disable or remove it.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

public abstract class BackPressedKt {
    public static final OnBackPressedCallback addCallback(OnBackPressedDispatcher $this$addCallback, LifecycleOwner owner, boolean enabled, Function1 onBackPressed) {
        Intrinsics.checkNotNullParameter($this$addCallback, "<this>");
        Intrinsics.checkNotNullParameter(onBackPressed, "onBackPressed");
        OnBackPressedCallback callback = new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                // The callback passes itself to the function, so the function can change or remove
                // that same callback.
                onBackPressed.invoke(this);
            }
        };
        // With an owner, the dispatcher ties the callback to that owner's lifecycle; without one,
        // the callback stays registered until it is removed.
        if (owner != null) {
            LifecycleOwner lifecycleOwner = owner;
            $this$addCallback.addCallback(lifecycleOwner, callback);
        } else {
            $this$addCallback.addCallback(callback);
        }
        return callback;
    }

    public static OnBackPressedCallback addCallback$default(OnBackPressedDispatcher onBackPressedDispatcher, LifecycleOwner lifecycleOwner, boolean enabled, Function1 onBackPressed, int mask, Object marker) {
        // Bit 1 marks an omitted owner, which becomes null, and bit 2 an omitted enabled flag,
        // which becomes true; mask 3 gives an unowned, enabled callback.
        if ((mask & 1) != 0) {
            lifecycleOwner = null;
        }
        if ((mask & 2) != 0) {
            enabled = true;
        }
        return BackPressedKt.addCallback(onBackPressedDispatcher, lifecycleOwner, enabled, onBackPressed);
    }
}
