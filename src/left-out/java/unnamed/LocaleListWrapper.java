/*
 * Adapts an android.os.LocaleList to LocaleListInterface, forwarding every method to the wrapped
 * list.
 */
package unnamed;

import android.os.LocaleList;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class LocaleListWrapper implements LocaleListInterface {
   public final @NonNull LocaleList localeList;

   /**
    * The argument must be a LocaleList; anything else fails here with ClassCastException.
    */
   public LocaleListWrapper(@NonNull Object localeList) {
      this.localeList = (LocaleList) localeList;
   }

   @Override
   public boolean equals(@NonNull Object o) {
      // Equality compares the wrapped list with the other wrapper's getLocaleList result.
      return localeList.equals(((LocaleListInterface) o).getLocaleList());
   }

   @Override
   public @NonNull Locale get(int index) {
      return localeList.get(index);
   }

   @Override
   public int hashCode() {
      return localeList.hashCode();
   }

   @Override
   public @NonNull String toString() {
      return localeList.toString();
   }

   @Override
   public @NonNull Object getLocaleList() {
      return localeList;
   }
}
