/*
 * Puts a platform LocaleList behind LocaleListInterface. forLocales builds the platform list and
 * wrap places it in a LocaleListWrapper; get, equals, hashCode and toString then delegate to that
 * impl. EMPTY is built once, when the class loads, from a call with no locales.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    public static final LocaleListCompat EMPTY = forLocales();
    public final LocaleListInterface impl;

    /**
     * Keeps the android.os.LocaleList constructor, which needs API level 24, in its own nested
     * class.
     */
    public abstract static class LocaleListCompatApi24Impl {
        public static LocaleList toLocaleList(Locale... localeArr) {
            return new LocaleList(localeArr);
        }
    }

    public LocaleListCompat(LocaleListInterface impl) {
        this.impl = impl;
    }

    public static LocaleListCompat forLocales(Locale... localeArr) {
        return wrap(LocaleListCompatApi24Impl.toLocaleList(localeArr));
    }

    public static LocaleListCompat wrap(LocaleList localeList) {
        return new LocaleListCompat(new LocaleListWrapper(localeList));
    }

    public Locale get(int index) {
        return this.impl.get(index);
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when their impls are equal, so equality rests on the wrapped
        // lists.
        return (obj instanceof LocaleListCompat) && this.impl.equals(((LocaleListCompat) obj).impl);
    }

    @Override
    public int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public String toString() {
        return this.impl.toString();
    }
}
