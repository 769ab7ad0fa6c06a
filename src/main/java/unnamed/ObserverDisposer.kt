/*
 * Ends a Compose disposable effect by stopping every observer, then empties the list so none is
 * stopped twice.
 */
package unnamed

import android.os.FileObserver
import androidx.compose.runtime.DisposableEffectResult

class ObserverDisposer(
    private val observers: MutableList<FileObserver>
) : DisposableEffectResult {
    override fun dispose() {
        observers.forEach { it.stopWatching() }
        observers.clear()
    }
}
