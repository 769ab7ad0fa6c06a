/*
 * Installs, checks, measures and removes an Ubuntu userland that runs under proot inside the app's
 * files directory, and runs shell commands in it. One object holds the state: volatile flags, and
 * two StateFlows that install() updates as it steps through download, gzip check, extraction,
 * patching, in-proot package setup and a Node.js download, so a UI can observe progress. The
 * rootfs size is measured lazily on a background thread and cached behind a generation counter, so
 * a reset throws away results from measurements that were already running. setFilesDir should be
 * called first: isInstalled returns false without it, while the other entry points fall back to
 * the context's files directory.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object ProotManager {
    private const val TAG = "ProotManager"

    /**
     * Set by isInstalled and install, cleared by uninstall; isInstalled decides from the
     * filesystem on each call rather than from this flag.
     */
    @Volatile
    private var installed = false

    /**
     * Set when install starts and cleared in its finally block, so every return path, including
     * early failures inside the try, releases it; a second install() call while it is true returns
     * at once.
     */
    @Volatile
    private var installing = false

    /**
     * Fraction from 0 to 1 written by install: 0.02 directories, 0.05 to 0.30 rootfs download,
     * 0.30 to 0.45 extraction, 0.45 to 0.52 setup commands, 0.55 to 0.70 Node download, 0.72
     * extract, 0.78 verify, 1.0 done.
     */
    private val mutableProgress = MutableStateFlow(0.0f)
    val progress: StateFlow<Float> = mutableProgress
    /**
     * Human-readable step text; uninstall empties it, while a failed install leaves its failure
     * message here.
     */
    private val mutableStatus = MutableStateFlow("")
    val status: StateFlow<String> = mutableStatus

    /**
     * Base directory for the rootfs; while it is null, isInstalled returns false and the other
     * methods use context.filesDir instead.
     */
    private var filesDir: String? = null

    // -2 = not computed yet, -1 = computation running, >= 0 = cached size in bytes
    @Volatile
    private var rootfsSize = -2L

    /**
     * Incremented by every resetSizeCache; a size thread captures it at start and publishes only
     * if it is unchanged, so a walk begun before an uninstall or reinstall cannot overwrite the
     * reset sentinel.
     */
    @Volatile
    private var sizeGeneration = 0

    fun isInstalling(): Boolean = installing
    /**
     * Counts the install as complete only if rootfs/ubuntu is a directory holding bash (bin or
     * usr/bin), apt and dpkg (binary or lib directory) and an etc directory; for example, a tree
     * with bash but no dpkg, as after an interrupted extraction, yields false.
     */
    fun isInstalled(): Boolean {
        val base = filesDir ?: return false
        val root = File("$base/rootfs/ubuntu")
        if (!root.exists() || !root.isDirectory) return false
        // Check /bin/bash exists (symlink → /usr/bin/bash is OK)
        val hasBash = File("$root/bin/bash").exists() || File("$root/usr/bin/bash").exists()
        if (!hasBash) return false
        // Check that key rootfs files exist (key markers for complete install)
        val hasApt = File("$root/usr/bin/apt-get").exists() || File("$root/usr/lib/apt").isDirectory
        val hasDpkg = File("$root/usr/bin/dpkg").exists() || File("$root/usr/lib/dpkg").isDirectory
        val hasEtc = File("$root/etc").isDirectory
        if (!hasApt || !hasDpkg || !hasEtc) return false
        // Remember the installed state
        if (!installed) {
            installed = true
        }
        return true
    }

    /**
     * Plain assignment with no lock; the value is read by isInstalled, size measurement and
     * resolveFilesDir.
     */
    fun setFilesDir(dir: String) { filesDir = dir }

    /** Delete the rootfs together with tmp, home and config and reset state. Returns false if deletion failed. */
    fun uninstall(context: Context): Boolean {
        // Uses an external rm -rf to remove rootfs, tmp, home and config in one process, so the
        // install log in tmp is removed too.
        val appFilesDir = resolveFilesDir(context)
        val rootfsDir = File("$appFilesDir/rootfs")
        // With no rootfs directory this returns true without touching tmp, home or config.
        if (!rootfsDir.exists()) {
            installed = false
            return true
        }
        return try {
            val proc = Runtime.getRuntime().exec(
                arrayOf("rm", "-rf",
                    "$appFilesDir/rootfs",
                    "$appFilesDir/tmp",
                    "$appFilesDir/home",
                    "$appFilesDir/config")
            )
            val exitCode = proc.waitFor()
            // A non-zero exit throws IllegalStateException, which the catch below turns into a
            // false result.
            check(exitCode == 0) { "rm exited with code $exitCode" }
            installed = false
            resetSizeCache()
            mutableProgress.value = 0.0f
            mutableStatus.value = ""
            Log.i(TAG, "Proot environment uninstalled")
            true
        } catch (e: Exception) {
            // On failure the flag and size cache are still reset, while progress and status keep
            // their old values.
            Log.e(TAG, "Uninstall failed: ${e.message}")
            installed = false
            resetSizeCache()
            false
        }
    }

    fun resetSizeCache() {
        // Increment and sentinel write share the lock that publish uses, so a finishing
        // measurement cannot slip its value in between them.
        synchronized(this) {
            sizeGeneration++
            rootfsSize = -2
        }
    }

    /**
     * Walks the tree on a plain thread so callers never block; a missing root or any exception
     * publishes 0. Example: the generation captured is 3, a reset during the walk makes it 4, the
     * publish is ignored, rootfsSize stays -2 and the next getRootfsSize starts over.
     */
    private fun startSizeComputation() {
        val gen = sizeGeneration
        Thread {
            fun publish(size: Long) {
                synchronized(this@ProotManager) {
                    if (gen == sizeGeneration) rootfsSize = size
                }
            }
            try {
                val base = filesDir ?: return@Thread
                val root = File("$base/rootfs/ubuntu")
                if (!root.exists()) { publish(0); return@Thread }
                val total = measureSize(root)
                publish(total)
            } catch (_: Exception) { publish(0) }
        }.start()
    }

    // ── Public API ───────────────────────────────────────────────────

    suspend fun install(context: Context): OperationResult {
        // Both early returns happen before any state changes, so progress and status are left as
        // they were.
        if (installing) return OperationResult(false, "Already installing")
        if (isInstalled()) return OperationResult(true, "Proot already installed")

        // From here on, the finally block clears installing whatever path the method takes.
        installing = true
        mutableProgress.value = 0.0f
        mutableStatus.value = "Preparing..."

        try {
            val base = resolveFilesDir(context)
            val nativeLib = context.applicationInfo.nativeLibraryDir
            // The log lives in tmp; if tmp does not exist yet, appendText fails and logStep's
            // catch drops that line.
            val logFile = File("$base/tmp", "install.log")
            logFile.delete() // start fresh
            // Writes each step to logcat and to the install log with an HH:mm:ss stamp; file
            // errors are swallowed so logging can never abort the install.
            fun logStep(msg: String) {
                Log.i(TAG, msg)
                try {
                    logFile.appendText("[${SimpleDateFormat("HH:mm:ss").format(Date())}] $msg\n")
                } catch (_: Exception) {}
            }
            logStep("=== Install started ===")
            logStep("filesDir=$base")
            logStep("nativeLibDir=$nativeLib")

            // ── Step 0a: Clean up previous installation ──
            val rootfsDir = File("$base/rootfs/ubuntu")
            if (rootfsDir.exists()) {
                logStep("Step 0a: Cleaning up previous rootfs...")
                mutableStatus.value = "Cleaning up previous installation..."
                // base is passed as the boundary, so deleteTree removes nothing whose canonical
                // path lies outside it.
                deleteTree(rootfsDir, base)
                resetSizeCache()
                logStep("Previous rootfs cleaned")
            }

            mutableStatus.value = "Setting up directories..."
            mutableProgress.value = 0.02f
            logStep("Step 0b: Setting up directories...")

            // This is always the context's files directory and may differ from base when
            // setFilesDir chose another path; both are handed to RootfsInstaller and ProotSession.
            val appFilesDir = context.filesDir.absolutePath
            val installer = RootfsInstaller(context, base, nativeLib, appFilesDir)
            // Directories and DNS are prepared before any download, since the tarball is written
            // into base/tmp.
            installer.prepareDirectories()
            installer.setupDns()

            logStep("Directories and DNS ready")

            // ── Step 1: Download rootfs ──
            mutableStatus.value = "Downloading Ubuntu rootfs..."
            mutableProgress.value = 0.05f
            logStep("Step 1: Downloading rootfs from ${getRootfsUrl()}...")

            val tarball = File("$base/tmp", "ubuntu-rootfs.tar.gz")
            // Maps the download onto 0.05 to 0.30: for example, 60 MB of 120 MB gives 0.05 + 0.5 ×
            // 0.25 = 0.175; when the length is unknown (total ≤ 0) nothing is updated.
            val downloadResult = downloadFile(getRootfsUrl(), tarball) { dl, total ->
                if (total > 0) {
                    val pct = (dl.toFloat() / total.toFloat())
                    mutableProgress.value = 0.05f + pct * (0.30f - 0.05f)
                    mutableStatus.value = "Downloading: ${"%.1f".format(dl / (1024.0 * 1024.0))} MB / ${"%.1f".format(total / (1024.0 * 1024.0))} MB"
                }
            }

            if (!downloadResult.isSuccess) {
                logStep("Download failed: ${downloadResult.message}")
                // Returns with the last download status still shown; installing is cleared by the
                // finally block.
                return OperationResult(false, "Download failed: ${downloadResult.message}")
            }
            logStep("Download complete: ${tarball.length()} bytes")

            // ── Step 1.5: Validate download ──
            logStep("Verifying download...")
            // Rejects anything under 10,000,000 bytes; unlike the header check below, this path
            // leaves the file on disk.
            if (!tarball.exists() || tarball.length() < 10_000_000) {
                val size = tarball.length()
                logStep("File too small: $size bytes")
                return OperationResult(false,
                    "Downloaded file too small ($size bytes), expected ~120MB.")
            }
            try {
                // Check gzip magic bytes (0x1f 0x8b)
                val header = ByteArray(2)
                // The file is known to be at least 10 MB here, so the two-byte read fills the
                // header.
                FileInputStream(tarball).use { it.read(header) }
                if (header[0] != 0x1f.toByte() || header[1] != 0x8b.toByte()) {
                    tarball.delete()
                    logStep("Invalid gzip header")
                    return OperationResult(false,
                        "Downloaded file is not a valid gzip archive.")
                }
            } catch (e: Exception) {
                return OperationResult(false, "Failed to verify download: ${e.message}")
            }
            logStep("Download verified: valid gzip, ${tarball.length()} bytes")

            // ── Step 2: Extract rootfs ──
            mutableStatus.value = "Extracting rootfs (this takes a while)..."
            mutableProgress.value = 0.30f
            logStep("Step 2: Extracting rootfs...")

            try {
                installer.extractRootfs(tarball.absolutePath) { ratio ->
                    mutableProgress.value = ratio * 0.15f + 0.30f
                    mutableStatus.value = "Extracting rootfs... ${(ratio * 100).toInt()}%"
                }
                logStep("Rootfs extracted successfully")
            } catch (e: Exception) {
                logStep("EXTRACT FAILED: ${e.javaClass.simpleName}: ${e.message}")
                // Rethrown so the outer catch records the failure, with a stack trace, in the
                // install log.
                throw e
            }

            // ── Step 3: Apply bionic-bypass ──
            mutableStatus.value = "Installing compatibility patches..."
            mutableProgress.value = 0.45f
            logStep("Step 3: Installing bionic-bypass...")
            try {
                // A failure here is only logged and the install goes on to the commands run inside
                // proot.
                installer.installBionicBypass()
                logStep("Bionic-bypass installed")
            } catch (e: Exception) {
                logStep("Bionic-bypass install failed (non-fatal): ${e.message}")
            }

            // Create ProotSession for post-install commands
            val session = ProotSession(base, nativeLib, appFilesDir, WorkspaceManager.INSTANCE.getWorkspaceAbsolutePath())

            // Each setup step below runs in its own try and only logs on failure, so the install
            // can still finish as complete with packages missing.
            mutableStatus.value = "Fixing rootfs permissions..."
            mutableProgress.value = 0.45f
            logStep("Step 4: Fixing rootfs permissions...")
            try {
                // Separating commands with ; and sending errors to /dev/null lets one missing path
                // be skipped without stopping the rest; it marks binaries, apt and dpkg helpers
                // and the dynamic loaders executable, and creates the dpkg state directories.
                session.runCommand(
                    "chmod -R 755 /usr/bin /usr/sbin /bin /sbin /usr/local/bin /usr/local/sbin 2>/dev/null; "
                    + "chmod -R +x /usr/lib/apt/ /usr/lib/dpkg/ /usr/libexec/ /var/lib/dpkg/info/ /usr/share/debconf/ 2>/dev/null; "
                    + "chmod 755 /lib/*/ld-linux-*.so* /usr/lib/*/ld-linux-*.so* 2>/dev/null; "
                    + "mkdir -p /var/lib/dpkg/updates /var/lib/dpkg/triggers; "
                    + "echo permissions_fixed", 120
                )
                logStep("Permissions fixed")
            } catch (e: Exception) { logStep("Permission fix failed (non-fatal): ${e.message}") }

            mutableStatus.value = "Fixing dpkg state..."
            mutableProgress.value = 0.46f
            logStep("Step 5: Fixing dpkg...")
            try {
                // The || true makes the shell command end successfully even when dpkg reports
                // errors.
                session.runCommand("dpkg --configure -a 2>/dev/null || true", 120)
                logStep("dpkg configure done")
            } catch (e: Exception) { logStep("dpkg configure failed (non-fatal): ${e.message}") }

            mutableStatus.value = "Fixing broken packages..."
            mutableProgress.value = 0.47f
            logStep("Fixing broken packages...")
            try {
                session.runCommand("apt-get --fix-broken install -y 2>/dev/null || true", 120)
                logStep("apt fix-broken done")
            } catch (e: Exception) { logStep("apt fix-broken failed (non-fatal): ${e.message}") }

            mutableStatus.value = "Updating package lists..."
            mutableProgress.value = 0.48f
            logStep("Step 6: apt-get update...")
            try { session.runCommand("apt-get update -y", 300); logStep("apt-get update done") }
            catch (e: Exception) { logStep("apt-get update failed: ${e.message}") }

            mutableStatus.value = "Installing Python3 & base packages..."
            mutableProgress.value = 0.52f
            logStep("Installing base packages...")
            try {
                // With && the timezone file is written only if the symlink succeeds; both commands
                // share one try, so if the first throws, the package install is skipped.
                session.runCommand("ln -sf /usr/share/zoneinfo/Etc/UTC /etc/localtime && echo 'Etc/UTC' > /etc/timezone", 30)
                session.runCommand("apt-get install -y --no-install-recommends ca-certificates git python3 python3-pip make g++ curl wget", 600)
                logStep("Base packages installed")
            } catch (e: Exception) { logStep("Base packages install failed: ${e.message}") }

            // ── Step 7: Download & extract Node.js ──
            mutableStatus.value = "Downloading Node.js v24.15.0..."
            mutableProgress.value = 0.55f
            logStep("Step 7: Downloading Node.js from ${getNodeDownloadUrl()}...")

            // Becomes true only once the node binary exists after extraction; it gates the step 8
            // verification.
            var nodeInstalled = false
            try {
                val nodeTarball = File("$base/tmp", "nodejs.tar.xz")
                val nodeResult = downloadFile(getNodeDownloadUrl(), nodeTarball) { dl, total ->
                    if (total > 0) {
                        val pct = (dl.toFloat() / total.toFloat())
                        // Maps the Node download onto 0.55 to 0.70; for example, half downloaded
                        // gives 0.625, and extraction then jumps to 0.72.
                        mutableProgress.value = pct * 0.15f + 0.55f
                        mutableStatus.value = "Downloading Node.js: ${"%.1f".format(dl / (1024.0 * 1024.0))} MB / ${"%.1f".format(total / (1024.0 * 1024.0))} MB"
                    }
                }

                if (nodeResult.isSuccess) {
                    logStep("Node.js downloaded: ${nodeTarball.length()} bytes")
                    mutableStatus.value = "Extracting Node.js..."
                    mutableProgress.value = 0.72f
                    logStep("Extracting Node.js...")

                    installer.extractNode(nodeTarball.absolutePath)

                    // Verify the binary actually exists
                    val nodeBin = File("$base/rootfs/ubuntu/usr/local/bin/node")
                    if (nodeBin.exists()) {
                        // Marks the binary executable for all users, not only the owner.
                        nodeBin.setExecutable(true, false)
                        nodeInstalled = true
                        logStep("Node.js extracted, binary verified")
                    } else {
                        logStep("Node.js binary not found after extraction")
                    }
                } else {
                    logStep("Node.js download failed: ${nodeResult.message}")
                }
            } catch (e: Exception) {
                logStep("Node.js install failed: ${e.message}")
            }

            // ── Step 8: Verify Node.js ──
            if (nodeInstalled) {
                mutableStatus.value = "Verifying Node.js..."
                mutableProgress.value = 0.78f
                logStep("Step 8: Verifying Node.js in proot...")
                try {
                    val nodeVer = session.runCommand("node --version", 30)
                    logStep("Node.js version: ${nodeVer.trim()}")
                    try {
                        // npm is run through node with a wrapper script inside the rootfs; its
                        // failure is logged apart from the node version check.
                        val npmVer = session.runCommand("node /root/.fensavio/node-wrapper.js /usr/local/lib/node_modules/npm/bin/npm-cli.js --version", 30)
                        logStep("npm version: ${npmVer.trim()}")
                    } catch (e: Exception) {
                        logStep("npm verify failed (non-fatal): ${e.message}")
                    }
                } catch (e: Exception) { logStep("Node.js verification failed (non-fatal): ${e.message}") }
            }

            // ── Done ──
            mutableStatus.value = "Installation complete!"
            mutableProgress.value = 1.0f
            installed = true
            // Drops any cached size so the next getRootfsSize measures the new tree.
            resetSizeCache()
            logStep("=== Installation complete ===")
            return OperationResult(true, "Installation complete")

        } catch (e: Exception) {
            Log.e(TAG, "Install failed: ${e.message}", e)
            // Progress stays at whatever value the failing step had reached.
            mutableStatus.value = "❌ 安装失败: ${e.message}"
            try {
                val base = resolveFilesDir(context)
                val errLog = File("${base}/tmp", "install.log")
                errLog.appendText("\n=== INSTALL FAILED ===\n")
                errLog.appendText("Exception: ${e.javaClass.name}: ${e.message}\n")
                // Only the first 20 stack trace lines go into the log.
                e.stackTraceToString().lines().take(20).forEach { errLog.appendText("  $it\n") }
            } catch (_: Exception) {}
            return OperationResult(false, "安装失败: ${e.message}")
        } finally {
            installing = false
        }
    }

    /**
     * Builds a new session for each call; any exception becomes a failed CommandResult carrying
     * its message, or "Unknown error" when the message is null.
     */
    fun execute(context: Context, command: String, timeoutSeconds: Long): CommandResult {
        if (!isInstalled()) return CommandResult(false, "", "Proot not installed")

        val base = resolveFilesDir(context)
        val nativeLib = context.applicationInfo.nativeLibraryDir
        val appFilesDir = context.filesDir.absolutePath
        val session = ProotSession(base, nativeLib, appFilesDir, WorkspaceManager.INSTANCE.getWorkspaceAbsolutePath())

        return try {
            val output = session.execCommand(command, timeoutSeconds)
            CommandResult(true, output)
        } catch (e: Exception) {
            Log.e(TAG, "Execute failed: ${e.message}")
            CommandResult(false, "", e.message ?: "Unknown error")
        }
    }

    /**
     * Returns cached bytes when known, and otherwise 0: the first call sees -2, marks -1 and
     * starts the thread; calls made while it runs see -1 and also get 0.
     */
    fun getRootfsSize(): Long {
        val s = rootfsSize
        return when {
            s >= 0 -> s
            s == -2L -> { rootfsSize = -1; startSizeComputation(); 0 }
            else -> 0
        }
    }

    /**
     * Builds a snapshot from the filesystem and the current flows; reading rootfsSize through
     * getRootfsSize can start a background measurement as a side effect.
     */
    fun getStatusDetails(context: Context): Map<String, Any?> {
        val base = resolveFilesDir(context)
        val rootfsPath = File("$base/rootfs/ubuntu")
        val binBash = File("$rootfsPath/bin/bash")
        val python3 = File("$rootfsPath/usr/bin/python3")
        val node = File("$rootfsPath/usr/local/bin/node")

        return mapOf(
            "installed" to isInstalled(),
            "installing" to installing,
            "installProgress" to mutableProgress.value,
            "installStatus" to mutableStatus.value,
            "rootfsExists" to rootfsPath.exists(),
            "binBashExists" to binBash.exists(),
            "python3Available" to python3.exists(),
            "nodeAvailable" to node.exists(),
            "rootfsSize" to getRootfsSize(),
            "rootfsPath" to rootfsPath.absolutePath
        )
    }

    // ── Private helpers ──────────────────────────────────────────────

    private fun resolveFilesDir(context: Context): String =
        filesDir ?: context.filesDir.absolutePath

    /**
     * onEnter applies only to directories: those that are symlinks, or whose canonical path falls
     * outside the root's, are not entered, and an exception also prunes the directory. An
     * exception from the walk itself ends the count and returns the partial total.
     */
    private fun measureSize(root: File): Long {
        var total = 0L
        try {
            // Skip symlinks and anything resolving outside the root
            root.walkTopDown().onEnter { dir ->
                try {
                    if (Files.isSymbolicLink(dir.toPath())) return@onEnter false
                    val canonicalFile = dir.canonicalPath
                    val canonicalRoot = root.canonicalPath
                    canonicalFile.startsWith(canonicalRoot)
                } catch (_: Exception) { false }
            }.forEach { file ->
                if (file.isFile) total += file.length()
            }
        } catch (_: Exception) {}
        return total
    }

    /**
     * Depth-first: children are deleted before their directory so that directory's delete can
     * succeed. A path whose canonical form does not start with appFilesDir is left alone, which
     * includes a link whose target lies outside it. Delete results are ignored.
     */
    private fun deleteTree(root: File, appFilesDir: String) {
        val rootCanonical = try { root.canonicalPath } catch (_: Exception) { return }
        if (!rootCanonical.startsWith(appFilesDir)) return
        // A symlink is removed as a link, without descending into its target.
        try { if (Files.isSymbolicLink(root.toPath())) { root.delete(); return } } catch (_: Exception) {}
        if (root.isDirectory) root.listFiles()?.forEach { deleteTree(it, appFilesDir) }
        root.delete()
    }

    private suspend fun downloadFile(
        url: String,
        targetFile: File,
        onProgress: ((Long, Long) -> Unit)?
    ): OperationResult {
        return try {
            // Runs on the IO dispatcher with a new client per call; the 600-second read timeout is
            // for large, slow transfers.
            withContext(Dispatchers.IO) {
                val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build()
                val request = Request.Builder().url(url).build()
                val response = client.newCall(request).execute()
                // A non-2xx response is closed and reported as a failure with its HTTP code.
                if (!response.isSuccessful) {
                    response.close()
                    return@withContext OperationResult(false, "HTTP ${response.code} from $url")
                }
                val body = response.body ?: return@withContext OperationResult(false, "Empty response body")
                // contentLength is -1 when the server gives no length, and in that case onProgress
                // is never called.
                val total = body.contentLength()
                targetFile.parentFile?.mkdirs()
                // An existing file is deleted first, so the file being written never contains
                // leftover bytes.
                if (targetFile.exists()) targetFile.delete()
                var downloaded = 0L
                var lastReport = 0L
                val buf = ByteArray(8192)
                body.byteStream().use { input ->
                    FileOutputStream(targetFile).use { output ->
                        while (true) {
                            val n = input.read(buf)
                            if (n == -1) break
                            output.write(buf, 0, n)
                            downloaded += n
                            val now = System.currentTimeMillis()
                            // Calls onProgress at most once every 200 ms, which keeps the
                            // StateFlows from being flooded.
                            if (onProgress != null && total > 0 && (now - lastReport > 200)) {
                                lastReport = now
                                onProgress(downloaded, total)
                            }
                        }
                    }
                }
                // This last call reports the full count even when the final chunks came within 200
                // ms of the previous report.
                if (onProgress != null && total > 0) onProgress(downloaded, total)
                Log.i(TAG, "Downloaded $url: ${targetFile.length()} bytes")
                OperationResult(true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Download failed: $url — ${e.message}", e)
            // A partial file is deleted on any exception, so the caller never finds a truncated
            // archive.
            if (targetFile.exists()) targetFile.delete()
            OperationResult(false, "Download failed: ${e.message}")
        }
    }

    // ── Download URLs ─────────────────────────────────────────────────
    fun getRootfsUrl(): String {
        // Maps the device ABI to Ubuntu's architecture names; any other ABI falls back to arm64.
        val abi = DeviceInfo.abi()
        val arch = when (abi) {
            "aarch64" -> "arm64"
            "arm" -> "armhf"
            "x86_64" -> "amd64"
            else -> "arm64"
        }
        // When this system property is set it is returned as is, and the arch chosen above goes
        // unused.
        System.getProperty("fensavio.proot.rootfs_url")?.let { return it }
        return "https://cdimage.ubuntu.com/ubuntu-base/releases/24.04/release/ubuntu-base-24.04.4-base-$arch.tar.gz"
    }

    fun getNodeDownloadUrl(): String {
        // Same mapping using Node's names, armv7l and x64; the property check likewise overrides
        // the built URL.
        val abi = DeviceInfo.abi()
        val arch = when (abi) {
            "aarch64" -> "arm64"
            "arm" -> "armv7l"
            "x86_64" -> "x64"
            else -> "arm64"
        }
        System.getProperty("fensavio.proot.node_url")?.let { return it }
        return "https://nodejs.org/dist/v24.15.0/node-v24.15.0-linux-$arch.tar.xz"
    }
}
