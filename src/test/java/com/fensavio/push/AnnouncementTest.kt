/*
 * Exercises PushState against a PushStandInServer that answers from JSON files written into a
 * temporary folder, covering the announcement dialog, forced activation and the update button.
 * Each test writes its resources with serve, calls PushState.fetchAndApply and then reads
 * PushState.dialogState or renders the dialog in a Compose scene. Dialogs sit in the scene's
 * separate layers, so text checks and clicks go through LayerNodes, while ScreenHost advances the
 * clock, types into the chat and takes screenshots.
 */
package com.fensavio.push

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.fensavio.AppSingletons
import com.fensavio.MainActivity
import com.fensavio.ScreenHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.app.DownloadManager
import android.content.Context
import standin.PushStandInServer
import unnamed.AnnouncementDialog

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h840dp-xhdpi")
class AnnouncementTest {
    @get:Rule val dir = TemporaryFolder()
    private lateinit var server: PushStandInServer

    @Before fun start() {
        server = PushStandInServer(dir.root)
        // Every fetch in the test goes to this server, so the URL must be set before the first
        // fetchAndApply.
        PushConfig.serverUrl = server.url
    }

    @After fun stop() = server.stop()

    /**
     * Writes name.json into the folder the server answers from; a resource never written is simply
     * absent.
     */
    private fun serve(name: String, json: String) = dir.root.resolve("$name.json").writeText(json)

    @Test
    fun announcementIsFetchedShownAndDismissedOnce() {
        serve("announcement", """{"push_enabled":true,"id":7,"title":"新版本","message":"修复了若干问题","dismiss_for_days":3}""")
        // The sha256 is a full 64 hex characters, and version 203 is what the announcement's
        // update info carries into the dialog state.
        serve("update", """{"update_available":true,"version_code":203,"version_name":"2.0.3","download_url":"https://downloads.invalid/a.apk","sha256":"${"a".repeat(64)}"}""")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        // fetchAndApply merges the announcement and the update into one Announcement state, so
        // updateInfo is read from the same value as the id.
        runBlocking { PushState.fetchAndApply(activity) }
        val shown = PushState.dialogState.value as PushState.DialogState.Announcement
        assertEquals(7L, shown.id)
        assertEquals("2.0.3", shown.updateInfo?.versionName)

        // onDismiss does nothing, so the dialog can only close through PushState changing
        // dialogState back to Idle.
        activity.setContent {
            val state by PushState.dialogState.collectAsState()
            (state as? PushState.DialogState.Announcement)?.let { AnnouncementDialog(it, onDismiss = {}) }
        }
        val host = ScreenHost(activity)
        host.advance(300)
        assertTrue(LayerNodes.hasText(activity, "新版本") && LayerNodes.hasText(activity, "修复了若干问题"))
        host.screenshot("announcement")
        // Clicking the dialog's button sets dialogState to Idle, and the dismissal reaches the
        // server on another thread, so the loop below polls for up to five seconds.
        LayerNodes.click(activity, "知道了")
        host.advance(300)
        assertTrue(PushState.dialogState.value is PushState.DialogState.Idle)
        assertTrue(!LayerNodes.hasText(activity, "新版本"))
        val deadline = System.currentTimeMillis() + 5_000
        while (server.dismissals.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // The dismissal body must name announcement 7, the id served above.
        assertTrue(server.dismissals.single().contains("\"announcement_id\":7"))

        // The next start fetches the same announcement: it stays dismissed
        runBlocking { PushState.fetchAndApply(activity) }
        assertTrue(PushState.dialogState.value is PushState.DialogState.Idle)
    }

    @Test
    fun forcedActivationOwedStaysWhenTheServerCannotBeReached() {
        // Activation is served as required, so the first fetch must show the activation dialog
        // ahead of announcement 8.
        serve("activation-required", """{"required":true}""")
        serve("announcement", """{"push_enabled":true,"id":8,"title":"公告"}""")
        val context = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        runBlocking { PushState.fetchAndApply(context) }              // first start: calibrates
        assertTrue(PushState.dialogState.value is PushState.DialogState.Activation)
        // The owed activation is saved against the context, which is what the offline fetch relies
        // on below.
        assertTrue(PushState.isPendingActivation(context))

        server.stop()                                                  // offline: the debt still shows the activation
        // Clearing first means any Activation state after the next fetch comes from the saved
        // debt, not from the previous fetch.
        PushState.clearDialog()
        runBlocking { PushState.fetchAndApply(context) }
        assertTrue(PushState.dialogState.value is PushState.DialogState.Activation)

        server = PushStandInServer(dir.root)                           // the switch is off again: debt cleared, announcement shown
        PushConfig.serverUrl = server.url
        // This resource uses force_activation set to false; with it the pending flag clears and
        // announcement 8 comes through.
        serve("activation-required", """{"force_activation":false}""")
        runBlocking { PushState.fetchAndApply(context) }
        assertEquals(8L, (PushState.dialogState.value as PushState.DialogState.Announcement).id)
        assertTrue(!PushState.isPendingActivation(context))
    }

    @Test
    fun owedActivationShowsItsDialogOverTheChatAndARefusedCodeLeavesItThere() {
        serve("activation-required", """{"required":true}""")
        // MainActivity builds its state from the app singletons, so they are reset before launch
        // and again in finally, leaving later tests a clean start.
        AppSingletons.reset()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val host = ScreenHost(activity)
            // Polls up to 100 times, sleeping 20 ms and advancing the clock 100 ms each time, and
            // returns false rather than throwing so assertTrue reports the failure.
            fun shows(text: String): Boolean {
                var waited = 0
                while (!LayerNodes.hasText(activity, text) && waited++ < 100) { Thread.sleep(20); host.advance(100) }
                return LayerNodes.hasText(activity, text)
            }
            // The first node with a SetText action among the layer nodes is the dialog's code
            // field; invoking the action sets its text directly.
            fun enter(code: String) = LayerNodes.nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(code))
            assertTrue(shows("激活 FensaVio") && shows("OC-XXXXXXXX-XXXXXXXX-XXXX"))
            host.screenshot("activation")

            // A five-digit code fails the format check and the dialog shows its format error.
            enter("12345")
            LayerNodes.click(activity, "激活")
            assertTrue(shows("激活码格式不正确"))
            // A well-formed code gets past the format check, but the server refuses it; the error
            // text ends in "(refused)" and the dialog stays open.
            enter("OC-0123ABCD-4567EF01-89AB")
            LayerNodes.click(activity, "激活")
            assertTrue(shows("服务器异常，请稍后重试 (refused)"))
            assertTrue(PushState.dialogState.value is PushState.DialogState.Activation)

            // A tap on the chat's send button behind the dialog does not reach it.
            host.type("输入指令…", "hello agent")
            // host.nodes() reads the chat's main layer; the send button is matched by its content
            // description or text containing its label.
            val send = host.nodes().first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null &&
                "发送" in n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
            // Raw press and release events at the button's centre go through the scene's hit
            // testing, so the dialog layer above the chat gets the chance to block them, which
            // invoking OnClick would skip.
            listOf(PointerEventType.Press, PointerEventType.Release).forEach { activity.composeScene!!.sendPointerEvent(it, send.boundsInRoot.center) }
            host.advance(500)
            assertTrue(activity.messages.value.isEmpty() && LayerNodes.hasText(activity, "激活 FensaVio"))
        } finally {
            PushState.clearDialog()
            AppSingletons.reset()
        }
    }

    @Test
    fun updateButtonStartsTheDownloadAndClosesWhenItEnds() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // One above the installed version code, so the served update counts as newer.
        val next = unnamed.UpdateManager.getCurrentVersionCode(activity) + 1
        serve("announcement", """{"push_enabled":true,"id":9,"title":"有新版本","buttons":[{"label":"立即更新","color":"#E55A47","action":"open_update"},{"label":"稍后","action":"dismiss"}]}""")
        serve("update", """{"update_available":true,"version_code":$next,"version_name":"9.9","download_url":"https://downloads.invalid/a.apk","sha256":"${"a".repeat(64)}"}""")
        runBlocking { PushState.fetchAndApply(activity) }
        activity.setContent {
            val state by PushState.dialogState.collectAsState()
            (state as? PushState.DialogState.Announcement)?.let { AnnouncementDialog(it, onDismiss = {}) }
        }
        val host = ScreenHost(activity)
        host.advance(300)
        LayerNodes.click(activity, "立即更新")
        val dm = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        var waited = 0
        // Advances the clock in 20 ms steps, at most 200 times, until the button's download
        // request reaches DownloadManager.
        while (dm.requestCount == 0 && waited++ < 200) host.advance(20)
        assertEquals("https://downloads.invalid/a.apk", shadowOf(dm.getRequest(0)).uri.toString())
        assertTrue(PushState.dialogState.value is PushState.DialogState.Announcement)   // open while downloading
        // Marking the request failed ends the download; the loop then waits for the dialog to
        // close, after which the failure toast and the dismissed announcement are checked.
        shadowOf(dm.getRequest(0)).status = DownloadManager.STATUS_FAILED
        waited = 0
        while (PushState.dialogState.value !is PushState.DialogState.Idle && waited++ < 200) host.advance(20)
        assertEquals("下载或安装失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertTrue(PushState.isAnnouncementDismissed(activity, 9))
    }
}
