/*
 * Holds a description string and a list of trigger strings, and carries the kotlinx.serialization
 * code to read and write them. ChatModeRulesSerializer decodes both elements and tracks their
 * presence as bits 1 and 2 of a mask. The marker constructor then refuses a mask that lacks either
 * bit. Encoding runs through write$Self, which emits description first and triggers second.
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


/**
 * Rules for chat mode: a description and its list of triggers.
 */
@Serializable
@StabilityInferred(
   parameters = 0
)
public final class ChatModeRules {
   public static final ChatModeRules.Companion Companion = new ChatModeRules.Companion(null);
   public static final int $stable;
   public static final KSerializer[] $childSerializers;
   public final String description;
   public final List triggers;

   static {
      $stable = 8;
      // Index 0 stays null since the description string is encoded directly. Index 1 holds the
      // serializer for an ArrayList of strings, used for both writing and reading triggers.
      $childSerializers = new KSerializer[]{null, new ArrayListSerializer<>(StringSerializer.INSTANCE)};
   }

   /**
    * Worked example: a payload carrying only triggers gives seen = 2, and 2 & 3 = 2, which is not
    * 3, so the missing-field exception is raised from the descriptor. A payload with both fields
    * gives 3 and passes.
    */
   public ChatModeRules(int seen, String description, List triggers, SerializationConstructorMarker marker) {
      // each bit of seen marks a decoded field; both fields are required
      if (3 != (seen & 3)) {
         PluginExceptionsKt.throwMissingFieldException(seen, 3, ChatModeRules.ChatModeRulesSerializer.INSTANCE.getDescriptor());
      }
      this.description = description;
      this.triggers = triggers;
   }

   public static final KSerializer[] getChildSerializers() {
      return $childSerializers;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ChatModeRules(description=").append(this.description);
      return builder.append(", triggers=").append(this.triggers).append(')').toString();
   }

   @Override
   public int hashCode() {
      // Mixes the two hashes as description hash * 31 + triggers hash, in int arithmetic that
      // wraps on overflow.
      int result = this.description.hashCode();
      return result * 31 + this.triggers.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ChatModeRules)) {
         return false;
      } else {
         ChatModeRules rules = (ChatModeRules)other;
         // areEqual compares with equals and tolerates null. Triggers lists match only if they
         // hold equal strings in the same order.
         if (!Intrinsics.areEqual(this.description, rules.description)) {
            return false;
         } else if (!Intrinsics.areEqual(this.triggers, rules.triggers)) {
            return false;
         } else {
            return true;
         }
      }
   }

   public static final void write$Self(ChatModeRules self, CompositeEncoder output, SerialDescriptor serialDesc) {
      KSerializer[] serializers = $childSerializers;
      // Element indices 0 and 1 here must stay aligned with the descriptor's addElement order and
      // with the cases in deserialize.
      output.encodeStringElement(serialDesc, 0, self.description);
      output.encodeSerializableElement(serialDesc, 1, serializers[1], self.triggers);
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<ChatModeRules> serializer() {
         // Hands out the single shared serializer instance.
         return (KSerializer)ChatModeRules.ChatModeRulesSerializer.INSTANCE;
      }
   }

   public static final class ChatModeRulesSerializer implements GeneratedSerializer {
      public static final ChatModeRules.ChatModeRulesSerializer INSTANCE = new ChatModeRules.ChatModeRulesSerializer();
      public static final SerialDescriptor descriptor;
      public static final int $stable;

      @Override
      public void serialize(Encoder encoder, Object value) {
         this.encodeValue(encoder, (ChatModeRules)value);
      }

      @Override
      public KSerializer<?>[] typeParametersSerializers() {
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      static {
         // 2 is the element count. addElement assigns indices 0 and 1 in call order, and false
         // marks each element as required.
         PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.soul.ChatModeRules", INSTANCE, 2);
         serialDescriptor.addElement("description", false);
         serialDescriptor.addElement("triggers", false);
         descriptor = serialDescriptor;
         $stable = 8;
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      @Override
      public final KSerializer<?>[] childSerializers() {
         // Pulls the triggers serializer from the shared array, while the description slot uses
         // StringSerializer.INSTANCE because the stored entry is null.
         KSerializer triggersSerializer = ChatModeRules.getChildSerializers()[1];
         return new KSerializer[]{StringSerializer.INSTANCE, triggersSerializer};
      }

      @Override
      public final ChatModeRules deserialize(Decoder decoder) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         KSerializer[] serializers = ChatModeRules.getChildSerializers();
         String description;
         List triggers;
         int seen;
         // Used when the format guarantees elements arrive in order: both are read in a row and
         // seen is set to 3 with no presence checks.
         if (input.decodeSequentially()) {
            description = input.decodeStringElement(desc, 0);
            triggers = (List)input.decodeSerializableElement(desc, 1, serializers[1], null);
            seen = 3;
         } else {
            boolean reading = true;
            seen = 0;
            triggers = null;
            description = null;

            while(reading) {
               // DECODE_DONE (-1) stops the loop. Indices beyond 1 throw UnknownFieldException
               // rather than being skipped.
               int index = input.decodeElementIndex(desc);
               switch(index) {
               case -1:
                  reading = false;
                  break;
               case 0:
                  description = input.decodeStringElement(desc, 0);
                  seen |= 1;
                  break;
               case 1:
                  // The list from any earlier triggers element is supplied as the previous value
                  // to the list serializer.
                  triggers = (List)input.decodeSerializableElement(desc, 1, serializers[1], triggers);
                  seen |= 2;
                  break;
               default:
                  throw new UnknownFieldException(index);
               }
            }
         }

         // Closes the structure first; only afterwards does the constructor check that both bits
         // of seen are set.
         input.endStructure(desc);
         return new ChatModeRules(seen, description, triggers, null);
      }

      /**
       * serialize delegates here, and the calls to begin, write$Self and end must keep this order.
       */
      public final void encodeValue(Encoder encoder, ChatModeRules value) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         ChatModeRules.write$Self(value, output, desc);
         output.endStructure(desc);
      }
   }
}
