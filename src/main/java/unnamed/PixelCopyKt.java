/*
 * Copies a Surface's pixels into a new ARGB_8888 bitmap and blocks the caller until PixelCopy
 * reports back.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.PixelCopy;
import android.view.Surface;

import java.util.concurrent.CountDownLatch;

public abstract class PixelCopyKt {
   public static final Bitmap captureSurface(Surface surface, int width, int height) throws InterruptedException {
      Intrinsics.checkNotNullParameter(surface, "<this>");
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
      // An invalid surface yields the blank bitmap without attempting a copy.
      if (!surface.isValid()) {
         return bitmap;
      } else {
         CountDownLatch latch = new CountDownLatch(1);
         // The callback runs on this thread's own looper, so the await below never blocks the
         // thread that must count down the latch.
         HandlerThread thread = new HandlerThread("VD-PixelCopy-" + bitmap.hashCode());
         thread.start();
         try {
            PixelCopy.request(surface, new Rect(0, 0, width, height), bitmap, result -> onPixelCopyFinished(latch, result), new Handler(thread.getLooper()));
            latch.await();
         } finally {
            // quitSafely runs even if the request throws or the wait is interrupted.
            thread.quitSafely();
         }
         return bitmap;
      }
   }

   public static final void onPixelCopyFinished(CountDownLatch latch, int result) {
      Intrinsics.checkNotNullParameter(latch, "$latch");
      // A non-success result is only logged; the caller still receives the bitmap, possibly blank.
      if (result != 0) {
         Log.w("VD-PixelCopy", "PixelCopy failed: " + result);
      }

      latch.countDown();
   }
}
