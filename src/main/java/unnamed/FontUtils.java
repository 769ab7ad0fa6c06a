package unnamed;

import android.graphics.Paint;

/**
 * Glyph checks for {@link Paint}.
 */
public abstract class FontUtils {


    public static final ThreadLocal paintHolder = new ThreadLocal<>();

    /**
     * Checks whether the paint has a glyph for the given text.
     */
    public static boolean hasGlyph(Paint paint, String text) {
        return GlyphApi.hasGlyph(paint, text);
    }

    /**
     * Calls {@link Paint#hasGlyph}.
     */
    public abstract static class GlyphApi {
        public static boolean hasGlyph(Paint paint, String text) {
            return paint.hasGlyph(text);
        }
    }

}
