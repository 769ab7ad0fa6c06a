// Stands in for androidx.activity.compose.setContent (Google Maven only). Instead of a ComposeView in the window,
// the content is composed in an ImageComposeScene the size of the activity's display, with the Android
// composition locals (LocalContext, LocalConfiguration) provided, so it can be drawn to an
// image and driven by the host. As on a phone, where the composition and the snapshot apply notifications both run
// on the main thread, the scene alone sends them (in render(), on the main looper); Compose desktop's
// GlobalSnapshotManager would send them on the Swing event thread too, and its Recomposer (1.7) drops a change
// sent there while it takes its pending changes on the main looper.
@file:JvmName("ComponentActivityKt")
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import javax.swing.SwingUtilities

fun ComponentActivity.setContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit
) {
    val metrics = resources.displayMetrics
    val configuration = resources.configuration
    if (!swingSenderHeld) holdSwingSender()
    composeScene?.close()
    composeScene = ImageComposeScene(
        metrics.widthPixels,
        metrics.heightPixels,
        Density(metrics.density, configuration.fontScale),
        Dispatchers.Main
    ) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalConfiguration provides configuration
        ) {
            content()
        }
    }
}

private var swingSenderHeld = false

/**
 * Holds GlobalSnapshotManager's "sent" flag set, so its global write observer never wakes its Swing-thread sender;
 * a send already under way finishes first.
 */
@Suppress("UNCHECKED_CAST")
private fun holdSwingSender() {
    val flags = Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager")
        .getMethod("access\$getGlobalSnapshotManager\$VolatileWrapper\$atomicfu\$private").invoke(null)
    val sent = flags.javaClass.getMethod("access\$getSent\$volatile\$FU").apply { isAccessible = true }
        .invoke(null) as AtomicIntegerFieldUpdater<Any>
    while (!sent.compareAndSet(flags, 0, 1)) Thread.yield()
    SwingUtilities.invokeAndWait {}
    swingSenderHeld = true
}
