// Stands in for coil.request.ImageRequest (Coil's Android artifact, which this desktop build cannot use): the
// image source handed to AsyncImage.
package coil.request

import android.content.Context

class ImageRequest private constructor(val data: Any?) {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var data: Any? = null
        fun data(data: Any?) = apply { this.data = data }
        fun crossfade(enable: Boolean) = apply { }
        fun build() = ImageRequest(data)
    }
}
