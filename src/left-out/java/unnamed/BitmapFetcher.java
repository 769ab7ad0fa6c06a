/*
 * Serves an in-memory Bitmap as an image-loading result with no I/O: the Factory wraps the bitmap
 * and options in a fetcher, and fetch returns it as a BitmapDrawable tagged with
 * DataSource.MEMORY.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class BitmapFetcher implements Fetcher {
    public final Bitmap bitmap;
    public final Options options;

    public static final class Factory implements Fetcher.Factory {
        @Override
        public Fetcher create(Object data, Options options, ImageLoader imageLoader) {
            // The data must be a Bitmap, otherwise the cast throws ClassCastException; the image
            // loader argument is not used.
            return createBitmapFetcher((Bitmap) data, options, imageLoader);
        }

        public Fetcher createBitmapFetcher(Bitmap bitmap, Options options, ImageLoader imageLoader) {
            return new BitmapFetcher(bitmap, options);
        }
    }

    public BitmapFetcher(Bitmap bitmap, Options options) {
        this.bitmap = bitmap;
        this.options = options;
    }

    @Override
    public Object fetch(Continuation continuation) {
        Resources resources = this.options.getContext().getResources();
        return new DrawableResult(new BitmapDrawable(resources, this.bitmap), false, DataSource.MEMORY);
    }
}
