/*
 * Exercises skills end to end under Robolectric. The first test hosts SkillsScreen in an offscreen
 * Compose scene, reads the drawn texts through semantics, clicks install and uninstall, and checks
 * the skill file and the registry. The second test writes workspace skills, runs one chat turn
 * against LlmStubServer and inspects the system prompt it sent. Before calling initWorkspace, both
 * tests clear WorkspaceManager.initialized and the SkillRegistry.instance singleton, so neither
 * reuses what an earlier test in the same process set up.
 */
package unnamed

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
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
import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Surface
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@OptIn(InternalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class SkillsScreenTest {
    /** A scene host that keeps the semantics owners, so the test can read the texts drawn. */
    private class Texts : PlatformContext by PlatformContext.Empty {
        /**
         * Holds the semantics owner of every root alive in the scene; the listener below adds a
         * root when it is created and removes it when it is disposed.
         */
        val owners = mutableSetOf<SemanticsOwner>()
        override val rootForTestListener = object : PlatformContext.RootForTestListener {
            override fun onRootForTestCreated(root: PlatformRootForTest) { owners += root.semanticsOwner }
            override fun onRootForTestDisposed(root: PlatformRootForTest) { owners -= root.semanticsOwner }
        }
        /**
         * Passing true asks for the merged tree, so texts merged into a clickable parent show up
         * on that parent node, which click depends on.
         */
        fun nodes() = owners.flatMap { it.getAllSemanticsNodes(true) }
        fun all() = nodes().flatMap { it.texts() }
        /** Clicks the button showing this label. */
        fun click(label: String) = nodes().first { label in it.texts() && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        /**
         * Reads the Text property, a list of annotated strings, and gives an empty list when the
         * node has none.
         */
        private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    @Test
    fun listsTheBundledSkillThenInstallsAndRemovesIt() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Clearing the flag and the registry singleton lets initWorkspace below set both up again
        // for this activity.
        WorkspaceManager.initialized = false
        SkillRegistry.instance = null
        WorkspaceManager.INSTANCE.initWorkspace(activity)
        val texts = Texts()
        // A 720x1280 scene at density 2 runs its work on Dispatchers.Main, which Robolectric
        // advances when renderUntil idles the main looper.
        val scene = CanvasLayersComposeScene(Density(2f), LayoutDirection.Ltr, IntSize(720, 1280), Dispatchers.Main,
            object : ComposeSceneContext { override val platformContext get() = texts })
        scene.setContent {
            // SkillsScreen gets its LocalContext and LocalConfiguration from the activity here.
            CompositionLocalProvider(LocalContext provides activity, LocalConfiguration provides activity.resources.configuration) {
                SkillsScreen(onBack = {})
            }
        }
        val surface = Surface.makeRasterN32Premul(720, 1280)
        // Tries up to 100 rounds, roughly two seconds of 20 ms sleeps. Each round idles the main
        // looper so posted work runs, then renders a frame so composition and semantics catch up.
        // It never fails on timeout; the assertions after it do.
        fun renderUntil(text: String) = repeat(100) {
            if (text !in texts.all()) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                scene.render(surface.canvas.asComposeCanvas(), System.nanoTime())
            }
        }
        renderUntil("weather")
        File("target/screenshots").mkdirs()
        // The last frame drawn into the surface is saved as a PNG under target/screenshots for
        // inspection.
        File("target/screenshots/skills.png").writeBytes(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)!!.bytes)
        val shown = texts.all()
        // The list's toString is the assertion message, so a failure shows every text that was
        // found.
        assertTrue(shown.toString(), shown.containsAll(listOf("技能", "weather", "🌤️",
            "Current weather and forecast for the user's location or a named place", "安装")))

        // install copies it into the workspace skills folder; uninstall removes it again
        val installed = File(WorkspaceManager.INSTANCE.skillsDir, "weather/SKILL.md")
        // Install should copy the bundled weather skill into the workspace; renderUntil then waits
        // for the installed label to appear.
        texts.click("安装")
        renderUntil("已安装")
        assertTrue(installed.isFile && "卸载" in texts.all())
        texts.click("卸载")
        // Waits until the install label comes back after uninstalling.
        renderUntil("安装")
        scene.close()
        // After uninstall only the bundled copy may remain, so single() fails as well if a
        // workspace copy is still registered.
        assertTrue(!installed.exists() && SkillRegistry.getInstance().allSkills.single().location == SkillLocation.BUNDLED)
    }

    @Test
    fun firstChatRequestListsTheSkillsWhoseBinariesAreFound() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        WorkspaceManager.initialized = false
        SkillRegistry.instance = null
        WorkspaceManager.INSTANCE.initWorkspace(context)
        // Writes two workspace skills: one needing sh, expected to be found, and one needing a
        // binary name expected not to exist, which must be left out of the prompt.
        for ((name, bin) in listOf("shell-notes" to "sh", "rare-tool" to "no-such-binary-here")) {
            File(WorkspaceManager.INSTANCE.skillsDir, "$name/SKILL.md").apply { parentFile!!.mkdirs() }.writeText(
                "---\nname: $name\ndescription: Needs $bin\nmetadata:\n  {\"fensavio\": {\"requires\": {\"bins\": [\"$bin\"]}}}\n---\n")
        }
        LlmStubServer("sk-test", "stub-model").use { server ->
            MobileAgent(context, VlmClient("sk-test", server.baseUrl(), "stub-model")).runTurn("hello")
            // The first message of the last request is read as the system prompt. It must have the
            // Skills heading, the bundled weather skill and shell-notes, but no trace of
            // rare-tool.
            val system = server.lastRequest().getJSONArray("messages").getJSONObject(0).getString("content")
            assertTrue(system, "## Skills" in system && "- weather:" in system && "- shell-notes:" in system && "rare-tool" !in system)
        }
    }
}
