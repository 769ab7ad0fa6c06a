package unnamed

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlin.random.Random

/**
 * A small Ubuntu-shaped rootfs built from this machine's bash and its libraries, packed as
 * .tar.gz and served on 127.0.0.1; the proot settings point the installer at it.
 */
object ProotTestRootfs {
    fun serve(work: File): HttpServer {
        val root = File(work, "rootfs-src").apply { mkdirs() }
        File(root, "usr/bin").mkdirs()
        File("/bin/bash").copyTo(File(root, "usr/bin/bash"), true).setExecutable(true)
        val ldd = ProcessBuilder("ldd", "/bin/bash").start().inputStream.bufferedReader().readText()
        Regex("(/\\S+)").findAll(ldd).map { it.value }.forEach { lib ->
            File(lib).canonicalFile.copyTo(File(root, lib.removePrefix("/")), true).setExecutable(true)
        }
        listOf("etc", "usr/lib/apt", "usr/lib/dpkg", "root", "tmp", "var/cache").forEach { File(root, it).mkdirs() }
        // The installer refuses archives under 10 MB; random bytes keep the gzip that large.
        File(root, "var/cache/pad.bin").writeBytes(Random(1).nextBytes(11_000_000))
        ProcessBuilder("ln", "-s", "usr/bin", "bin").directory(root).start().waitFor()
        val archive = File(work, "rootfs.tar.gz")
        ProcessBuilder("tar", "-czf", archive.absolutePath, "-C", root.absolutePath, ".").start().waitFor()
        root.deleteRecursively()

        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            if (ex.requestURI.path == "/rootfs.tar.gz") {
                ex.sendResponseHeaders(200, archive.length())
                ex.responseBody.use { out -> archive.inputStream().use { it.copyTo(out) } }
            } else {
                ex.sendResponseHeaders(404, -1)
                ex.close()
            }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        System.setProperty("fensavio.proot.rootfs_url", "$base/rootfs.tar.gz")
        System.setProperty("fensavio.proot.node_url", "$base/node.tar.xz")
        return server
    }
}
