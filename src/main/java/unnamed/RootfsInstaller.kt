package unnamed

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Lays out the proot environment under base: rootfs/ubuntu (the Linux root), tmp, home, config.
 * Archives are unpacked with the system's tar, fed through this process so progress can be told.
 */
class RootfsInstaller(
    private val context: Context,
    private val base: String,
    private val nativeLib: String?,
    private val appFilesDir: String
) {
    private val rootfs = File("$base/rootfs/ubuntu")

    fun prepareDirectories() {
        for (dir in listOf(rootfs, File("$base/tmp"), File("$base/home"), File("$base/config"))) {
            dir.mkdirs()
        }
    }

    /** resolv.conf kept outside the rootfs; ProotSession binds it over /etc/resolv.conf. */
    fun setupDns() {
        File("$base/config/resolv.conf").writeText("nameserver 8.8.8.8\nnameserver 1.1.1.1\n")
    }

    fun extractRootfs(path: String, onProgress: (Float) -> Unit) {
        val archive = File(path)
        val total = archive.length().coerceAtLeast(1L)
        rootfs.mkdirs()
        val proc = ProcessBuilder("tar", "-xzf", "-", "-C", rootfs.absolutePath)
            .redirectErrorStream(true)
            .redirectOutput(File("$base/tmp/tar.log"))
            .start()
        var done = 0L
        var lastRatio = 0f
        FileInputStream(archive).use { input ->
            proc.outputStream.use { out ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n == -1) break
                    out.write(buf, 0, n)
                    done += n
                    val ratio = done.toFloat() / total
                    if (ratio - lastRatio >= 0.01f) {
                        lastRatio = ratio
                        onProgress(ratio)
                    }
                }
            }
        }
        val exit = proc.waitFor()
        if (exit != 0) {
            throw IOException("tar exited with $exit: " + File("$base/tmp/tar.log").readText().takeLast(500))
        }
        onProgress(1.0f)
    }

    /**
     * Node.js under proot on Android fails on calls the kernel refuses (network interface
     * listing); node-wrapper.js loads proot-compat.js, which patches those, then runs the script.
     */
    fun installBionicBypass() {
        val dir = File(rootfs, "root/.fensavio")
        dir.mkdirs()
        File(dir, "proot-compat.js").writeText(
            """
            const os = require('os');
            const networkInterfaces = os.networkInterfaces;
            os.networkInterfaces = function () {
              try { return networkInterfaces.call(os); } catch (e) { return {}; }
            };
            """.trimIndent() + "\n"
        )
        File(dir, "node-wrapper.js").writeText(
            """
            require('/root/.fensavio/proot-compat.js');
            const path = require('path');
            const script = process.argv[2];
            process.argv.splice(1, 1);
            require(path.resolve(script));
            """.trimIndent() + "\n"
        )
    }

    /** Node's release archive (node-vX-linux-ARCH/{bin,lib,...}) goes to /usr/local. */
    fun extractNode(path: String) {
        val target = File(rootfs, "usr/local")
        target.mkdirs()
        val proc = ProcessBuilder("tar", "-xJf", path, "-C", target.absolutePath, "--strip-components=1")
            .redirectErrorStream(true)
            .start()
        val output = proc.inputStream.bufferedReader().readText()
        val exit = proc.waitFor()
        if (exit != 0) throw IOException("tar exited with $exit: ${output.takeLast(500)}")
    }
}
