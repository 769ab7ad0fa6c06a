/*
 * Holds one scheduled job record, which kotlinx.serialization reads and writes through the nested
 * CronJobSerializer. On decode, the serializer gathers values into locals and sets one bit per
 * element index; the mask-taking constructor then fills defaults for absent optional fields or
 * throws for missing required ones. On encode, writeSelf leaves out optional fields that still
 * hold their defaults. Instances never change, new versions come from copy or copyDefaults, and
 * equality and hashing cover all ten fields. getNextRunAtMs derives the next fire time from the
 * schedule variant and the job's state.
 */
package com.fensavio.cron;
import kotlin.jvm.internal.Intrinsics;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import unnamed.CronExpression;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Longs;
import kotlin.NoWhenBranchMatchedException;

@Serializable
@StabilityInferred(parameters = 1)
public final class CronJob {
   public static final int $stable = 0;
   public static final CronJob.Companion Companion = new CronJob.Companion(null);
   /**
    * Indexed by element position; only slots 5 and 6 (schedule and session) are filled, and the
    * other elements use serializers named directly in writeSelf, deserialize and childSerializers.
    */
   private static final KSerializer<Object>[] $childSerializers;
   private final String id;
   private final String name;
   private final boolean enabled;
   private final long createdAtMs;
   private final long updatedAtMs;
   private final CronSchedule schedule;
   private final CronSessionTarget session;
   private final CronPayload payload;
   private final boolean deleteAfterRun;
   private final CronJobState state;

   static {
      KSerializer[] serializers = new KSerializer[10];
      serializers[5] = CronSchedule.Companion.serializer();
      serializers[6] = CronSessionTarget.Companion.serializer();
      $childSerializers = serializers;
   }

   /**
    * Used by deserialization: seen has the value 1 shl i set when descriptor element i was
    * present, for example 4 for enabled, 64 for session, 256 for deleteAfterRun and 512 for state.
    */
   public CronJob(int seen, String id, String name, boolean enabled, long createdAtMs, long updatedAtMs, CronSchedule schedule, CronSessionTarget session, CronPayload payload, boolean deleteAfterRun, CronJobState state, SerializationConstructorMarker marker) {
      // 187 marks the required fields: id, name, createdAtMs, updatedAtMs, schedule and payload
      if ((seen & 187) != 187) {
         PluginExceptionsKt.throwMissingFieldException(seen, 187, CronJob.CronJobSerializer.INSTANCE.getDescriptor());
      }

      this.id = id;
      this.name = name;
      // Optional fields missing from the input get their defaults: enabled true, session Isolated,
      // deleteAfterRun false and a default-built state. These are the same values writeSelf
      // compares against before leaving a field out.
      if ((seen & 4) == 0) {
         this.enabled = true;
      } else {
         this.enabled = enabled;
      }

      this.createdAtMs = createdAtMs;
      this.updatedAtMs = updatedAtMs;
      this.schedule = schedule;
      if ((seen & 64) == 0) {
         this.session = CronSessionTarget.Isolated.INSTANCE;
      } else {
         this.session = session;
      }

      this.payload = payload;
      if ((seen & 256) == 0) {
         this.deleteAfterRun = false;
      } else {
         this.deleteAfterRun = deleteAfterRun;
      }

      if ((seen & 512) == 0) {
         // Built by the same call that writeSelf compares against, so a job whose state never
         // changed round-trips without writing a state element.
         this.state = new CronJobState(null, null, null, null, null, null, 0, 127, null);
      } else {
         this.state = state;
      }

   }

   /**
    * Constructor for ordinary code: every field must be passed, and reference fields are
    * null-checked, unlike in the deserialization constructor.
    */
   public CronJob(String id, String name, boolean enabled, long createdAtMs, long updatedAtMs, CronSchedule schedule, CronSessionTarget session, CronPayload payload, boolean deleteAfterRun, CronJobState state) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(schedule, "schedule");
      Intrinsics.checkNotNullParameter(session, "session");
      Intrinsics.checkNotNullParameter(payload, "payload");
      Intrinsics.checkNotNullParameter(state, "state");
      this.id = id;
      this.name = name;
      this.enabled = enabled;
      this.createdAtMs = createdAtMs;
      this.updatedAtMs = updatedAtMs;
      this.schedule = schedule;
      this.session = session;
      this.payload = payload;
      this.deleteAfterRun = deleteAfterRun;
      this.state = state;
   }

   public static final KSerializer[] getChildSerializers() {
      return $childSerializers;
   }

   /**
    * Backs default-argument calls to copy: each set bit in mask takes that field from job instead
    * of from the passed argument, using the same bit-per-index layout as the descriptor. For
    * example, mask 1007 (all ten bits except 16) keeps everything except updatedAtMs, so only the
    * new timestamp is applied.
    */
   public static CronJob copyDefaults(CronJob job, String id, String name, boolean enabled, long createdAtMs, long updatedAtMs, CronSchedule schedule, CronSessionTarget session, CronPayload payload, boolean deleteAfterRun, CronJobState state, int mask, Object marker) {
      if ((mask & 1) != 0) {
         id = job.id;
      }

      if ((mask & 2) != 0) {
         name = job.name;
      }

      if ((mask & 4) != 0) {
         enabled = job.enabled;
      }

      if ((mask & 8) != 0) {
         createdAtMs = job.createdAtMs;
      }

      if ((mask & 16) != 0) {
         updatedAtMs = job.updatedAtMs;
      }

      if ((mask & 32) != 0) {
         schedule = job.schedule;
      }

      if ((mask & 64) != 0) {
         session = job.session;
      }

      if ((mask & 128) != 0) {
         payload = job.payload;
      }

      if ((mask & 256) != 0) {
         deleteAfterRun = job.deleteAfterRun;
      }

      if ((mask & 512) != 0) {
         state = job.state;
      }

      return job.copy(id, name, enabled, createdAtMs, updatedAtMs, schedule, session, payload, deleteAfterRun, state);
   }

   /**
    * Writes elements in descriptor order. Required elements are always written; enabled, session,
    * deleteAfterRun and state are skipped when they equal their defaults, unless the encoder is
    * set to encode defaults. For example, an enabled, isolated, non-deleting job with untouched
    * state writes only id, name, createdAtMs, updatedAtMs, schedule and payload.
    */
   public static final void writeSelf$app_release(CronJob job, CompositeEncoder encoder, SerialDescriptor descriptor) {
      KSerializer[] serializers = $childSerializers;
      encoder.encodeStringElement(descriptor, 0, job.id);
      encoder.encodeStringElement(descriptor, 1, job.name);
      // enabled defaults to true, so only a false value forces it out.
      if (encoder.shouldEncodeElementDefault(descriptor, 2) || !job.enabled) {
         encoder.encodeBooleanElement(descriptor, 2, job.enabled);
      }

      encoder.encodeLongElement(descriptor, 3, job.createdAtMs);
      encoder.encodeLongElement(descriptor, 4, job.updatedAtMs);
      encoder.encodeSerializableElement(descriptor, 5, serializers[5], job.schedule);
      if (encoder.shouldEncodeElementDefault(descriptor, 6) || !Intrinsics.areEqual(job.session, CronSessionTarget.Isolated.INSTANCE)) {
         encoder.encodeSerializableElement(descriptor, 6, serializers[6], job.session);
      }

      encoder.encodeSerializableElement(descriptor, 7, CronPayload.CronPayloadSerializer.INSTANCE, job.payload);
      if (encoder.shouldEncodeElementDefault(descriptor, 8) || job.deleteAfterRun) {
         encoder.encodeBooleanElement(descriptor, 8, job.deleteAfterRun);
      }

      if (encoder.shouldEncodeElementDefault(descriptor, 9) || !Intrinsics.areEqual(job.state, new CronJobState(null, null, null, null, null, null, 0, 127, null))) {
         encoder.encodeSerializableElement(descriptor, 9, CronJobState.CronJobStateSerializer.INSTANCE, job.state);
      }

   }

   /**
    * Returns a new instance; the receiver itself is never modified.
    */
   public final CronJob copy(String id, String name, boolean enabled, long createdAtMs, long updatedAtMs, CronSchedule schedule, CronSessionTarget session, CronPayload payload, boolean deleteAfterRun, CronJobState state) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(schedule, "schedule");
      Intrinsics.checkNotNullParameter(session, "session");
      Intrinsics.checkNotNullParameter(payload, "payload");
      Intrinsics.checkNotNullParameter(state, "state");
      return new CronJob(id, name, enabled, createdAtMs, updatedAtMs, schedule, session, payload, deleteAfterRun, state);
   }

   public final boolean getDeleteAfterRun() {
      return this.deleteAfterRun;
   }

   public final boolean getEnabled() {
      return this.enabled;
   }

   public final String getId() {
      return this.id;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Computed on every call rather than stored: At parses its timestamp string, Every adds the
    * interval to a start time, and Cron asks CronExpression for the next fire time of the
    * expression in its time zone.
    */
   public final Long getNextRunAtMs() {
      CronSchedule schedule = this.schedule;
      Long nextRunAtMs;
      if (schedule instanceof CronSchedule.At) {
         nextRunAtMs = Longs.parseTimestampMillis(((CronSchedule.At)schedule).getAt());
      } else if (schedule instanceof CronSchedule.Every) {
         long start;
         // With no recorded last run, the interval counts from the current clock, so the result
         // moves forward on each call; with lastRunAtMs 1,000,000 and everyMs 60,000 the result is
         // 1,060,000.
         Long lastRunAtMs = this.state.getLastRunAtMs();
         if (lastRunAtMs != null) {
            start = lastRunAtMs;
         } else {
            start = System.currentTimeMillis();
         }

         nextRunAtMs = start + ((CronSchedule.Every)this.schedule).getEveryMs();
      } else {
         // A schedule that is not At, Every or Cron throws here instead of yielding a value.
         if (!(schedule instanceof CronSchedule.Cron)) {
            throw new NoWhenBranchMatchedException();
         }

         nextRunAtMs = CronExpression.nextFireTime(((CronSchedule.Cron)this.schedule).getExpr(), ((CronSchedule.Cron)this.schedule).getTz());
      }

      return nextRunAtMs;
   }

   public final CronPayload getPayload() {
      return this.payload;
   }

   public final CronSchedule getSchedule() {
      return this.schedule;
   }

   public final CronJobState getState() {
      return this.state;
   }

   @Override
   public int hashCode() {
      // Combines all ten fields in declaration order with the multiplier 31; these are the fields
      // equals compares, so equal jobs hash alike.
      return ((((((((this.id.hashCode() * 31 + this.name.hashCode()) * 31 + Boolean.hashCode(this.enabled)) * 31 + Long.hashCode(this.createdAtMs)) * 31 + Long.hashCode(this.updatedAtMs)) * 31 + this.schedule.hashCode()) * 31 + this.session.hashCode()) * 31 + this.payload.hashCode()) * 31 + Boolean.hashCode(this.deleteAfterRun)) * 31 + this.state.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      // Compares field by field in declaration order and returns false at the first difference.
      if (this == other) {
         return true;
      } else if (!(other instanceof CronJob)) {
         return false;
      } else {
         CronJob job = (CronJob)other;
         if (!Intrinsics.areEqual(this.id, job.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.name, job.name)) {
            return false;
         } else if (this.enabled != job.enabled) {
            return false;
         } else if (this.createdAtMs != job.createdAtMs) {
            return false;
         } else if (this.updatedAtMs != job.updatedAtMs) {
            return false;
         } else if (!Intrinsics.areEqual(this.schedule, job.schedule)) {
            return false;
         } else if (!Intrinsics.areEqual(this.session, job.session)) {
            return false;
         } else if (!Intrinsics.areEqual(this.payload, job.payload)) {
            return false;
         } else if (this.deleteAfterRun != job.deleteAfterRun) {
            return false;
         } else {
            return Intrinsics.areEqual(this.state, job.state);
         }
      }
   }

   @Override
   public String toString() {
      String id = this.id;
      String name = this.name;
      boolean enabled = this.enabled;
      long createdAtMs = this.createdAtMs;
      long updatedAtMs = this.updatedAtMs;
      CronSchedule schedule = this.schedule;
      CronSessionTarget session = this.session;
      CronPayload payload = this.payload;
      boolean deleteAfterRun = this.deleteAfterRun;
      CronJobState state = this.state;
      return "CronJob(id=" + id + ", name=" + name + ", enabled=" + enabled + ", createdAtMs=" + createdAtMs + ", updatedAtMs=" + updatedAtMs + ", schedule=" + schedule + ", session=" + session + ", payload=" + payload + ", deleteAfterRun=" + deleteAfterRun + ", state=" + state + ")";
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Every call hands back the same serializer object.
       */
      public final KSerializer<CronJob> serializer() {
         return CronJob.CronJobSerializer.INSTANCE;
      }
   }

   /**
    * The order of elements in its descriptor fixes the element indices, and so the bit positions
    * used by the constructor, copyDefaults, writeSelf and deserialize; reordering elements would
    * make all four disagree.
    */
   public static final class CronJobSerializer implements GeneratedSerializer {
      public static final int $stable;
      public static final CronJob.CronJobSerializer INSTANCE = new CronJob.CronJobSerializer();
      private static final SerialDescriptor descriptor;

      static {
         $stable = 8;
         // The second argument of addElement marks an element optional; the four marked true are
         // exactly the ones the mask constructor gives defaults.
         PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.cron.CronJob", INSTANCE, 10);
         generatedDescriptor.addElement("id", false);
         generatedDescriptor.addElement("name", false);
         generatedDescriptor.addElement("enabled", true);
         generatedDescriptor.addElement("createdAtMs", false);
         generatedDescriptor.addElement("updatedAtMs", false);
         generatedDescriptor.addElement("schedule", false);
         generatedDescriptor.addElement("session", true);
         generatedDescriptor.addElement("payload", false);
         generatedDescriptor.addElement("deleteAfterRun", true);
         generatedDescriptor.addElement("state", true);
         descriptor = generatedDescriptor;
      }

      @Override
      public final CronJob deserialize(Decoder decoder) {
         Intrinsics.checkNotNullParameter(decoder, "decoder");
         SerialDescriptor serialDescriptor = CronJob.CronJobSerializer.descriptor;
         CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
         KSerializer[] serializers = CronJob.getChildSerializers();
         int mask = 0;
         CronSchedule schedule = null;
         boolean deleteAfterRun = false;
         String name = null;
         CronPayload payload = null;
         String id = null;
         boolean enabled = false;
         long createdAtMs = 0L;
         CronJobState state = null;
         long updatedAtMs = 0L;
         CronSessionTarget session = null;
         // In sequential mode every element arrives in index order, so all ten are read and mask
         // 1023 marks each one as present.
         if (compositeDecoder.decodeSequentially()) {
            id = compositeDecoder.decodeStringElement(serialDescriptor, 0);
            name = compositeDecoder.decodeStringElement(serialDescriptor, 1);
            enabled = compositeDecoder.decodeBooleanElement(serialDescriptor, 2);
            createdAtMs = compositeDecoder.decodeLongElement(serialDescriptor, 3);
            updatedAtMs = compositeDecoder.decodeLongElement(serialDescriptor, 4);
            schedule = (CronSchedule)compositeDecoder.decodeSerializableElement(serialDescriptor, 5, serializers[5], null);
            session = (CronSessionTarget)compositeDecoder.decodeSerializableElement(serialDescriptor, 6, serializers[6], null);
            payload = (CronPayload)compositeDecoder.decodeSerializableElement(serialDescriptor, 7, CronPayload.CronPayloadSerializer.INSTANCE, null);
            deleteAfterRun = compositeDecoder.decodeBooleanElement(serialDescriptor, 8);
            state = (CronJobState)compositeDecoder.decodeSerializableElement(serialDescriptor, 9, CronJobState.CronJobStateSerializer.INSTANCE, null);
            mask = 1023;
         } else {
            boolean running = true;
            int seen = 0;

            // Otherwise elements come in any order until decodeElementIndex returns -1, and each
            // index read sets its bit; input holding only the six required keys gives seen 187,
            // and the constructor fills in the rest.
            while (running) {
               int index = compositeDecoder.decodeElementIndex(serialDescriptor);
               switch (index) {
                  case -1:
                     running = false;
                     break;
                  case 0:
                     id = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                     seen |= 1;
                     break;
                  case 1:
                     name = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                     seen |= 2;
                     break;
                  case 2:
                     enabled = compositeDecoder.decodeBooleanElement(serialDescriptor, 2);
                     seen |= 4;
                     break;
                  case 3:
                     createdAtMs = compositeDecoder.decodeLongElement(serialDescriptor, 3);
                     seen |= 8;
                     break;
                  case 4:
                     updatedAtMs = compositeDecoder.decodeLongElement(serialDescriptor, 4);
                     seen |= 16;
                     break;
                  case 5:
                     // The value from an earlier occurrence of the same key is handed back to the
                     // decoder as the previous value.
                     schedule = (CronSchedule)compositeDecoder.decodeSerializableElement(serialDescriptor, 5, serializers[5], schedule);
                     seen |= 32;
                     break;
                  case 6:
                     session = (CronSessionTarget)compositeDecoder.decodeSerializableElement(serialDescriptor, 6, serializers[6], session);
                     seen |= 64;
                     break;
                  case 7:
                     payload = (CronPayload)compositeDecoder.decodeSerializableElement(serialDescriptor, 7, CronPayload.CronPayloadSerializer.INSTANCE, payload);
                     seen |= 128;
                     break;
                  case 8:
                     deleteAfterRun = compositeDecoder.decodeBooleanElement(serialDescriptor, 8);
                     seen |= 256;
                     break;
                  case 9:
                     state = (CronJobState)compositeDecoder.decodeSerializableElement(serialDescriptor, 9, CronJobState.CronJobStateSerializer.INSTANCE, state);
                     seen |= 512;
                     break;
                  default:
                     // An index outside 0 to 9 fails the whole decode rather than being skipped.
                     throw new UnknownFieldException(index);
               }
            }

            mask = seen;
         }

         // endStructure runs before the constructor, so a missing required field is reported only
         // after the whole structure has been read.
         compositeDecoder.endStructure(serialDescriptor);
         return new CronJob(mask, id, name, enabled, createdAtMs, updatedAtMs, schedule, session, payload, deleteAfterRun, state, null);
      }

      /**
       * Wraps writeSelf between beginStructure and endStructure; serialize below casts its
       * argument to CronJob and delegates here.
       */
      public final void serializeJob(Encoder encoder, CronJob value) {
         Intrinsics.checkNotNullParameter(encoder, "encoder");
         Intrinsics.checkNotNullParameter(value, "value");
         SerialDescriptor serialDescriptor = CronJob.CronJobSerializer.descriptor;
         CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
         CronJob.writeSelf$app_release(value, compositeEncoder, serialDescriptor);
         compositeEncoder.endStructure(serialDescriptor);
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         this.serializeJob(encoder, (CronJob)value);
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      @Override
      public final KSerializer[] childSerializers() {
         KSerializer[] serializers = CronJob.getChildSerializers();
         KSerializer scheduleSerializer = serializers[5];
         KSerializer sessionSerializer = serializers[6];
         return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE, BooleanSerializer.INSTANCE, LongSerializer.INSTANCE, LongSerializer.INSTANCE, scheduleSerializer, sessionSerializer, CronPayload.CronPayloadSerializer.INSTANCE, BooleanSerializer.INSTANCE, CronJobState.CronJobStateSerializer.INSTANCE};
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }
   }
}
