/*
 * Adds access to an OnBackPressedDispatcher on top of the inherited interface.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public interface BackPressedOwner extends cj0 {
   OnBackPressedDispatcher getOnBackPressedDispatcher();
}
