/*
 * Robolectric tests that compose two voice settings pages in an offscreen ImageComposeScene, tap
 * labels found in its semantics tree, and check what the taps stored and toasted. A tap finds a
 * node by its text, presses and releases at the node's centre, then calls settle(), which drains
 * the main looper and moves a shared frame clock forward so animations end before the next step.
 * Each test closes its scene in a finally block.
 */
package unnamed

import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VoiceSettingsScreensTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Frame clock shared by every render call; it only grows, so each frame sees time move
     * forward, and the screenshot render reuses its last value.
     */
    private var frameNanos = 0L

    /** Runs pending work and lets animations (the panels expand animated) finish. */
    private fun ImageComposeScene.settle() {
        // Four rounds of 500 ms give animations two seconds; each round first idles the main
        // looper, which runs the work posted to Dispatchers.Main before the frame is drawn.
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idle()
            frameNanos += 500_000_000L
            render(frameNanos)
        }
    }

    /**
     * Pre-order walk: an ancestor comes before its descendants, so first() in tap() picks an
     * ancestor that carries the text over any descendant that also carries it.
     */
    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    /** The scene's semantics tree (ImageComposeScene keeps it on its main owner; no public accessor). */
    private fun ImageComposeScene.semantics(): SemanticsOwner {
        // Reads the private fields scene and mainOwner by name; if those fields are renamed,
        // getDeclaredField throws NoSuchFieldException.
        val composeScene = ImageComposeScene::class.java.getDeclaredField("scene").apply { isAccessible = true }.get(this)
        val owner = composeScene.javaClass.getDeclaredField("mainOwner").apply { isAccessible = true }.get(composeScene)
        return owner.javaClass.getMethod("getSemanticsOwner").invoke(owner) as SemanticsOwner
    }

    private fun ImageComposeScene.tap(text: String) {
        val node = all(semantics().rootSemanticsNode)
            .first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        val at = node.boundsInRoot.center
        sendPointerEvent(PointerEventType.Press, at)
        sendPointerEvent(PointerEventType.Release, at)
        settle()
    }

    @Test
    fun speechSettingsPresetFillsTheWakeSettings() {
        val scene = ImageComposeScene(480, 3000, Density(1f), Dispatchers.Main) {
            CompositionLocalProvider(LocalContext provides ctx) { SpeechSettingsRestart(onBack = {}) }
        }
        try {
            scene.settle()
            scene.tap("灵敏")
            val prefs = com.fensavio.wake.WakeSettings.from(ctx)
            assertEquals(0.3f, prefs.vadSpeechThreshold)
            assertEquals(1200L, prefs.partialSilenceTimeoutMs)
            assertEquals("已应用「灵敏」预设", ShadowToast.getTextOfLatestToast())
        } finally {
            scene.close()
        }
    }

    @Test
    fun pickingAnEngineAndEditingSkipRulesGoThroughTheStore() {
        // Nulls the static INSTANCE fields so getInstance builds new objects rather than reusing
        // ones cached by an earlier test.
        listOf(TtsManager::class.java, AppConfigHolder::class.java).forEach {
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        val store = AppConfigHolder.getInstance(ctx)
        val scene = ImageComposeScene(480, 3000, Density(1f), Dispatchers.Main) {
            CompositionLocalProvider(LocalContext provides ctx) { TtsSettingsPage.Content(onBack = {}) }
        }
        try {
            scene.settle()
            scene.tap("朗读引擎")
            scene.tap("MiniMax TTS")
            assertEquals("MINIMAX_TTS", store.getConfig().serviceType)

            // Counted first so the check below is relative to whatever rules the store already
            // holds.
            val rules = store.getConfig().skipRules.size
            scene.tap("跳过规则")
            scene.tap("英文括号 ()")
            assertEquals(rules + 1, store.getConfig().skipRules.size)
            // The new rule goes last; the regex matches a parenthesised run with no closing
            // parenthesis inside, such as (abc).
            assertEquals("\\([^)]+\\)", store.getConfig().skipRules.last())
            scene.tap("恢复默认")
            assertEquals(VoiceConfig.MARKDOWN_PATTERNS, store.getConfig().skipRules)
            assertEquals("已恢复默认 15 条跳过规则", ShadowToast.getTextOfLatestToast())

            // The path is relative to the working directory; render reuses frameNanos, so the
            // image shows the settled state.
            File("target/screenshots").mkdirs()
            File("target/screenshots/tts_settings.png")
                .writeBytes(scene.render(frameNanos).encodeToData(EncodedImageFormat.PNG)!!.bytes)
        } finally {
            scene.close()
        }
    }
}
