// Stands in for Android Compose's Bitmap.asImageBitmap() (ui-graphics-android, not in the desktop artifacts): the
// Android bitmap's pixels are copied into a Skia bitmap the desktop scene can draw.
@file:JvmName("AndroidImageBitmap_androidKt")
package androidx.compose.ui.graphics

import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ImageInfo

fun android.graphics.Bitmap.asImageBitmap(): ImageBitmap {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    // ARGB ints to the N32 (BGRA, little-endian) bytes Skia's N32 format holds
    val bytes = ByteArray(pixels.size * 4)
    for (i in pixels.indices) {
        val p = pixels[i]
        bytes[i * 4] = (p and 0xFF).toByte()
        bytes[i * 4 + 1] = (p shr 8 and 0xFF).toByte()
        bytes[i * 4 + 2] = (p shr 16 and 0xFF).toByte()
        bytes[i * 4 + 3] = (p ushr 24).toByte()
    }
    val skiaBitmap = org.jetbrains.skia.Bitmap()
    skiaBitmap.allocPixels(ImageInfo.makeN32(width, height, ColorAlphaType.UNPREMUL))
    skiaBitmap.installPixels(bytes)
    return skiaBitmap.asComposeImageBitmap()
}
