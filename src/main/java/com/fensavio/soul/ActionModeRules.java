/*
 * Holds a description string and a list of trigger strings, together with the
 * kotlinx.serialization code that encodes and decodes them. ActionModeRulesSerializer is the entry
 * point. deserialize reads both elements and records which ones were present in a bitmask. It then
 * hands that mask to the marker constructor, which throws when either field is missing. Encoding
 * goes through write$Self, which writes the elements in index order.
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
 * Rules for action mode: a description and its list of triggers.
 */
@Serializable
@StabilityInferred(
   parameters = 0
)
public final class ActionModeRules {
   public static final ActionModeRules.Companion Companion = new ActionModeRules.Companion(null);
   public static final int $stable;
   public static final KSerializer[] $childSerializers;
   public final String description;
   public final List triggers;

   static {
      $stable = 8;
      // Slot 0 is null because description is written directly with encodeStringElement. Slot 1 is
      // the ArrayList-of-strings serializer, shared by childSerializers, write$Self and
      // deserialize.
      $childSerializers = new KSerializer[]{null, new ArrayListSerializer<>(StringSerializer.INSTANCE)};
   }

   /**
    * Worked example: input with only description gives seen = 1, and 1 & 3 = 1, which is not 3, so
    * the missing-field exception is raised using this descriptor. With both fields present, seen =
    * 3 and both are stored.
    */
   public ActionModeRules(int seen, String description, List triggers, SerializationConstructorMarker marker) {
      // each bit of seen marks a decoded field; both fields are required
      if (3 != (seen & 3)) {
         PluginExceptionsKt.throwMissingFieldException(seen, 3, ActionModeRules.ActionModeRulesSerializer.INSTANCE.getDescriptor());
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
      builder.append("ActionModeRules(description=").append(this.description);
      return builder.append(", triggers=").append(this.triggers).append(')').toString();
   }

   @Override
   public int hashCode() {
      // For a description hash h and a triggers hash t, the result is h * 31 + t, which wraps on
      // int overflow.
      int result = this.description.hashCode();
      return result * 31 + this.triggers.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ActionModeRules)) {
         return false;
      } else {
         ActionModeRules rules = (ActionModeRules)other;
         // Intrinsics.areEqual is a null-tolerant equals. List equality compares triggers element
         // by element in order, so the same strings in another order are unequal.
         if (!Intrinsics.areEqual(this.description, rules.description)) {
            return false;
         } else if (!Intrinsics.areEqual(this.triggers, rules.triggers)) {
            return false;
         } else {
            return true;
         }
      }
   }

   public static final void write$Self(ActionModeRules self, CompositeEncoder output, SerialDescriptor serialDesc) {
      KSerializer[] serializers = $childSerializers;
      // Writes description at index 0 and triggers at index 1, the same indices the descriptor
      // declares and deserialize reads.
      output.encodeStringElement(serialDesc, 0, self.description);
      output.encodeSerializableElement(serialDesc, 1, serializers[1], self.triggers);
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<ActionModeRules> serializer() {
         // Returns the shared singleton serializer, which holds no per-call state.
         return (KSerializer)ActionModeRules.ActionModeRulesSerializer.INSTANCE;
      }
   }

   public static final class ActionModeRulesSerializer implements GeneratedSerializer {
      public static final ActionModeRules.ActionModeRulesSerializer INSTANCE = new ActionModeRules.ActionModeRulesSerializer();
      public static final SerialDescriptor descriptor;
      public static final int $stable;

      @Override
      public void serialize(Encoder encoder, Object value) {
         this.encodeValue(encoder, (ActionModeRules)value);
      }

      @Override
      public KSerializer<?>[] typeParametersSerializers() {
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      static {
         // The serial name is the fully qualified class name. Each false flag marks an element as
         // not optional, which is why the constructor demands both bits.
         PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.soul.ActionModeRules", INSTANCE, 2);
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
         // Reuses the list serializer from the shared array. Slot 0 is filled with
         // StringSerializer here because the stored slot is null.
         KSerializer triggersSerializer = ActionModeRules.getChildSerializers()[1];
         return new KSerializer[]{StringSerializer.INSTANCE, triggersSerializer};
      }

      @Override
      public final ActionModeRules deserialize(Decoder decoder) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         KSerializer[] serializers = ActionModeRules.getChildSerializers();
         String description;
         List triggers;
         int seen;
         // Fast path for formats that promise every element in index order: both elements are read
         // without checks and seen is set to 3 directly.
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
               // -1 is CompositeDecoder.DECODE_DONE and ends the loop. Any index other than 0 or 1
               // is rejected with UnknownFieldException.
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
                  // Any list decoded earlier is passed as the previous value, so a repeated
                  // triggers element reaches the list serializer together with what was already
                  // read.
                  triggers = (List)input.decodeSerializableElement(desc, 1, serializers[1], triggers);
                  seen |= 2;
                  break;
               default:
                  throw new UnknownFieldException(index);
               }
            }
         }

         // The structure is closed before the constructor runs its missing-field check.
         input.endStructure(desc);
         return new ActionModeRules(seen, description, triggers, null);
      }

      /**
       * Called by serialize. beginStructure, write$Self and endStructure must run in this order so
       * the format can frame the object.
       */
      public final void encodeValue(Encoder encoder, ActionModeRules value) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         ActionModeRules.write$Self(value, output, desc);
         output.endStructure(desc);
      }
   }
}
