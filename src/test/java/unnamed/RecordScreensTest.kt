/*
 * Renders Compose screens headlessly in a CanvasLayersComposeScene drawn onto a Skia raster
 * surface, and drives them through semantics. Nodes serves as the scene's PlatformContext and
 * collects the semantics owner of each root, so text and click lookups also reach dialogs that
 * have their own layer. show connects the scene to an activity and returns a render function that
 * runs pending main-looper tasks and draws a frame, five times. The tests check the session
 * history list, detail view and delete dialog against SessionStore, and the memory search settings
 * screen against ConfigManager.
 */
package unnamed

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.PlatformRootForTest
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeSceneContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.Surface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Keeps the semantics owners of every layer (the delete dialog has its own). */
@OptIn(InternalComposeUiApi::class)
private class Nodes : PlatformContext by PlatformContext.Empty {
    /**
     * A set of the owners of live roots, so each root counts once and disposed roots drop out.
     */
    val owners = mutableSetOf<SemanticsOwner>()
    override val rootForTestListener = object : PlatformContext.RootForTestListener {
        override fun onRootForTestCreated(root: PlatformRootForTest) { owners += root.semanticsOwner }
        override fun onRootForTestDisposed(root: PlatformRootForTest) { owners -= root.semanticsOwner }
    }
    /**
     * Passes true to get the merged node tree across every layer.
     */
    fun all() = owners.flatMap { it.getAllSemanticsNodes(true) }
    fun texts() = all().flatMap { it.texts() }
    /**
     * Clicks the first node in any layer whose text, or whose content description when
     * byDescription is set, includes the exact string and that has an OnClick action. first throws
     * NoSuchElementException when nothing matches.
     */
    fun click(text: String, byDescription: Boolean = false) = all().first { n ->
        (if (byDescription) n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() else n.texts()).contains(text) &&
            n.config.getOrNull(SemanticsActions.OnClick) != null
    }.config[SemanticsActions.OnClick].action!!.invoke()
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
}

/** Draws content in a Compose scene with the activity as LocalContext; render() lets a few frames pass. */
@OptIn(InternalComposeUiApi::class)
private fun show(activity: ComponentActivity, nodes: Nodes, content: @androidx.compose.runtime.Composable () -> Unit): () -> Unit {
    // The scene is 720 × 1280 px at density 2, that is 360 × 640 dp. It runs on the main
    // dispatcher, so its work moves forward when the main looper is idled.
    val scene = CanvasLayersComposeScene(Density(2f), LayoutDirection.Ltr, IntSize(720, 1280), Dispatchers.Main,
        object : ComposeSceneContext { override val platformContext get() = nodes })
    scene.setContent {
        // Screens that read LocalContext or LocalConfiguration receive the real activity and its
        // resources.
        CompositionLocalProvider(LocalContext provides activity, LocalConfiguration provides activity.resources.configuration) { content() }
    }
    val surface = Surface.makeRasterN32Premul(720, 1280)
    return {
        // Five rounds give recompositions started by a click or a state change time to settle;
        // each round runs queued main-looper tasks and then draws at the current time.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            scene.render(surface.canvas.asComposeCanvas(), System.nanoTime())
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class RecordScreensTest {
    @Test
    fun historyListsSessionsOpensOneAndDeletesOne() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(activity)
        val store = SessionStore(activity)
        for (topic in listOf("Plan the garden", "Fix the bike")) {
            // The garden session gets a title while the bike one stays untitled, yet "Fix the
            // bike" must still appear in the list, taken from the session's content.
            val s = store.rotateSession(SessionTrigger.NEW).apply { if (topic == "Plan the garden") title = topic }   // the other stays untitled
            s.appendUserMessage(topic, emptyList<String>(), emptyList<String>(), emptyList<Attachment>())
            s.appendAssistantMessage("Done: $topic")
            store.saveSession(s)
        }
        // records and selected are Compose state, so the callbacks that change them recompose the
        // scene at the next render.
        val records = mutableStateOf(loadRecords(store))
        val selected = mutableStateOf<HistoryRecord?>(null)
        val nodes = Nodes()
        // A non-null selection shows the detail view in place of the list; deleting a session
        // reloads records from the store.
        val render = show(activity, nodes) {
            val record = selected.value
            if (record != null) RecordDetail(record, onBack = { selected.value = null })
            else RecordList(records.value, { selected.value = it }, { id -> store.deleteSession(id); records.value = loadRecords(store) })
        }
        render()
        // The header shows the record count, and the list ends with a closing line once every
        // record is shown.
        assertTrue(nodes.texts().toString(), nodes.texts().containsAll(listOf("历史记录", "共 2 条记录", "Plan the garden", "Fix the bike", "没有更多了")))

        nodes.click("Fix the bike")
        render()
        // Clicking 消息 brings up the conversation, including the assistant's reply.
        nodes.click("消息")
        render()
        assertTrue(nodes.texts().toString(), nodes.texts().containsAll(listOf("Fix the bike", "Done: Fix the bike")))
        nodes.click("返回", byDescription = true)
        render()

        // The first node described as 删除 is used, whichever record it belongs to; it opens a
        // dialog, and the second click, matched by text, confirms the delete.
        nodes.click("删除", byDescription = true)
        render()
        assertTrue(nodes.texts().contains("删除记录"))
        nodes.click("删除")
        render()
        // Both the state list and the store now hold one session, and the header count follows.
        assertEquals(1, records.value.size)
        assertEquals(1, store.listSessions2().size)
        assertTrue(nodes.texts().toString(), nodes.texts().contains("共 1 条记录"))
    }
}

@RunWith(RobolectricTestRunner::class)
class MemorySearchSettingsTest {
    @Test
    fun screenShowsTheConfiguredValuesAndResetsThem() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        WorkspaceManager.initialized = false
        WorkspaceManager.INSTANCE.initWorkspace(activity)
        ConfigManager.INSTANCE.init(activity)
        // topK is set to 3 before the screen is composed, so the screen shows the changed value.
        ConfigManager.INSTANCE.set("agents.defaults.memorySearch.topK", 3)
        val nodes = Nodes()
        val render = show(activity, nodes) { MemorySearchContent(onBack = {}) }
        render()
        assertTrue(nodes.texts().toString(), nodes.texts().containsAll(listOf("记忆检索设置", "3 条", "30 天")))

        // Reset brings topK back to 5, both on screen and in SearchDefaults, and shows a toast.
        nodes.click("恢复默认值")
        render()
        assertTrue(nodes.texts().toString(), nodes.texts().contains("5 条"))
        assertEquals(5, SearchDefaults.defaultTopK())
        assertEquals("已恢复默认值", ShadowToast.getTextOfLatestToast())
    }
}
