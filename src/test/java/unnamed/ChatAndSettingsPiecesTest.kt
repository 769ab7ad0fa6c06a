/*
 * Renders two UI pieces in an offscreen Compose scene instead of an activity window: the Shell
 * help entry of the settings list, which opens and closes a dialog, and the long-press menu of
 * chat bubbles. Texts keeps the semantics owner of each root the scene creates, popups included,
 * so the texts and actions inside menus and dialogs can be found. show builds the scene with that
 * context and returns a render step. Every action is followed by render, so the change reaches the
 * semantics tree before the next assertion.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.PlatformRootForTest
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.scene.ComposeSceneContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.Surface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Small pieces drawn by the chat bubble (MessageDropdownMenu) and the settings list (ShizukuHelpItem). */
@OptIn(InternalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class ChatAndSettingsPiecesTest {
    /** Keeps every semantics owner, the popup's too. */
    private class Texts : PlatformContext by PlatformContext.Empty {
        /**
         * Owners are added and removed as roots are created and disposed, so a closed popup's
         * texts drop out of all().
         */
        val owners = mutableSetOf<SemanticsOwner>()
        override val rootForTestListener = object : PlatformContext.RootForTestListener {
            override fun onRootForTestCreated(root: PlatformRootForTest) { owners += root.semanticsOwner }
            override fun onRootForTestDisposed(root: PlatformRootForTest) { owners -= root.semanticsOwner }
        }
        /**
         * true asks for merged semantics, so a node's text list can include the texts of its
         * children.
         */
        fun nodes() = owners.flatMap { it.getAllSemanticsNodes(true) }
        fun all() = nodes().flatMap { it.texts() }
        /**
         * Takes the first node that has the label inside one of its texts and carries the action,
         * then invokes it. Matching is by substring, so a longer text containing the label also
         * matches, and no match throws NoSuchElementException.
         */
        fun act(label: String, key: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>) =
            nodes().first { n -> n.texts().any { label in it } && n.config.getOrNull(key) != null }.config[key].action!!.invoke()
        private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    /** Draws content in a scene that reports every layer; returns it and a step that lets 400 ms of frames pass. */
    private fun show(texts: Texts, activity: ComponentActivity, content: @Composable () -> Unit): Pair<ComposeScene, () -> Unit> {
        // 720 by 1280 pixels at density 2 gives a 360 by 640 dp layout.
        val scene = CanvasLayersComposeScene(Density(2f), LayoutDirection.Ltr, IntSize(720, 1280), Dispatchers.Main,
            object : ComposeSceneContext { override val platformContext get() = texts })
        scene.setContent {
            // The activity and its configuration are provided so composables can reach resources,
            // system services and settings as they would in a window.
            CompositionLocalProvider(LocalContext provides activity, LocalConfiguration provides activity.resources.configuration) {
                content()
            }
        }
        val surface = Surface.makeRasterN32Premul(720, 1280)
        val render = {
            repeat(20) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                scene.render(surface.canvas.asComposeCanvas(), System.nanoTime())
            }
        }
        return scene to render
    }

    @Test
    fun settingsShizukuHelpItemOpensTheHelpDialog() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val texts = Texts()
        val settings = SettingsManager.Companion.getInstance(activity).settings.value
        val (scene, render) = show(texts, activity) {
            SettingsScreen(settings, {}, {}, {}, {}, {}, {}, {}, false, "Shizuku", {}, {}, {}, {}, {})
        }
        render()
        // The dialog's 知道了 button must be absent before the click, present after it, and gone
        // again once pressed.
        assertFalse("知道了" in texts.all())
        texts.act("Shell 服务帮助", SemanticsActions.OnClick)
        render()
        assertTrue(texts.all().toString(), "知道了" in texts.all())
        texts.act("知道了", SemanticsActions.OnClick)
        render()
        assertFalse("知道了" in texts.all())
        scene.close()
    }

    @Test
    fun longPressOpensTheMenuThatTogglesAutoReadOrCopies() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Clears the holder's private static INSTANCE by reflection so the getInstance call below
        // is not handed an object left by an earlier test.
        AppConfigHolder::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val store = AppConfigHolder.getInstance(activity)
        // The expected toggle label follows the stored setting, so the test works whichever value
        // it starts with.
        val wasOn = store.voiceConfig.value.autoReadEnabled
        val texts = Texts()
        val (scene, render) = show(texts, activity) {
            Column {
                // The second ChatMessage argument separates the reply, false, from the user's own
                // message, true, and the two get different menus.
                MessageBubble(ChatMessage("r", false, "the reply"))
                MessageBubble(ChatMessage("u", true, "my words"))
            }
        }
        render()
        val toggle = if (wasOn) "关闭自动朗读" else "开启自动朗读"
        assertFalse(toggle in texts.all())

        // A reply's menu: copy and the auto-read toggle, which flips the stored voice setting and closes the menu.
        texts.act("the reply", SemanticsActions.OnLongClick)
        render()
        assertTrue(texts.all().toString(), texts.all().containsAll(listOf("复制", toggle)) && "选择文本" !in texts.all())
        texts.act(toggle, SemanticsActions.OnClick)
        render()
        assertEquals(!wasOn, store.voiceConfig.value.autoReadEnabled)
        // 复制 having vanished shows the toggle also closed the menu.
        assertFalse("复制" in texts.all())

        // An own message's menu: copy (the message text goes to the clipboard) and select instead of the toggle.
        texts.act("my words", SemanticsActions.OnLongClick)
        render()
        // The own message's menu offers 选择文本 and neither auto-read label.
        assertTrue(texts.all().toString(), "选择文本" in texts.all() && "开启自动朗读" !in texts.all() && "关闭自动朗读" !in texts.all())
        texts.act("复制", SemanticsActions.OnClick)
        render()
        // primaryClip!! fails the test if the copy put nothing on the clipboard.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("my words", clip.getItemAt(0).text.toString())
        scene.close()
    }
}
