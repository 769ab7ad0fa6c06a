package com.fensavio

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.jetbrains.skia.EncodedImageFormat
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import javax.swing.SwingUtilities

/**
 * The host's part that a device's window would do: runs the main looper and the frame clock of the activity's
 * Compose scene, finds and clicks nodes by their text, and writes the screen to a PNG.
 */
class ScreenHost(private val activity: ComponentActivity) {
    private var frameTimeNanos = 0L
    private val scene get() = activity.composeScene ?: error("setContent was not called")

    /** Lets ms milliseconds pass: looper tasks run and a frame is drawn every 16 ms. */
    fun advance(ms: Long) = withSwingThreadHeld {
        var left = ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            frameTimeNanos += 16_000_000L
            scene.render(frameTimeNanos).close()
            left -= 16
        } while (left > 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs block on the main looper while the Swing event thread waits. Compose desktop announces state changes
     * (Snapshot.sendApplyNotifications) on that thread, and its Recomposer (1.7) drops a change announced there
     * while it takes its pending changes on the main looper; on a phone both run on the main thread, so every
     * change reaches the next recomposition. Changes made meanwhile are announced by the frames or afterwards.
     */
    private fun <T> withSwingThreadHeld(block: () -> T): T {
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        SwingUtilities.invokeLater { held.countDown(); release.await() }
        held.await()
        try {
            return block()
        } finally {
            release.countDown()
        }
    }

    /** Lets time pass in steps of 250 ms until text shows (at most maxMs); true if it did. */
    fun awaitText(text: String, maxMs: Long = 10_000): Boolean {
        var waited = 0L
        while (!hasText(text) && waited < maxMs) {
            // Work on other threads (the network, the disk) runs in real time meanwhile.
            Thread.sleep(20)
            advance(250)
            waited += 250
        }
        return hasText(text)
    }

    /** The semantics (what accessibility would read) of the scene's main layer. */
    fun nodes(): List<SemanticsNode> {
        val composeScene = field(scene, "scene")
        val mainOwner = field(composeScene, "mainOwner")
        val owner = mainOwner.javaClass.getMethod("getSemanticsOwner").invoke(mainOwner) as SemanticsOwner
        return owner.getAllSemanticsNodes(mergingEnabled = true)
    }

    private fun field(target: Any, name: String): Any {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(target) }
            type = type.superclass
        }
        error("No field $name in ${target.javaClass}")
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    fun hasText(text: String): Boolean = nodes().any { node -> node.texts().any { it == text } }

    /** True if some node's text holds part. */
    fun hasTextContaining(part: String): Boolean = nodes().any { node -> node.texts().any { it.contains(part) } }

    /** Types text into the editable field showing placeholder. */
    fun type(placeholder: String, text: String) {
        val node = nodes().firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null && n.texts().any { it == placeholder }
        } ?: error("No text field '$placeholder'")
        node.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(text))
        advance(100)
    }

    /** Clicks the node showing text (or described by it), then lets the UI settle. */
    fun click(text: String) {
        val node = nodes().firstOrNull { n -> n.texts().any { it == text } && n.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: error("No clickable node '$text' among ${nodes().flatMap { it.texts() }}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        advance(1000)
    }

    fun screenshot(name: String): File {
        val image = withSwingThreadHeld { scene.render(frameTimeNanos) }
        val png = image.encodeToData(EncodedImageFormat.PNG, 100)!!.bytes.also { image.close() }
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        file.writeBytes(png)
        return file
    }
}
