/*
 * Builds a fixed set of particles once, in the constructor, and keeps them with a Paint and a
 * six-color palette. Each particle gets a random starting angle, a signed speed, a scale, an arc
 * given in radians, and two different palette colors. Nothing here changes the particle list after
 * construction; only each particle's angle field can be reassigned later.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SparkleField {
   public final List particles;
   public final Paint paint;
   public final int particleCount;
   public final List palette;

   /**
    * Runs the loop particleCount times, so a count of zero or less leaves the particle list empty.
    */
   public SparkleField(int particleCount) {
      this.particleCount = particleCount;
      this.particles = (List)(new ArrayList());
      this.paint = new Paint(1);
      this.palette = CollectionsKt2.asList(new Integer[]{Color.parseColor(""), Color.parseColor(""), Color.parseColor(""), Color.parseColor(""), Color.parseColor(""), Color.parseColor("")});
      int particleIndex = 0;

      for(int count = particleCount; particleIndex < count; ++particleIndex) {
         // Picks the primary color at random from the whole palette.
         int primaryColor = ((Number)CollectionsKt.random(this.palette, (RandomSource)RandomSource.DEFAULT)).intValue();
         Iterable candidates = (Iterable)this.palette;
         Collection otherColors = (Collection)(new ArrayList());

         // Secondary color is picked from the palette without the primary one
         for(Object color : candidates) {
            if (((Number)color).intValue() != primaryColor) {
               otherColors.add(color);
            }
         }

         // Draws the secondary color from the filtered list, which leaves out every palette entry
         // equal to the primary color.
         int secondaryColor = ((Number)CollectionsKt.random((Collection)((List)otherColors), (RandomSource)RandomSource.DEFAULT)).intValue();
         // Only the first particle gets the 60 to 30 degree arc, and every later particle gets 150
         // to 120 degrees.
         float startAngleDeg = particleIndex == 0 ? 60.0F : 150.0F;
         float endAngleDeg = particleIndex == 0 ? 30.0F : 120.0F;
         // Multiplying by 0.017453292 (π/180) turns degrees into radians, so 60 becomes about
         // 1.047. If nextFloat yields values in [0, 1), the angle falls in [0, 360), the speed
         // size in [1.2, 2.4) with a coin-flip sign, and the scale in [1.4, 1.5). The size is
         // always 20.
         this.particles.add(new Particle(RandomSource.DEFAULT.nextFloat() * 360.0F, (RandomSource.DEFAULT.nextFloat() * 1.2F + 1.2F) * (RandomSource.DEFAULT.nextBoolean() ? 1 : -1), RandomSource.DEFAULT.nextFloat() * 0.1F + 1.4F, startAngleDeg * 0.017453292F, endAngleDeg * 0.017453292F, primaryColor, secondaryColor, 20.0F));
      }

   }

   public static final class Particle {
      public final ParticleRandom random;
      public final float velocity;
      public final float scale;
      public final float size;
      public final int lifespan;
      /**
       * This is the only non-final field, so it holds the per-particle state that can be updated
       * after construction.
       */
      public float angle;
      public final float startRadians;
      public final float endRadians;
      public final int colorIndex;
      public final int secondaryColorIndex;

      /**
       * colorIndex and secondaryColorIndex receive the color values themselves, not positions in
       * the palette. The lifespan is always 100, and each particle gets its own ParticleRandom.
       */
      public Particle(float initialAngle, float velocity, float scale, float startRadians, float endRadians, int colorIndex, int secondaryColorIndex, float size) {
         this.angle = initialAngle;
         this.velocity = velocity;
         this.scale = scale;
         this.startRadians = startRadians;
         this.endRadians = endRadians;
         this.colorIndex = colorIndex;
         this.secondaryColorIndex = secondaryColorIndex;
         this.size = size;
         this.random = new ParticleRandom();
         this.lifespan = 100;
      }
   }
}
