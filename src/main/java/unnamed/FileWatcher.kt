package unnamed

import java.io.File

/** Calls onChange when the file's modification time or size changes (ConfigManager hot reload). */
class FileWatcher @JvmOverloads constructor(private val file: File, private val onChange: () -> Unit, private val intervalMs: Long = 1000L) {
    @Volatile private var thread: Thread? = null

    fun start() {
        if (thread != null) return
        var last = file.lastModified() to file.length()
        thread = Thread {
            while (thread === Thread.currentThread()) {
                try { Thread.sleep(intervalMs) } catch (e: InterruptedException) { break }
                val now = file.lastModified() to file.length()
                if (now != last) {
                    last = now
                    try { onChange() } catch (e: Exception) { android.util.Log.w("FileWatcher", "onChange failed: ${e.message}") }
                }
            }
        }.apply { isDaemon = true; name = "FileWatcher-${file.name}" }
        thread?.start()
    }

    fun stop() {
        val t = thread
        thread = null
        t?.interrupt()
    }
}
