package unnamed

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs one shell command inside the rootfs under proot. The app ships proot as libproot.so in its
 * native library dir; where that is absent the system's proot is used.
 */
class ProotSession(
    private val base: String,
    private val nativeLib: String?,
    private val appFilesDir: String,
    private val workspacePath: String
) {
    private val rootfs = "$base/rootfs/ubuntu"

    /** Used by the installer: output only, a failing exit code is not an error. */
    fun runCommand(command: String, timeoutSeconds: Int): String =
        run(command, timeoutSeconds.toLong(), "/root", false)

    /** Used for the user's commands: runs in /workspace and appends a non-zero exit code. */
    fun execCommand(command: String, timeoutSeconds: Long): String =
        run(command, timeoutSeconds, if (File(workspacePath).isDirectory) "/workspace" else "/root", true)

    private fun run(command: String, timeoutSeconds: Long, workDir: String, reportExit: Boolean): String {
        val bundled = File(nativeLib, "libproot.so")
        // --kill-on-exit and --link2symlink are options of the Android build of proot only.
        val args = if (bundled.canExecute()) {
            mutableListOf(bundled.absolutePath, "--kill-on-exit", "--link2symlink")
        } else {
            mutableListOf("proot")
        }
        args += listOf("-0", "-r", rootfs)
        for (bind in listOf("/dev", "/proc", "/sys", "/sdcard")) {
            if (File(bind).exists()) args += listOf("-b", bind)
        }
        if (File("$base/tmp").isDirectory) args += listOf("-b", "$base/tmp:/tmp")
        if (File("$base/home").isDirectory) args += listOf("-b", "$base/home:/root/home")
        if (File("$base/config/resolv.conf").isFile) args += listOf("-b", "$base/config/resolv.conf:/etc/resolv.conf")
        if (File(workspacePath).isDirectory) args += listOf("-b", "$workspacePath:/workspace")
        args += listOf("-w", workDir, "/bin/bash", "-c", command)

        val pb = ProcessBuilder(args).redirectErrorStream(true)
        val env = pb.environment()
        env.clear()
        env["HOME"] = "/root"
        env["PATH"] = "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"
        env["TERM"] = "xterm-256color"
        env["LANG"] = "C.UTF-8"
        env["DEBIAN_FRONTEND"] = "noninteractive"
        env["PROOT_TMP_DIR"] = "$base/tmp"
        File(nativeLib, "libproot-loader.so").takeIf { it.exists() }?.let { env["PROOT_LOADER"] = it.absolutePath }

        val proc = pb.start()
        proc.outputStream.close()
        val output = StringBuilder()
        val reader = Thread {
            proc.inputStream.bufferedReader().use { r -> r.lineSequence().forEach { synchronized(output) { output.appendLine(it) } } }
        }
        reader.start()
        if (!proc.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            proc.destroyForcibly()
            reader.join(1000)
            throw RuntimeException("Command timed out after ${timeoutSeconds}s")
        }
        reader.join()
        val exit = proc.exitValue()
        val text = synchronized(output) { output.toString() }
        return if (exit != 0 && reportExit) "$text[exit code $exit]" else text
    }
}
