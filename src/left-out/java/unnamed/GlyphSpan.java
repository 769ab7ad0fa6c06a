/*
 * Text span that draws a glyph from a GlyphRasterizer in place of characters, scaled to the line
 * height of the paint in use. getSize reads the paint's font metrics, derives the scale from the
 * rasterizer height, stores the scaled sizes in the mutable fields and returns the horizontal
 * size. Subclasses supply the drawing.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public abstract class GlyphSpan extends ReplacementSpan {
   public final GlyphRasterizer rasterizer;
   public final Paint.FontMetricsInt fontMetrics;
   public short ascent;
   public short width;
   public float scale;

   public GlyphSpan(GlyphRasterizer rasterizer) {
      super();
      Guards.checkNotNull(rasterizer, "rasterizer cannot be null");
      this.rasterizer = rasterizer;
      this.fontMetrics = new Paint.FontMetricsInt();
      // ascent and width hold -1 until the first getSize call assigns them.
      this.ascent = -1;
      this.width = -1;
      this.scale = 1.0F;
   }

   public final GlyphRasterizer getRasterizer() {
      return this.rasterizer;
   }

   public final int getAscent() {
      return this.ascent;
   }

   public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt outMetrics) {
      paint.getFontMetricsInt(this.fontMetrics);
      Paint.FontMetricsInt metrics = this.fontMetrics;
      // Example: a font ascent of -30 and descent of 10 span 40, and a rasterizer height of 20
      // gives scale 2.0. The width field then becomes 40, and with a rasterizer width of 16,
      // ascent becomes 32, which is returned as the span's size.
      this.scale = Math.abs(metrics.descent - metrics.ascent) * 1.0F / (float)this.rasterizer.getHeight();
      short size = (short)((int)(this.rasterizer.getHeight() * this.scale));
      this.width = size;
      size = (short)((int)(this.rasterizer.getWidth() * this.scale));
      this.ascent = size;
      // outMetrics gets the paint's own ascent, descent, top and bottom, so the line keeps the
      // font's height.
      if (outMetrics != null) {
         metrics = this.fontMetrics;
         outMetrics.ascent = metrics.ascent;
         outMetrics.descent = metrics.descent;
         outMetrics.top = metrics.top;
         outMetrics.bottom = metrics.bottom;
      }

      return (int)this.ascent;
   }
}
