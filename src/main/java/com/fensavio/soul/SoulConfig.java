/*
 * Top-level record of three strings (name, nickname, avatar) plus a nested IdentityConfig and
 * DecisionRules, with its kotlinx.serialization mapping. The serializer delegates the two nested
 * elements to IdentityConfigSerializer and DecisionRulesSerializer, so one decode or encode call
 * walks the whole tree. Each level checks its own required keys through its own seen mask.
 * deserialize gathers the elements and a five-bit mask before the constructor validates it, and
 * write wraps writeSelf between beginStructure and endStructure.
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
@StabilityInferred(parameters = 0)
public final class SoulConfig {
   public static final SoulConfig.Companion Companion = new SoulConfig.Companion((DefaultConstructorMarker)null);
   public static final int $stable = 8;
   public final String name;
   public final String nickname;
   public final String avatar;
   public final IdentityConfig identity;
   public final DecisionRules decisionRules;

   // seen1 carries one bit per field read from the input; all five fields are required
   public SoulConfig(int seen1, String name, String nickname, String avatar, IdentityConfig identity, DecisionRules decisionRules, SerializationConstructorMarker marker) {
      // 31 covers bits 1, 2, 4, 8 and 16. Input lacking avatar leaves seen1 at 1 | 2 | 8 | 16 =
      // 27, and 27 & 31 = 27 is not 31, so the missing-field exception is thrown.
      if ((seen1 & 31) != 31) {
         PluginExceptionsKt.throwMissingFieldException(seen1, 31, SoulConfig.SoulConfigSerializer.INSTANCE.getDescriptor());
      }

      this.name = name;
      this.nickname = nickname;
      this.avatar = avatar;
      this.identity = identity;
      this.decisionRules = decisionRules;
   }

   public static final void writeSelf(SoulConfig self, CompositeEncoder output, SerialDescriptor serialDesc) {
      // The three strings are written as primitive elements at indices 0 to 2, then the nested
      // values at 3 and 4. The indices must follow the descriptor's element order.
      output.encodeStringElement(serialDesc, 0, self.name);
      output.encodeStringElement(serialDesc, 1, self.nickname);
      output.encodeStringElement(serialDesc, 2, self.avatar);
      // The nested serializer writes its own fields inside a structure it opens on this encoder.
      output.encodeSerializableElement(serialDesc, 3, IdentityConfig.IdentityConfigSerializer.INSTANCE, self.identity);
      output.encodeSerializableElement(serialDesc, 4, DecisionRules.DecisionRulesSerializer.INSTANCE, self.decisionRules);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SoulConfig)) {
         return false;
      } else {
         SoulConfig config = (SoulConfig)other;
         // Equality is deep: the nested IdentityConfig and DecisionRules compare through their own
         // field-by-field equals.
         if (!Intrinsics.areEqual(this.name, config.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.nickname, config.nickname)) {
            return false;
         } else if (!Intrinsics.areEqual(this.avatar, config.avatar)) {
            return false;
         } else if (!Intrinsics.areEqual(this.identity, config.identity)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.decisionRules, config.decisionRules);
         }
      }
   }

   public int hashCode() {
      // Nested hashCode results are folded in with the 31 multiplier; every field, the nested ones
      // included, must be non-null.
      return (((this.name.hashCode() * 31 + this.nickname.hashCode()) * 31 + this.avatar.hashCode()) * 31 + this.identity.hashCode()) * 31 + this.decisionRules.hashCode();
   }

   public String toString() {
      String name = this.name;
      String nickname = this.nickname;
      String avatar = this.avatar;
      IdentityConfig identity = this.identity;
      DecisionRules decisionRules = this.decisionRules;
      // Nested values print through their own toString, so the output contains the full tree.
      return "SoulConfig(name=" + name + ", nickname=" + nickname + ", avatar=" + avatar + ", identity=" + identity + ", decision_rules=" + decisionRules + ")";
   }

   public static final class SoulConfigSerializer implements GeneratedSerializer {
      public static final SoulConfig.SoulConfigSerializer INSTANCE;
      public static final int $stable = 8;
      public static final SerialDescriptor descriptor;

      public KSerializer<?>[] childSerializers() {
         // There are no collection fields here, so the array is built inline: three string
         // serializers, then the two nested ones, in element order.
         KSerializer[] serializers = new KSerializer[]{(KSerializer)StringSerializer.INSTANCE, (KSerializer)StringSerializer.INSTANCE, (KSerializer)StringSerializer.INSTANCE, (KSerializer)IdentityConfig.IdentityConfigSerializer.INSTANCE, (KSerializer)DecisionRules.DecisionRulesSerializer.INSTANCE};
         return serializers;
      }

      public SoulConfig deserialize(Decoder decoder) {
         Intrinsics.checkNotNullParameter(decoder, "decoder");
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(descriptor);
         int seen1 = 0;
         String name = null;
         String nickname = null;
         String avatar = null;
         IdentityConfig identity = null;
         DecisionRules decisionRules = null;
         // Sequential decoding reads all five elements in index order and sets the mask to 31
         // directly.
         if (input.decodeSequentially()) {
            name = input.decodeStringElement(descriptor, 0);
            nickname = input.decodeStringElement(descriptor, 1);
            avatar = input.decodeStringElement(descriptor, 2);
            // Decoding the nested value runs that type's deserializer. A key missing inside
            // identity therefore throws from there before this level checks its own mask.
            identity = (IdentityConfig)input.decodeSerializableElement(descriptor, 3, IdentityConfig.IdentityConfigSerializer.INSTANCE, (Object)null);
            decisionRules = (DecisionRules)input.decodeSerializableElement(descriptor, 4, DecisionRules.DecisionRulesSerializer.INSTANCE, (Object)null);
            seen1 = 31;
         } else {
            boolean reading = true;

            while(reading) {
               // Next element index present in the input, or -1 at the end of the structure.
               int index = input.decodeElementIndex(descriptor);
               int updatedSeen = seen1;
               switch (index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     name = input.decodeStringElement(descriptor, 0);
                     updatedSeen = seen1 | 1;
                     break;
                  case 1:
                     nickname = input.decodeStringElement(descriptor, 1);
                     updatedSeen = seen1 | 2;
                     break;
                  case 2:
                     avatar = input.decodeStringElement(descriptor, 2);
                     updatedSeen = seen1 | 4;
                     break;
                  case 3:
                     // The value so far is handed over as the previous value, so a repeated
                     // identity key is decoded again rather than rejected.
                     identity = (IdentityConfig)input.decodeSerializableElement(descriptor, 3, IdentityConfig.IdentityConfigSerializer.INSTANCE, identity);
                     updatedSeen = seen1 | 8;
                     break;
                  case 4:
                     decisionRules = (DecisionRules)input.decodeSerializableElement(descriptor, 4, DecisionRules.DecisionRulesSerializer.INSTANCE, decisionRules);
                     updatedSeen = seen1 | 16;
                     break;
                  default:
                     // Any index outside 0 to 4 aborts decoding.
                     throw new UnknownFieldException(index);
               }

               seen1 = updatedSeen;
            }
         }

         SerializationConstructorMarker marker = (SerializationConstructorMarker)null;
         // The structure is closed before the constructor checks the five-bit mask.
         input.endStructure(descriptor);
         return new SoulConfig(seen1, name, nickname, avatar, identity, decisionRules, marker);
      }

      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public void serialize(Encoder encoder, Object value) {
         // The argument is cast without a check, so a value of another type throws
         // ClassCastException.
         this.write(encoder, (SoulConfig)value);
      }

      public KSerializer[] typeParametersSerializers() {
         // The class has no type parameters, so the library's default is used.
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      public SoulConfigSerializer() {
      }

      public void write(Encoder encoder, SoulConfig value) {
         Intrinsics.checkNotNullParameter(encoder, "encoder");
         Intrinsics.checkNotNullParameter(value, "value");
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(descriptor);
         SoulConfig.writeSelf(value, output, descriptor);
         output.endStructure(descriptor);
      }

      static {
         SoulConfig.SoulConfigSerializer serializer = new SoulConfig.SoulConfigSerializer();
         INSTANCE = serializer;
         // INSTANCE precedes the descriptor because the descriptor refers to the serializer; 5 is
         // the element count.
         descriptor = (SerialDescriptor)(new PluginGeneratedSerialDescriptor("com.fensavio.soul.SoulConfig", (GeneratedSerializer)INSTANCE, 5));
         PluginGeneratedSerialDescriptor generatedDescriptor = (PluginGeneratedSerialDescriptor)descriptor;
         // Element names double as the serialized keys. Their order fixes indices 0 to 4, and
         // false marks every element as required.
         generatedDescriptor.addElement("name", false);
         generatedDescriptor.addElement("nickname", false);
         generatedDescriptor.addElement("avatar", false);
         generatedDescriptor.addElement("identity", false);
         generatedDescriptor.addElement("decision_rules", false);
      }
   }

   public static final class Companion {
      public Companion() {
      }

      public final KSerializer<SoulConfig> serializer() {
         // Returns the shared serializer that decodes and encodes the whole nested tree.
         return (KSerializer)SoulConfig.SoulConfigSerializer.INSTANCE;
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
