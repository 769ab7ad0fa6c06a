package unnamed

import android.content.Context
import rikka.shizuku.Shizuku
import java.util.concurrent.TimeUnit

/**
 * Runs shell commands with Shizuku's privileges (ReadFileTool/EditTool fall back to it for paths
 * outside the app, ShellTool runs every command through it).
 */
class ShizukuHelper(private val context: Context? = null) {

    data class CommandResult(val isSuccess: Boolean, val stdout: String, val stderr: String, val exitCode: Int = if (isSuccess) 0 else -1)

    fun isShizukuAvailable(): Boolean = try {
        Shizuku.pingBinder() && Shizuku.checkSelfPermission() == 0
    } catch (e: Exception) {
        false
    }

    fun executeCommand(command: String, timeoutMs: Long = 30000L): CommandResult {
        if (!isShizukuAvailable()) {
            return CommandResult(false, "", "Shizuku 未运行或未授权")
        }
        return try {
            val process = Shizuku.newProcess(arrayOf("sh", "-c", command), null, null)
            process.outputStream.close()
            val out = StringBuilder()
            val err = StringBuilder()
            val outReader = Thread { out.append(process.inputStream.bufferedReader().readText()) }.apply { start() }
            val errReader = Thread { err.append(process.errorStream.bufferedReader().readText()) }.apply { start() }
            // Stopping the turn interrupts the wait (ShellTool runs this interruptibly): the command ends with it.
            val finished = try { process.waitFor(timeoutMs, TimeUnit.MILLISECONDS) } catch (e: InterruptedException) { process.destroyForcibly(); throw e }
            if (!finished) {
                process.destroyForcibly()
                outReader.join(1000); errReader.join(1000)
                return CommandResult(false, out.toString(), "命令超时 (${timeoutMs}ms)", -1)
            }
            outReader.join(); errReader.join()
            val code = process.exitValue()
            CommandResult(code == 0, out.toString(), err.toString(), code)
        } catch (e: InterruptedException) {
            throw e
        } catch (e: Exception) {
            CommandResult(false, "", e.message ?: e.toString())
        }
    }
}
