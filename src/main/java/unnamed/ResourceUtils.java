/*
 * Reads string-array resources whose entries are Base64 text and decodes them to byte arrays. The
 * result is a list of lists: one inner list per referenced array, or a single inner list when the
 * resource is itself a string array.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ResourceUtils {
   public static int typeOf(TypedArray typedArray, int index) {
      return ResourceUtils.TypedArrayHelper.getArrayType(typedArray, index);
   }

   public static List readStringArrays(Resources res, int resourceId) {
      // Id 0 means no resource, so an empty list is returned without touching Resources.
      if(resourceId == 0) {
         return Collections.emptyList();
      }

      TypedArray typedArray = res.obtainTypedArray(resourceId);
      List result;
      try {
         if(typedArray.length() == 0) {
            return Collections.emptyList();
         }

         result = new ArrayList();
         // Type 1 is a reference: each entry points to a further string array.
         if(typeOf(typedArray, 0) == 1) {
            // Only the first entry's type picks the mode. Entries whose resource id is 0 are
            // skipped.
            for(int i = 0; i < typedArray.length(); ++i) {
               int id = typedArray.getResourceId(i, 0);
               if(id != 0) {
                  result.add(decodeAll(res.getStringArray(id)));
               }
            }
         } else {
            result.add(decodeAll(res.getStringArray(resourceId)));
         }
      } finally {
         // This runs on every path, including the early empty return, so the TypedArray is
         // recycled once it has been obtained.
         typedArray.recycle();
      }

      return result;
   }

   public static List decodeAll(String[] values) {
      List result = new ArrayList();
      for(String value : values) {
         // Flag 0 is Base64.DEFAULT. Malformed text throws IllegalArgumentException out of the
         // whole read.
         result.add(Base64.decode(value, 0));
      }

      return result;
   }

   public abstract static class TypedArrayHelper {
      public static int getArrayType(TypedArray typedArray, int index) {
         return typedArray.getType(index);
      }
   }
}
