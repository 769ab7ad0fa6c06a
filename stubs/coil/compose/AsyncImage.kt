// Stands in for coil.compose.AsyncImage (Coil's Android artifact): loads the image of a File, a path or an
// http(s) URL off the main thread, decodes it with Skia and draws it; nothing is drawn until it loads or if it
// cannot be read.
package coil.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit
) {
    val data = if (model is ImageRequest) model.data else model
    val bitmap by produceState<ImageBitmap?>(null, data) {
        value = withContext(Dispatchers.IO) {
            try {
                val bytes = when (data) {
                    is File -> data.readBytes()
                    is String -> if (data.startsWith("http://") || data.startsWith("https://")) {
                        URL(data).openStream().use { it.readBytes() }
                    } else File(data.removePrefix("file://")).readBytes()
                    else -> null
                }
                bytes?.let { org.jetbrains.skia.Image.makeFromEncoded(it).toComposeImageBitmap() }
            } catch (e: Exception) {
                null
            }
        }
    }
    val loaded = bitmap
    if (loaded != null) {
        Image(bitmap = loaded, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
    } else {
        Box(modifier)
    }
}
