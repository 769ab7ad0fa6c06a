/*
 * Immutable result for a failed image request. It carries the drawable to show, the request that
 * failed and the throwable, and defines value equality over those three fields.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class ErrorResult extends ImageResult {
   public final Drawable drawable;
   public final ImageRequest request;
   public final Throwable throwable;

   public ErrorResult(Drawable drawable, ImageRequest request, Throwable throwable) {
      // The superclass gets null as its single constructor argument, and this class keeps its data
      // in the final fields below.
      super(null);
      this.drawable = drawable;
      this.request = request;
      this.throwable = throwable;
   }

   @Override
   public Drawable getDrawable() {
      return drawable;
   }

   @Override
   public ImageRequest getRequest() {
      return request;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ErrorResult)) {
         return false;
      }
      ErrorResult that = (ErrorResult) other;
      if (!Checks.areEqual(getDrawable(), that.getDrawable())) {
         return false;
      }
      if (!Checks.areEqual(getRequest(), that.getRequest())) {
         return false;
      }
      return Checks.areEqual(throwable, that.throwable);
   }

   /**
    * Combines the fields with multiplier 31 in the order drawable, request, throwable, and a null
    * drawable contributes 0.
    */
   public int hashCode() {
      int result = getDrawable() != null ? getDrawable().hashCode() : 0;
      result = 31 * result + getRequest().hashCode();
      result = 31 * result + throwable.hashCode();
      return result;
   }
}
