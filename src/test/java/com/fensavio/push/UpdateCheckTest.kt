/*
 * Checks how PushApi.fetchUpdateInfo decides an update exists, how UpdateInfo.isValid judges a
 * download, and how UpdateManager.downloadUpdate drives the system DownloadManager, checks the
 * file's SHA-256 and starts an install. The download test plays the system's part: it waits for
 * each request to be enqueued, writes the finished file where the app reads it, then sets the
 * request's status on the shadow DownloadManager. Request ids count up from 0, one per round,
 * which the loops use to find the current request.
 */
package com.fensavio.push

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import com.fensavio.update.UpdateInfo
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.PushStandInServer
import unnamed.UpdateManager
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    @get:Rule val dir = TemporaryFolder()
    private lateinit var server: PushStandInServer

    @Before fun start() {
        server = PushStandInServer(dir.root)
        PushConfig.serverUrl = server.url
    }

    @After fun stop() = server.stop()

    /**
     * Writes update.json with a 64-character hash and, by default, an https URL, so only the
     * argument under test varies.
     */
    private fun serveUpdate(versionCode: Int, url: String = "https://downloads.invalid/a.apk") =
        dir.root.resolve("update.json").writeText("""{"update_available":true,"version_code":$versionCode,"download_url":"$url","sha256":"${"0".repeat(64)}"}""")

    @Test
    fun onlyAStrictlyNewerBuildWithAUrlIsAnUpdate() = runBlocking {
        assertEquals(PushApi.Result.Ok(null), PushApi.fetchUpdateInfo(12))      // no update resource (404)
        serveUpdate(12)
        assertEquals(PushApi.Result.Ok(null), PushApi.fetchUpdateInfo(12))      // same build
        serveUpdate(13, url = "")
        assertEquals(PushApi.Result.Ok(null), PushApi.fetchUpdateInfo(12))      // no download URL
        serveUpdate(13)
        // Version 13 is above the caller's 12 and the URL is present, so the result is Ok with
        // data this time.
        assertEquals(13, ((PushApi.fetchUpdateInfo(12) as PushApi.Result.Ok).data)!!.versionCode)
        // Only an https download with a full SHA-256 is offered
        assertTrue(info(13).isValid())
        assertFalse(info(13, url = "http://downloads.invalid/a.apk").isValid())
        assertFalse(info(13, sha = "abc").isValid())
    }

    /**
     * The version name 2.0.N decides the file name the download is expected under.
     */
    private fun info(versionCode: Int, url: String = "https://downloads.invalid/a.apk", sha: String = "0".repeat(64)) =
        UpdateInfo(true, versionCode, "2.0.$versionCode", url, sha, 0L, "", false)

    @Test
    fun downloadChecksVersionAndHashBeforeInstalling() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val current = UpdateManager.getCurrentVersionCode(context)
        // The installed version itself is not newer, so the call returns false before enqueueing
        // anything.
        assertFalse(UpdateManager.downloadUpdate(context, info(current)) {})   // not newer: nothing downloaded
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val dm = shadowOf(manager)
        assertEquals(0, dm.requestCount)

        val apk = "apk bytes".toByteArray()
        // Lowercase hex SHA-256 of exactly the bytes the test writes as the downloaded file.
        val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        // Round 0 expects false with a hash that differs from the file's; round 1 expects true
        // with the real digest. n is both the round and the request id.
        for ((n, case) in listOf(false to "f".repeat(64), true to sha).withIndex()) {
            val (expected, hash) = case
            val progress = mutableListOf<Int>()
            val job = async(kotlinx.coroutines.Dispatchers.Default) {
                UpdateManager.downloadUpdate(context, info(current + 1, sha = hash)) { progress += it }
            }
            // Waits until this round's request is enqueued, raising the count past n.
            while (dm.requestCount == n) delay(20)
            // The system's download finishes: the file lands in the app's external Downloads
            File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "fensavio-2.0.${current + 1}.apk").writeBytes(apk)
            shadowOf(dm.getRequest(n.toLong())).status = DownloadManager.STATUS_SUCCESSFUL
            assertEquals(expected, job.await())
            // Both rounds report progress once, as 100, whether or not the hash matched.
            assertEquals(listOf(100), progress)
        }
        // The user removes the download from the system's list: the call ends, as a failure
        val removed = async(kotlinx.coroutines.Dispatchers.Default) { UpdateManager.downloadUpdate(context, info(current + 1, sha = sha)) {} }
        // Waits for the third request, whose id is 2.
        while (dm.requestCount == 2) delay(20)
        manager.remove(2L)
        // The timeout turns a call that never ends into a test failure after 10 s.
        assertFalse(withTimeout(10_000) { removed.await() })
        // Only the matching round may have started an activity: the install intent for the APK.
        val install = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertNull(shadowOf(context).nextStartedActivity)                        // the bad hash started nothing
    }
}
