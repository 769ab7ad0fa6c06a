// Stands in for androidx.activity.compose.setContent (Google Maven only). Instead of a ComposeView in the window,
// the content is composed in an ImageComposeScene the size of the activity's display, with the Android
// composition locals (LocalContext, LocalConfiguration) provided, so it can be drawn to an
// image and driven by the host.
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

fun ComponentActivity.setContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit
) {
    val metrics = resources.displayMetrics
    val configuration = resources.configuration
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
