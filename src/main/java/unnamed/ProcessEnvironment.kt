package unnamed

import java.io.File

/**
 * 子进程的命令行与环境变量（stdio MCP Server、Proot 命令共用）
 *
 * Proot 已装好（nativeLibDir 里有 libproot.so，filesDir/rootfs/ubuntu 里有 /bin/sh）时，命令在 Proot
 * 的 Ubuntu 里用 /bin/sh -c 运行，工作区挂在 /root/workspace；否则直接用本机 sh -c 在工作目录里运行。
 */
class ProcessEnvironment(
    private val filesDir: String,
    private val nativeLibDir: String?,
    private val workingDirectory: String,
    private val tmpDirectory: String,
) {
    private val rootfs = File(filesDir, "rootfs/ubuntu")
    private val prootBinary = nativeLibDir?.let { File(it, "libproot.so") }

    /** True when the command runs inside the Proot Ubuntu rootfs. */
    val usesProot: Boolean
        get() = prootBinary?.canExecute() == true && File(rootfs, "bin/sh").exists()

    /** The whole command line goes to one `sh -c`, so arguments keep the shell's word splitting. */
    fun buildCommand(command: String): List<String> {
        if (!usesProot) {
            return listOf("sh", "-c", "cd ${quote(workingDirectory)} 2>/dev/null; $command")
        }
        return listOf(
            prootBinary!!.absolutePath,
            "--kill-on-exit",
            "--link2symlink",
            "-0",
            "-r", rootfs.absolutePath,
            "-b", "/dev",
            "-b", "/proc",
            "-b", "/sys",
            "-b", "$workingDirectory:$GUEST_WORKSPACE",
            "-w", GUEST_WORKSPACE,
            "/bin/sh", "-c", command,
        )
    }

    fun environment(): Map<String, String> {
        val env = linkedMapOf(
            "TMPDIR" to tmpDirectory,
            "LANG" to "C.UTF-8",
        )
        if (usesProot) {
            env["HOME"] = "/root"
            env["PATH"] = "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"
            env["PROOT_TMP_DIR"] = tmpDirectory
            File(nativeLibDir, "libproot-loader.so").takeIf { it.exists() }?.let { env["PROOT_LOADER"] = it.absolutePath }
            env["LD_LIBRARY_PATH"] = nativeLibDir!!
        } else {
            env["HOME"] = workingDirectory
            env["PATH"] = System.getenv("PATH") ?: "/system/bin:/usr/bin:/bin"
        }
        return env
    }

    private fun quote(s: String) = "'" + s.replace("'", "'\\''") + "'"

    companion object {
        const val GUEST_WORKSPACE = "/root/workspace"
    }
}
