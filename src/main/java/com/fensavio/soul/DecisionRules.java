/*
 * Holds a ChatModeRules value and an ActionModeRules value, and converts the pair to and from a
 * kotlinx.serialization structure keyed chat_mode and action_mode. Decoding runs through the
 * nested serializer. deserialize reads the elements into locals, records each one it sees as a bit
 * in seen1, closes the structure and passes the mask to the constructor, which throws if either
 * key was absent. Encoding runs the other way: write opens a structure, writeSelf emits both
 * elements in index order, and write closes it. Companion.serializer hands out the single shared
 * serializer instance.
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


@Serializable
@StabilityInferred(parameters = 0)
public final class DecisionRules {
   public static final DecisionRules.Companion Companion = new DecisionRules.Companion((DefaultConstructorMarker)null);
   public static final int $stable = 8;
   public final ChatModeRules chatMode;
   public final ActionModeRules actionMode;

   // seen1 carries one bit per field read from the input; both fields are required
   public DecisionRules(int seen1, ChatModeRules chatMode, ActionModeRules actionMode, SerializationConstructorMarker marker) {
      // Masking with 3 keeps bits 0 and 1. Input holding only chat_mode yields seen1 = 1, and 1 &
      // 3 = 1 differs from 3, so the library throws a missing-field exception built from the
      // descriptor's element names.
      if ((seen1 & 3) != 3) {
         PluginExceptionsKt.throwMissingFieldException(seen1, 3, DecisionRules.DecisionRulesSerializer.INSTANCE.getDescriptor());
      }

      this.chatMode = chatMode;
      this.actionMode = actionMode;
   }

   /**
    * Both elements are always written, at indices 0 and 1. These indices must match the order in
    * which the names were added to the descriptor in the serializer's static block, or keys and
    * values would be paired wrongly.
    */
   public static final void writeSelf(DecisionRules self, CompositeEncoder output, SerialDescriptor serialDesc) {
      output.encodeSerializableElement(serialDesc, 0, ChatModeRules.ChatModeRulesSerializer.INSTANCE, self.chatMode);
      output.encodeSerializableElement(serialDesc, 1, ActionModeRules.ActionModeRulesSerializer.INSTANCE, self.actionMode);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DecisionRules)) {
         return false;
      } else {
         DecisionRules rules = (DecisionRules)other;
         if (!Intrinsics.areEqual(this.chatMode, rules.chatMode)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.actionMode, rules.actionMode);
         }
      }
   }

   public int hashCode() {
      // Calls hashCode on both fields directly, so it relies on neither being null; the 31
      // multiplier folds them in declaration order.
      return this.chatMode.hashCode() * 31 + this.actionMode.hashCode();
   }

   public String toString() {
      // Uses the serial key names, not the Java field names.
      return "DecisionRules(chat_mode=" + this.chatMode + ", action_mode=" + this.actionMode + ")";
   }

   public static final class DecisionRulesSerializer implements GeneratedSerializer {
      public static final DecisionRules.DecisionRulesSerializer INSTANCE;
      public static final int $stable = 8;
      public static final SerialDescriptor descriptor;

      public KSerializer<?>[] childSerializers() {
         KSerializer[] serializers = new KSerializer[]{(KSerializer)ChatModeRules.ChatModeRulesSerializer.INSTANCE, (KSerializer)ActionModeRules.ActionModeRulesSerializer.INSTANCE};
         return serializers;
      }

      public DecisionRules deserialize(Decoder decoder) {
         Intrinsics.checkNotNullParameter(decoder, "decoder");
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(descriptor);
         ChatModeRules chatMode = null;
         ActionModeRules actionMode = null;
         int seen1 = 0;
         // When the format reports sequential decoding, every element arrives once in index order
         // without keys. Both are therefore read back to back and the mask is set to 3 outright.
         if (input.decodeSequentially()) {
            chatMode = (ChatModeRules)input.decodeSerializableElement(descriptor, 0, ChatModeRules.ChatModeRulesSerializer.INSTANCE, (Object)null);
            actionMode = (ActionModeRules)input.decodeSerializableElement(descriptor, 1, ActionModeRules.ActionModeRulesSerializer.INSTANCE, (Object)null);
            seen1 = 3;
         } else {
            boolean reading = true;

            while(reading) {
               // Returns the index of the next element found in the input, or -1 once the
               // structure is exhausted.
               int index = input.decodeElementIndex(descriptor);
               int updatedSeen = seen1;
               switch (index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     // The value decoded so far is handed over as the previous value, so a
                     // repeated key is read again rather than rejected; the bit is simply set once
                     // more.
                     chatMode = (ChatModeRules)input.decodeSerializableElement(descriptor, 0, ChatModeRules.ChatModeRulesSerializer.INSTANCE, chatMode);
                     updatedSeen = seen1 | 1;
                     break;
                  case 1:
                     actionMode = (ActionModeRules)input.decodeSerializableElement(descriptor, 1, ActionModeRules.ActionModeRulesSerializer.INSTANCE, actionMode);
                     updatedSeen = seen1 | 2;
                     break;
                  default:
                     // Any index other than 0 or 1 aborts decoding.
                     throw new UnknownFieldException(index);
               }

               seen1 = updatedSeen;
            }
         }

         SerializationConstructorMarker marker = (SerializationConstructorMarker)null;
         // The structure is closed before the constructor validates the mask, so the decoder has
         // finished with it even if construction then throws.
         input.endStructure(descriptor);
         return new DecisionRules(seen1, chatMode, actionMode, marker);
      }

      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public void serialize(Encoder encoder, Object value) {
         this.write(encoder, (DecisionRules)value);
      }

      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      public DecisionRulesSerializer() {
      }

      public void write(Encoder encoder, DecisionRules value) {
         Intrinsics.checkNotNullParameter(encoder, "encoder");
         Intrinsics.checkNotNullParameter(value, "value");
         SerialDescriptor descriptor = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(descriptor);
         DecisionRules.writeSelf(value, output, descriptor);
         output.endStructure(descriptor);
      }

      static {
         // INSTANCE is assigned first because the descriptor keeps a reference to the serializer;
         // 2 is the element count.
         DecisionRules.DecisionRulesSerializer serializer = new DecisionRules.DecisionRulesSerializer();
         INSTANCE = serializer;
         descriptor = (SerialDescriptor)(new PluginGeneratedSerialDescriptor("com.fensavio.soul.DecisionRules", (GeneratedSerializer)INSTANCE, 2));
         PluginGeneratedSerialDescriptor generatedDescriptor = (PluginGeneratedSerialDescriptor)descriptor;
         // The false flag marks each element as required, in line with the all-bits check in the
         // constructor.
         generatedDescriptor.addElement("chat_mode", false);
         generatedDescriptor.addElement("action_mode", false);
      }
   }

   public static final class Companion {
      public Companion() {
      }

      /**
       * Returns the one shared serializer rather than creating a new one per call.
       */
      public final KSerializer<DecisionRules> serializer() {
         return (KSerializer)DecisionRules.DecisionRulesSerializer.INSTANCE;
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
