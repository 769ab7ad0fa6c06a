package unnamed

import java.io.File

/**
 * 子进程的命令行与环境变量（stdio MCP Server 等）
 *
 * When the Proot rootfs is installed (filesDir/rootfs/ubuntu with /bin/sh) and a proot binary is
 * there (the app's libproot.so, else the system's proot), the command runs in it as ProotSession
 * runs commands: same binds, the workspace at /workspace as working directory. Otherwise it runs with
 * the device's own sh in the workspace directory.
 */
class ProcessEnvironment(
    private val filesDir: String,
    private val nativeLibDir: String?,
    private val workingDirectory: String,
    private val tmpDirectory: String,
) {
    private val rootfs = File(filesDir, "rootfs/ubuntu")
    private val bundledProot = nativeLibDir?.let { File(it, "libproot.so") }?.takeIf { it.canExecute() }
    private val systemProot = (System.getenv("PATH") ?: "").split(':').map { File(it, "proot") }.firstOrNull { it.canExecute() }

    /** True when the command runs inside the Proot Ubuntu rootfs. */
    val usesProot: Boolean
        get() = File(rootfs, "bin/sh").exists() && (bundledProot != null || systemProot != null)

    /** The whole command line goes to one `sh -c`, so arguments keep the shell's word splitting. */
    fun buildCommand(command: String): List<String> {
        if (!usesProot) {
            return listOf("sh", "-c", "cd ${quote(workingDirectory)} 2>/dev/null; $command")
        }
        // --kill-on-exit and --link2symlink are options of the Android build of proot only.
        val args = if (bundledProot != null) {
            mutableListOf(bundledProot.absolutePath, "--kill-on-exit", "--link2symlink")
        } else {
            mutableListOf(systemProot!!.absolutePath)
        }
        args += listOf("-0", "-r", rootfs.absolutePath)
        for (bind in listOf("/dev", "/proc", "/sys", "/sdcard")) {
            if (File(bind).exists()) args += listOf("-b", bind)
        }
        if (File(filesDir, "tmp").isDirectory) args += listOf("-b", "$filesDir/tmp:/tmp")
        if (File(filesDir, "home").isDirectory) args += listOf("-b", "$filesDir/home:/root/home")
        if (File(filesDir, "config/resolv.conf").isFile) args += listOf("-b", "$filesDir/config/resolv.conf:/etc/resolv.conf")
        val inWorkspace = File(workingDirectory).isDirectory
        if (inWorkspace) args += listOf("-b", "$workingDirectory:$GUEST_WORKSPACE")
        args += listOf("-w", if (inWorkspace) GUEST_WORKSPACE else "/root", "/bin/sh", "-c", command)
        return args
    }

    fun environment(): Map<String, String> {
        val env = linkedMapOf("LANG" to "C.UTF-8")
        if (usesProot) {
            env["HOME"] = "/root"
            env["PATH"] = "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"
            env["PROOT_TMP_DIR"] = tmpDirectory
            nativeLibDir?.let { File(it, "libproot-loader.so") }?.takeIf { it.exists() }?.let { env["PROOT_LOADER"] = it.absolutePath }
        } else {
            env["HOME"] = workingDirectory
            env["TMPDIR"] = tmpDirectory
            env["PATH"] = System.getenv("PATH") ?: "/system/bin:/usr/bin:/bin"
        }
        return env
    }

    private fun quote(s: String) = "'" + s.replace("'", "'\\''") + "'"

    companion object {
        const val GUEST_WORKSPACE = "/workspace"
    }
}
