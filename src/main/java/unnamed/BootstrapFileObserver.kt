/*
 * Watches a directory for file creation and deletion and passes matching events to the main
 * thread.
 */
package unnamed

import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import java.io.File

class BootstrapFileObserver(
    path: String,
    private val onBootstrapChange: (Boolean) -> Unit,
    private val bootstrapPath: String,
    private val onAnyProfileChange: () -> Unit
) : FileObserver(path, FileObserver.CREATE or FileObserver.DELETE) {
    override fun onEvent(event: Int, path: String?) {
        val name = path ?: return
        // Callbacks run on the main thread; for BOOTSTRAP.md it reports a fresh existence check of
        // bootstrapPath rather than the event type, and other names are ignored.
        Handler(Looper.getMainLooper()).post {
            when (name) {
                "BOOTSTRAP.md" -> {
                    // BOOTSTRAP.md 出现/消失 → 回报其是否存在
                    onBootstrapChange(File(bootstrapPath).exists())
                }
                "SOUL.md", "IDENTITY.md", "USER.md" -> {
                    // 文件创建/删除 → profile 状态变化
                    onAnyProfileChange()
                }
            }
        }
    }
}
