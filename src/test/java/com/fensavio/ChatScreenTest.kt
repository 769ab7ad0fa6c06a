/*
 * Robolectric tests that drive MainActivity's chat screen through ScreenHost against LlmStubServer
 * instances running on this machine. Each test waits for the 发送 label, points the settings at a
 * server's base URL with a key and model, then types, sends and waits for the expected text. The
 * server field and the app singletons are rebuilt around every test by setUp and tearDown, so each
 * test's activity starts from its own files and its own server. After changing settings or picking
 * attachments, the tests let time pass through ScreenHost so the changes reach the screen before
 * the next step reads it.
 */
package com.fensavio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.FallbackEntry
import unnamed.ProviderInfo
import unnamed.WorkspaceManager
import java.io.ByteArrayInputStream
import java.io.File

/**
 * Fixes the SDK and a 400x840 dp xhdpi screen, so layouts and screenshots come out the same on
 * every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h840dp-xhdpi")
class ChatScreenTest {
    /**
     * Rebuilt in every setUp: it accepts only the key sk-test and serves stub-model, so a test
     * that sends any other key expects a refusal.
     */
    private lateinit var server: LlmStubServer

    @Before
    fun setUp() {
        // Reset before the server and activity are built, so the activity sets up the singletons
        // again instead of reusing those of an earlier test.
        AppSingletons.reset()
        server = LlmStubServer("sk-test", "stub-model")
    }

    @After
    fun tearDown() {
        // The server is closed first, then the singletons are dropped, leaving nothing for the
        // next test.
        server.close()
        AppSingletons.reset()
    }

    @Test
    fun sendShowsTheInstructionAndTheAgentsReply() {
        // setup() takes the activity through its start-up lifecycle calls before the test reads
        // its settingsManager.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = ScreenHost(activity)
        // Waiting for 发送 ensures the chat screen is composed before its settings are changed.
        assertTrue(host.awaitText("发送"))
        // The provider the chat uses points at the stand-in server on this machine.
        activity.settingsManager.setCurrentProvider(ProviderInfo.builtinProviders.first { it.id == "custom" })
        activity.settingsManager.setCustomBaseUrl(server.baseUrl())
        activity.settingsManager.setApiKey("sk-test")
        activity.settingsManager.updateModel("stub-model")
        // Lets the looper and frames run so the new provider, URL, key and model take effect
        // before typing.
        host.advance(500)

        host.type("输入指令…", "hello agent")
        host.click("发送")

        // The instruction shows first as the user's message, then the test expects the reply text
        // built from it.
        assertTrue(host.awaitText("hello agent"))
        assertTrue(host.awaitText("You said: hello agent"))
        host.screenshot("chat-reply")
    }

    @Test
    fun aMarkdownTableInTheReplyShowsEachCellOnce() {
        val (_, host) = startChat("sk-test")
        // A table whose cell mixes plain and bold text; the test expects the cell to render as "a
        // b c".
        host.type("输入指令…", "table:\n\n| name | note |\n|---|---|\n| x | a **b** c |")
        host.click("发送")
        assertTrue(host.awaitText("a b c"))
        // Fails on text such as "b cb", where part of the cell's text would be shown a second
        // time.
        assertFalse(host.hasTextContaining("b cb"))
    }

    @Test
    fun aTurnTheProviderRefusesIsAnsweredByItsFallback() {
        // A second server that accepts only sk-backup; use closes it when the block ends, even if
        // an assertion fails.
        LlmStubServer("sk-backup", "backup-model").use { backup ->
            // The provider's key is wrong; its fallback is a second server with its own key.
            val (activity, host) = startChat("sk-wrong")
            // The fallback carries the backup's own base URL, key and model, so it can answer once
            // the main server refuses sk-wrong.
            activity.settingsManager.addFallbackProvider(FallbackEntry("backup", "Backup", backup.baseUrl(), "sk-backup", "backup-model"))
            host.advance(500)

            host.type("输入指令…", "hello backup")
            host.click("发送")

            assertTrue(host.awaitText("You said: hello backup"))
            // A request count above zero shows the reply came from the backup and not from the
            // main server.
            assertTrue(backup.requestCount() > 0)
        }
    }

    @Test
    fun pickedImageAndFileAreSavedAndReachTheModel() {
        val (activity, host) = startChat("sk-test")
        val image = Uri.parse("content://media.test/images/7")
        // Opening this content URI through the shadow resolver yields the three bytes 1, 2 and 3.
        shadowOf(activity.contentResolver).registerInputStream(image, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val notes = File(activity.cacheDir, "notes.txt").apply { writeText("shopping list") }
        pick(activity, host, "图片", image)
        pick(activity, host, "文件", Uri.fromFile(notes))

        host.type("输入指令…", "look at these")
        host.click("发送")
        assertTrue(host.awaitText("发送"))   // the turn is over: 停止 gave way to 发送 again

        // Saved under the workspace's media folders, and sent as the agent's request format says.
        val savedImage = WorkspaceManager.chatMediaDir.listFiles()!!.single()
        val savedFile = WorkspaceManager.chatFilesDir.listFiles()!!.single()
        assertEquals("shopping list", savedFile.readText())
        // The body of the most recent chat request; its last message is the user's turn with its
        // attachments.
        val messages = server.lastRequest().getJSONArray("messages")
        val parts = messages.getJSONObject(messages.length() - 1).getJSONArray("content")
        // The path in the text part is that of the saved copy in chatFilesDir, not that of
        // notes.txt in the cache dir.
        assertEquals("look at these\n[file: ${savedFile.path}]", parts.getJSONObject(0).getString("text"))
        // The image goes as a second content part, an image_url holding a fixed base64 JPEG data
        // URL.
        assertEquals("data:image/jpeg;base64,AQID", parts.getJSONObject(1).getJSONObject("image_url").getString("url"))
        assertEquals(listOf(1, 2, 3), savedImage.readBytes().map { it.toInt() })
    }

    @Test
    fun aFailedTurnKeepsItsReasonInTheChat() {
        // sk-wrong is refused by the server, so the turn fails.
        val (activity, host) = startChat("sk-wrong")
        host.type("输入指令…", "hello agent")
        host.click("发送")
        assertTrue(host.awaitText("error"))
        // After the turn the chat list is read again from the session; the reason is still there.
        runBlocking { activity.refreshMessages() }
        // Lets recomposition show the list that refreshMessages read again.
        host.advance(100)
        assertTrue(host.hasText("hello agent"))
        // The reason sits inside a longer message, so only a partial match is checked.
        assertTrue(host.hasTextContaining("Incorrect API key"))
    }

    /** MainActivity with the chat's provider pointed at the stand-in server, with the given key. */
    private fun startChat(apiKey: String): Pair<MainActivity, ScreenHost> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = ScreenHost(activity)
        assertTrue(host.awaitText("发送"))
        activity.settingsManager.setCurrentProvider(ProviderInfo.builtinProviders.first { it.id == "custom" })
        activity.settingsManager.setCustomBaseUrl(server.baseUrl())
        activity.settingsManager.setApiKey(apiKey)
        activity.settingsManager.updateModel("stub-model")
        // Lets the settings changes settle before the caller types into the chat.
        host.advance(500)
        return activity to host
    }

    /** Clicks the chat's attachment button and answers its picker with uri. */
    private fun pick(activity: MainActivity, host: ScreenHost, button: String, uri: Uri) {
        host.click(button)
        // The intent that the button's click started, waiting for a result.
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Hands RESULT_OK with uri as its data back to the activity, as a user choosing that item
        // would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Lets the activity handle the result and show the attachment before the next step.
        host.advance(200)
    }
}
