/*
 * Downloads an update APK through the system DownloadManager, verifies it and hands it to the
 * system installer. downloadUpdate runs on the IO dispatcher in a fixed order: it rejects an
 * invalid or non-newer UpdateInfo, enqueues the download and polls its status until it ends. It
 * then moves the file into cache/apks, compares its SHA-256 with the expected value and starts the
 * install screen through triggerInstall. Each failed check logs and returns false, and true comes
 * back only once the install screen has been started.
 */
package unnamed

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.fensavio.update.UpdateInfo
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * OTA 更新管理器。
 *
 * 流程：
 * 1. 使用 DownloadManager 下载 APK（系统通知栏显示进度）
 * 2. 下载完成后计算 SHA-256 校验完整性
 * 3. 校验通过 → 打开系统安装界面（用户确认）
 */
object UpdateManager {

    private const val TAG = "UpdateManager"

    /**
     * 下载 APK 并自动触发安装。
     *
     * @param context Context
     * @param info    更新信息
     * @param onProgress 进度回调 (0-100)
     * @return true = 下载+校验通过并触发安装，false = 失败
     */
    suspend fun downloadUpdate(
        context: Context,
        info: UpdateInfo,
        onProgress: (progress: Int) -> Unit,
    ): Boolean = withContext(Dispatchers.IO) {
        if (!info.isValid()) {
            Log.w(TAG, "下载失败：UpdateInfo 无效")
            return@withContext false
        }

        // 版本号校验：拒绝降级
        val current = getCurrentVersionCode(context)
        // An equal versionCode is also rejected, so only a strictly higher code proceeds; when the
        // installed code cannot be read, getCurrentVersionCode gives 0 here.
        if (info.versionCode <= current) {
            Log.w(TAG, "下载失败：降级版本 current=$current new=${info.versionCode}")
            return@withContext false
        }

        // 先删旧包
        val cacheDir = File(context.cacheDir, "apks").apply { mkdirs() }
        val filename = "fensavio-${info.versionName}.apk"
        val targetFile = File(cacheDir, filename)
        // A file left over with the same version name is deleted, so the later copy and hash see
        // only this download.
        if (targetFile.exists()) targetFile.delete()

        // ── 使用 DownloadManager 下载 ──────────────────────────────
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The download goes to the app's external files Downloads folder, not to targetFile, and
        // is moved into cache after it finishes; metered and roaming networks are both allowed.
        val request = DownloadManager.Request(Uri.parse(info.downloadUrl))
            .setTitle("FensaVio ${info.versionName}")
            .setDescription("正在下载更新…")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
            .setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                filename,
            )

        val downloadId = dm.enqueue(request)
        Log.i(TAG, "DownloadManager started id=$downloadId")

        // 轮询下载进度
        var lastProgress = -1
        var downloaded = false
        var downloadFailed = false
        // SUCCESSFUL, FAILED or an empty cursor (download removed) ends the loop; pending and
        // paused results keep polling.
        while (!downloaded && !downloadFailed) {
            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = dm.query(query)

            // use closes the cursor at the end of every iteration, including when a column lookup
            // throws.
            cursor.use {
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    when (status) {
                        DownloadManager.STATUS_RUNNING -> {
                            val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                            val downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            // Integer percent of bytes so far, e.g. 1,500,000 of 6,000,000 gives
                            // 25; a total of 0 or less reports 0. onProgress fires only when the
                            // value changes and runs on the IO thread, not the main thread.
                            val progress = if (total > 0) (downloadedBytes * 100 / total).toInt() else 0
                            if (progress != lastProgress) {
                                onProgress(progress)
                                lastProgress = progress
                            }
                            delay(300)
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            // Ensures a final 100 is reported even when the download finished
                            // between polls and the last running poll showed less.
                            if (100 != lastProgress) { onProgress(100); lastProgress = 100 }
                            Log.i(TAG, "DownloadManager STATUS_SUCCESSFUL")
                            downloaded = true
                        }
                        DownloadManager.STATUS_FAILED -> {
                            val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                            Log.w(TAG, "DownloadManager STATUS_FAILED reason=$reason")
                            downloadFailed = true
                        }
                        else -> delay(300)
                    }
                } else {
                    Log.w(TAG, "DownloadManager cursor empty, download removed")
                    downloadFailed = true
                }
            }
        }

        if (downloadFailed) return@withContext false

        // DownloadManager 下载到 external files dir，复制到 cache dir
        val externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // This mirrors the destination set on the request; if external storage is unavailable or
        // the file is missing there, targetFile is checked instead.
        var downloadedFile = if (externalDir != null) File(externalDir, filename) else null
        // 外部文件不存在时退回使用 cache dir 中的目标文件
        if (downloadedFile == null || !downloadedFile.exists()) downloadedFile = targetFile
        if (!downloadedFile.exists()) {
            Log.w(TAG, "下载文件不存在: ${downloadedFile.absolutePath}")
            return@withContext false
        }
        // Copy and then delete moves the APK so the hash and install steps always read targetFile.
        if (downloadedFile.absolutePath != targetFile.absolutePath) {
            downloadedFile.copyTo(targetFile, overwrite = true)
            downloadedFile.delete()
            Log.i(TAG, "Moved APK to cache: ${targetFile.absolutePath}")
        }

        // ── SHA-256 校验 ──────────────────────────────────────────
        val calculatedSha = sha256Of(targetFile)
        // Case is ignored, so an expected hash in upper-case hex matches the lower-case output of
        // sha256Of; on mismatch the file is removed and only the first 12 characters of each hash
        // are logged.
        if (!calculatedSha.equals(info.sha256, ignoreCase = true)) {
            Log.w(TAG, "SHA-256 校验失败！expected=${info.sha256.take(12)}... actual=${calculatedSha.take(12)}...")
            targetFile.delete()
            return@withContext false
        }
        Log.i(TAG, "SHA-256 校验通过")

        // ── 触发安装 ──────────────────────────────────────────────
        try {
            triggerInstall(context, targetFile)
            true
        } catch (e: Exception) {
            Log.e(TAG, "触发安装失败: ${e.message}")
            false
        }
    }

    /**
     * 通过 FileProvider 共享 APK，并以 ACTION_VIEW 打开系统安装界面，
     * 由用户确认安装。
     */
    private fun triggerInstall(context: Context, apkFile: File) {
        // getUriForFile throws if the file lies outside the paths configured for this authority;
        // the exception reaches the catch in downloadUpdate, which then returns false.
        val uri = FileProvider.getUriForFile(
            /* context = */ context,
            /* authority = */ "${context.packageName}.fileprovider",
            /* file = */ apkFile,
        )

        Log.i(TAG, "Trigger install uri=$uri size=${apkFile.length()}")

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Read permission lets the installer open the content URI, and NEW_TASK allows
            // starting the activity from a context that may not be an Activity.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }

    // ── SHA-256 ─────────────────────────────────────────────────────

    private fun sha256Of(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { stream ->
            val buffer = ByteArray(8192)
            var bytesRead: Int
            // read returns -1 at end of stream, which ends the loop; each pass hashes only the
            // bytesRead bytes actually filled in the 8192-byte buffer.
            while (stream.read(buffer).also { bytesRead = it } > 0) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        // Each of the 32 digest bytes becomes two lower-case hex digits, giving a 64-character
        // string; e.g. byte 0x0a becomes 0a.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    // ── 版本号获取 ───────────────────────────────────────────────────

    /**
     * 获取当前安装版本的 versionCode。
     */
    fun getCurrentVersionCode(context: Context): Int = try {
        val pm = context.packageManager
        val pkgInfo = pm.getPackageInfo(context.packageName, 0)
        // From API 28 the long versionCode is read and narrowed to Int; older releases use the
        // deprecated int field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pkgInfo.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            pkgInfo.versionCode
        }
    } catch (e: Exception) {
        Log.w(TAG, "getCurrentVersionCode failed: ${e.message}")
        // Any lookup failure is logged and yields 0.
        0
    }
}
