/*
 * Holds four required strings, tone, brevity, humor and honesty, with the kotlinx.serialization
 * code that encodes and decodes them. CommunicationStyleSerializer.deserialize collects each
 * element and records its presence in a four-bit mask. The marker constructor throws unless all
 * four bits are set. Encoding writes the four strings through write$Self in descriptor order,
 * using one StringSerializer for every element.
 */
package com.fensavio.soul;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
@StabilityInferred(
   parameters = 1
)
public final class CommunicationStyle {
   public final String tone;
   public final String brevity;
   public final String humor;
   public final String honesty;
   public static final CommunicationStyle.Companion Companion = new CommunicationStyle.Companion(null);

   /**
    * Worked example: input with only tone and humor gives seen = 1 | 4 = 5, and 5 & 15 = 5, which
    * is not 15, so the exception reports the missing elements using the descriptor. All four
    * present give 1 | 2 | 4 | 8 = 15.
    */
   public CommunicationStyle(int seen, String tone, String brevity, String humor, String honesty, SerializationConstructorMarker marker) {
      // each bit of seen marks a decoded field; all four fields are required
      if (15 != (seen & 0xf)) {
         PluginExceptionsKt.throwMissingFieldException(seen, 15, CommunicationStyle.CommunicationStyleSerializer.INSTANCE.getDescriptor());
      }
      this.tone = tone;
      this.brevity = brevity;
      this.humor = humor;
      this.honesty = honesty;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CommunicationStyle(tone=").append(this.tone);
      builder.append(", brevity=").append(this.brevity);
      builder.append(", humor=").append(this.humor);
      return builder.append(", honesty=").append(this.honesty).append(')').toString();
   }

   @Override
   public int hashCode() {
      // Folds the four hashes in field order as ((tone * 31 + brevity) * 31 + humor) * 31 +
      // honesty, wrapping on int overflow.
      int result = this.tone.hashCode();
      result = result * 31 + this.brevity.hashCode();
      result = result * 31 + this.humor.hashCode();
      return result * 31 + this.honesty.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CommunicationStyle)) {
         return false;
      } else {
         CommunicationStyle style = (CommunicationStyle)other;
         // Fields are compared with null-tolerant equals in declaration order, and the first
         // mismatch returns false.
         if (!Intrinsics.areEqual(this.tone, style.tone)) {
            return false;
         } else if (!Intrinsics.areEqual(this.brevity, style.brevity)) {
            return false;
         } else if (!Intrinsics.areEqual(this.humor, style.humor)) {
            return false;
         } else if (!Intrinsics.areEqual(this.honesty, style.honesty)) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Each string is written at the index the descriptor gave it, 0 through 3, matching the cases
    * in deserialize.
    */
   public static final void write$Self(CommunicationStyle self, CompositeEncoder output, SerialDescriptor serialDesc) {
      output.encodeStringElement(serialDesc, 0, self.tone);
      output.encodeStringElement(serialDesc, 1, self.brevity);
      output.encodeStringElement(serialDesc, 2, self.humor);
      output.encodeStringElement(serialDesc, 3, self.honesty);
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<CommunicationStyle> serializer() {
         // Returns the single shared serializer instance.
         return (KSerializer)CommunicationStyle.CommunicationStyleSerializer.INSTANCE;
      }
   }

   public static final class CommunicationStyleSerializer implements GeneratedSerializer {
      public static final CommunicationStyle.CommunicationStyleSerializer INSTANCE = new CommunicationStyle.CommunicationStyleSerializer();
      public static final SerialDescriptor descriptor;
      public static final int $stable;

      static {
         // 4 is the element count. addElement numbers the elements 0 to 3 in call order, and false
         // makes each one required.
         PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.soul.CommunicationStyle", INSTANCE, 4);
         serialDescriptor.addElement("tone", false);
         serialDescriptor.addElement("brevity", false);
         serialDescriptor.addElement("humor", false);
         serialDescriptor.addElement("honesty", false);
         descriptor = serialDescriptor;
         $stable = 8;
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      @Override
      public final KSerializer<?>[] childSerializers() {
         // All four elements are strings, so one StringSerializer fills every slot and no
         // per-element array is kept.
         KSerializer serializer = StringSerializer.INSTANCE;
         return new KSerializer[]{serializer, serializer, serializer, serializer};
      }

      @Override
      public final CommunicationStyle deserialize(Decoder decoder) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         String tone;
         String brevity;
         String humor;
         String honesty;
         int seen;
         // Ordered fast path: all four strings are read in index order and seen is set to 15
         // without checks.
         if (input.decodeSequentially()) {
            tone = input.decodeStringElement(desc, 0);
            brevity = input.decodeStringElement(desc, 1);
            humor = input.decodeStringElement(desc, 2);
            honesty = input.decodeStringElement(desc, 3);
            seen = 15;
         } else {
            tone = null;
            brevity = null;
            humor = null;
            honesty = null;
            seen = 0;
            boolean reading = true;

            while(reading) {
               // Index i sets bit 1 << i, so tone sets 1, brevity 2, humor 4 and honesty 8. -1
               // (DECODE_DONE) stops the loop, and any other index throws UnknownFieldException.
               int index = input.decodeElementIndex(desc);
               switch(index) {
               case -1:
                  reading = false;
                  break;
               case 0:
                  tone = input.decodeStringElement(desc, 0);
                  seen |= 1;
                  break;
               case 1:
                  brevity = input.decodeStringElement(desc, 1);
                  seen |= 2;
                  break;
               case 2:
                  humor = input.decodeStringElement(desc, 2);
                  seen |= 4;
                  break;
               case 3:
                  honesty = input.decodeStringElement(desc, 3);
                  seen |= 8;
                  break;
               default:
                  throw new UnknownFieldException(index);
               }
            }
         }

         // The structure is closed before the constructor checks that all four bits are present.
         input.endStructure(desc);
         return new CommunicationStyle(seen, tone, brevity, humor, honesty, null);
      }

      /**
       * beginStructure, write$Self and endStructure must run in this order for the format to frame
       * the object.
       */
      public final void encodeValue(Encoder encoder, CommunicationStyle value) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         CommunicationStyle.write$Self(value, output, desc);
         output.endStructure(desc);
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         // The cast throws ClassCastException when value is not a CommunicationStyle.
         this.encodeValue(encoder, (CommunicationStyle)value);
      }

      @Override
      public KSerializer<?>[] typeParametersSerializers() {
         // The class has no type parameters, so the default implementation supplies the answer.
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }
   }
}
