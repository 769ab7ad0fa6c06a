/*
 * Holds a who_am_i string, two lists of strings named personality and boundaries, and a
 * CommunicationStyle, and maps them to and from a kotlinx.serialization structure. The two list
 * elements share serializers kept in the static $childSerializers array, which writeSelf,
 * childSerializers and deserialize all index by element position. The string and
 * CommunicationStyle elements use their serializers directly. deserialize collects elements into
 * locals and a bitmask, closes the structure, and the constructor rejects input missing any of the
 * four keys. write brackets writeSelf between beginStructure and endStructure, and
 * Companion.serializer returns the shared serializer.
 */
package com.fensavio.soul;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
@StabilityInferred(parameters = 0)
public final class IdentityConfig {
   public static final IdentityConfig.Companion Companion = new IdentityConfig.Companion((DefaultConstructorMarker)null);
   public static final int $stable = 8;
   public final String whoAmI;
   /**
    * Raw List whose elements are read and written through ArrayListSerializer over
    * StringSerializer, so they travel as strings.
    */
   public final List personality;
   public final CommunicationStyle communicationStyle;
   public final List boundaries;
   // serializers for the list fields; the other slots are serialized directly
   public static final KSerializer[] $childSerializers;

   static {
      StringSerializer stringSerializer = StringSerializer.INSTANCE;
      // Slots 0 and 2 stay null so that each non-null entry sits at its element's index. A lookup
      // at 0 or 2 would yield null, and the code reads only indices 1 and 3.
      $childSerializers = new KSerializer[]{null, new ArrayListSerializer(stringSerializer), null, new ArrayListSerializer(stringSerializer)};
   }

   // seen1 carries one bit per field read from the input; all four fields are required
   public IdentityConfig(int seen1, String whoAmI, List personality, CommunicationStyle communicationStyle, List boundaries, SerializationConstructorMarker marker) {
      // 15 is bits 1, 2, 4 and 8 together. If boundaries is absent, seen1 ends as 1 | 2 | 4 = 7,
      // and 7 & 15 = 7, so the missing-field exception is thrown.
      if ((seen1 & 15) != 15) {
         PluginExceptionsKt.throwMissingFieldException(seen1, 15, IdentityConfig.IdentityConfigSerializer.INSTANCE.getDescriptor());
      }

      this.whoAmI = whoAmI;
      this.personality = personality;
      this.communicationStyle = communicationStyle;
      this.boundaries = boundaries;
   }

   public static final KSerializer[] getChildSerializers() {
      return $childSerializers;
   }

   public static final void writeSelf(IdentityConfig self, CompositeEncoder output, SerialDescriptor serialDesc) {
      KSerializer[] serializers = IdentityConfig.$childSerializers;
      // whoAmI goes out as a primitive string element. The other three go through serializers, the
      // lists through the shared array entries.
      output.encodeStringElement(serialDesc, 0, self.whoAmI);
      output.encodeSerializableElement(serialDesc, 1, serializers[1], self.personality);
      output.encodeSerializableElement(serialDesc, 2, CommunicationStyle.CommunicationStyleSerializer.INSTANCE, self.communicationStyle);
      output.encodeSerializableElement(serialDesc, 3, serializers[3], self.boundaries);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof IdentityConfig)) {
         return false;
      } else {
         IdentityConfig config = (IdentityConfig)other;
         if (!Intrinsics.areEqual(this.whoAmI, config.whoAmI)) {
            return false;
         } else if (!Intrinsics.areEqual(this.personality, config.personality)) {
            return false;
         } else if (!Intrinsics.areEqual(this.communicationStyle, config.communicationStyle)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.boundaries, config.boundaries);
         }
      }
   }

   public int hashCode() {
      // Each field's hashCode is called directly, so all four must be non-null. List.hashCode
      // depends on element order, so reordered lists hash and compare differently.
      return ((this.whoAmI.hashCode() * 31 + this.personality.hashCode()) * 31 + this.communicationStyle.hashCode()) * 31 + this.boundaries.hashCode();
   }

   public String toString() {
      String whoAmI = this.whoAmI;
      List personality = this.personality;
      CommunicationStyle communicationStyle = this.communicationStyle;
      List boundaries = this.boundaries;
      return "IdentityConfig(who_am_i=" + whoAmI + ", personality=" + personality + ", communication_style=" + communicationStyle + ", boundaries=" + boundaries + ")";
   }

   public static final class IdentityConfigSerializer implements GeneratedSerializer {
      public static final IdentityConfig.IdentityConfigSerializer INSTANCE;
      public static final int $stable = 8;
      public static final SerialDescriptor descriptor;

      public KSerializer<?>[] childSerializers() {
         // Fills the null slots with StringSerializer and the CommunicationStyle serializer, so
         // the returned array holds one serializer for each of the four indices, in order.
         KSerializer[] serializers = IdentityConfig.getChildSerializers();
         KSerializer personalitySerializer = serializers[1];
         KSerializer boundariesSerializer = serializers[3];
         return new KSerializer[]{(KSerializer)StringSerializer.INSTANCE, personalitySerializer, (KSerializer)CommunicationStyle.CommunicationStyleSerializer.INSTANCE, boundariesSerializer};
      }

      public IdentityConfig deserialize(Decoder decoder) {
         Intrinsics.checkNotNullParameter(decoder, "decoder");
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(descriptor);
         // Read once here so that decoding uses the same list serializers as writeSelf.
         KSerializer[] serializers = IdentityConfig.getChildSerializers();
         int seen1 = 0;
         String whoAmI = null;
         List personality = null;
         CommunicationStyle communicationStyle = null;
         List boundaries = null;
         // Sequential formats deliver all four elements in index order without keys, so each is
         // read once and the mask is set to 15 directly.
         if (input.decodeSequentially()) {
            whoAmI = input.decodeStringElement(descriptor, 0);
            personality = (List)input.decodeSerializableElement(descriptor, 1, serializers[1], (Object)null);
            communicationStyle = (CommunicationStyle)input.decodeSerializableElement(descriptor, 2, CommunicationStyle.CommunicationStyleSerializer.INSTANCE, (Object)null);
            boundaries = (List)input.decodeSerializableElement(descriptor, 3, serializers[3], (Object)null);
            seen1 = 15;
         } else {
            boolean reading = true;

            while(reading) {
               // Yields the next element index present in the input, or -1 when the structure
               // ends.
               int index = input.decodeElementIndex(descriptor);
               int updatedSeen = seen1;
               switch (index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     whoAmI = input.decodeStringElement(descriptor, 0);
                     updatedSeen = seen1 | 1;
                     break;
                  case 1:
                     // The list decoded so far is passed as the previous value, so a repeated key
                     // is decoded again instead of failing. What the decoder does with that
                     // previous list is up to the format.
                     personality = (List)input.decodeSerializableElement(descriptor, 1, serializers[1], personality);
                     updatedSeen = seen1 | 2;
                     break;
                  case 2:
                     communicationStyle = (CommunicationStyle)input.decodeSerializableElement(descriptor, 2, CommunicationStyle.CommunicationStyleSerializer.INSTANCE, communicationStyle);
                     updatedSeen = seen1 | 4;
                     break;
                  case 3:
                     boundaries = (List)input.decodeSerializableElement(descriptor, 3, serializers[3], boundaries);
                     updatedSeen = seen1 | 8;
                     break;
                  default:
                     // Any index other than 0 to 3 aborts decoding.
                     throw new UnknownFieldException(index);
               }

               seen1 = updatedSeen;
            }
         }

         SerializationConstructorMarker marker = (SerializationConstructorMarker)null;
         // Closed before the constructor checks the mask, so a missing-field exception is raised
         // only after the decoder has finished the structure.
         input.endStructure(descriptor);
         return new IdentityConfig(seen1, whoAmI, personality, communicationStyle, boundaries, marker);
      }

      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public void serialize(Encoder encoder, Object value) {
         this.write(encoder, (IdentityConfig)value);
      }

      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      public IdentityConfigSerializer() {
      }

      public void write(Encoder encoder, IdentityConfig value) {
         // A null encoder or value throws before any structure is opened.
         Intrinsics.checkNotNullParameter(encoder, "encoder");
         Intrinsics.checkNotNullParameter(value, "value");
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(descriptor);
         IdentityConfig.writeSelf(value, output, descriptor);
         output.endStructure(descriptor);
      }

      static {
         IdentityConfig.IdentityConfigSerializer serializer = new IdentityConfig.IdentityConfigSerializer();
         INSTANCE = serializer;
         // INSTANCE is set before the descriptor is built because the descriptor holds the
         // serializer; 4 is the element count.
         descriptor = (SerialDescriptor)(new PluginGeneratedSerialDescriptor("com.fensavio.soul.IdentityConfig", (GeneratedSerializer)INSTANCE, 4));
         PluginGeneratedSerialDescriptor generatedDescriptor = (PluginGeneratedSerialDescriptor)descriptor;
         // Names are the keys used in the serialized form, and their order fixes element indices 0
         // to 3; false marks each element as required.
         generatedDescriptor.addElement("who_am_i", false);
         generatedDescriptor.addElement("personality", false);
         generatedDescriptor.addElement("communication_style", false);
         generatedDescriptor.addElement("boundaries", false);
      }
   }

   public static final class Companion {
      public Companion() {
      }

      public final KSerializer<IdentityConfig> serializer() {
         // Returns the one shared serializer; no new instance is created per call.
         return (KSerializer)IdentityConfig.IdentityConfigSerializer.INSTANCE;
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
