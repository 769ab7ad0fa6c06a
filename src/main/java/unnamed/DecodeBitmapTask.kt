/*
 * Decodes an image file at half its width and height, returning null when decoding fails or
 * throws.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory

suspend fun decodeBitmapTask(path: String): Bitmap? = try {
    val options = BitmapFactory.Options().apply {
        inSampleSize = 2 // 以一半尺寸解码
    }
    BitmapFactory.decodeFile(path, options)
} catch (e: Exception) {
    null
}
