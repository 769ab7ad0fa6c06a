/*
 * Watches a directory for edits, creations, deletions and its own move, and reports every event on
 * the main thread whatever the file name.
 */
package unnamed

import android.os.FileObserver
import android.os.Handler
import android.os.Looper

class ProfileDirObserver(
    path: String,
    private val onAnyProfileChange: () -> Unit
) : FileObserver(path, FileObserver.MODIFY or FileObserver.CREATE or FileObserver.DELETE or FileObserver.MOVE_SELF) {
    override fun onEvent(event: Int, path: String?) {
        Handler(Looper.getMainLooper()).post { onAnyProfileChange() }
    }
}
