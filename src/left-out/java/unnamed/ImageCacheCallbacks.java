package unnamed;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Stores and looks up cached bitmaps.
 */
public interface ImageCacheCallbacks {
	ImageCache.Entry getFromCache(ImageCache.Key key);

	/**
	 * Stores a bitmap and its extras under the given key.
	 */
	void putBitmap(ImageCache.Key key, Bitmap bitmap, Map extras);

	void trimMemory(int level);
}
