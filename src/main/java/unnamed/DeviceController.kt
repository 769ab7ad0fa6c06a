package unnamed

import android.content.Context
import java.util.concurrent.TimeUnit

/**
 * Runs commands on the device: with Shizuku's privileges when its service is up (ROOT or ADB,
 * by the service's uid), else as the app itself.
 */
class DeviceController(private val context: Context, private val shizuku: ShizukuHelper = ShizukuHelper(context)) {

    enum class AccessMode { ROOT, ADB, NONE }

    val accessMode: AccessMode
        get() = when {
            !shizuku.isShizukuAvailable() -> AccessMode.NONE
            rikka.shizuku.Shizuku.getUid() == 0 -> AccessMode.ROOT
            else -> AccessMode.ADB
        }

    fun executeShell(command: String, timeoutMs: Long): ShizukuHelper.CommandResult {
        if (shizuku.isShizukuAvailable()) return shizuku.executeCommand(command, timeoutMs)
        return try {
            val process = ProcessBuilder("sh", "-c", command).start()
            process.outputStream.close()
            val out = StringBuilder()
            val err = StringBuilder()
            val outReader = Thread { out.append(process.inputStream.bufferedReader().readText()) }.apply { start() }
            val errReader = Thread { err.append(process.errorStream.bufferedReader().readText()) }.apply { start() }
            // Stopping the turn interrupts the wait (ShellTool runs this interruptibly): the command ends with it.
            val finished = try { process.waitFor(timeoutMs, TimeUnit.MILLISECONDS) } catch (e: InterruptedException) { process.destroyForcibly(); throw e }
            if (!finished) {
                process.destroyForcibly()
                return ShizukuHelper.CommandResult(false, out.toString(), "命令超时 (${timeoutMs}ms)", -1)
            }
            outReader.join(); errReader.join()
            val code = process.exitValue()
            ShizukuHelper.CommandResult(code == 0, out.toString(), err.toString(), code)
        } catch (e: InterruptedException) {
            throw e
        } catch (e: Exception) {
            ShizukuHelper.CommandResult(false, "", e.message ?: e.toString())
        }
    }
}
