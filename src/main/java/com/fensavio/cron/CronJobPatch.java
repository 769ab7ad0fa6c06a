/*
 * Describes a partial change to a job, with nullable name, schedule, payload, enabled and
 * deleteAfterRun. Every field defaults to null, and the encoder leaves out null fields unless
 * asked to encode defaults, so an encoded patch carries only the fields that are set.
 * Serializer.deserialize reads elements in order or by index, collects a seen mask, and hands it
 * to the mask-taking constructor, which turns unseen fields into null. Unlike CronJobCreate, it
 * has no session field and no required field, so decoding never fails for a missing element.
 */
package com.fensavio.cron;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
@StabilityInferred(parameters = 1)
public final class CronJobPatch {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);
    /**
     * Child serializers are indexed like the descriptor (0 name to 4 deleteAfterRun). Only
     * schedule has a slot filled here; the others get their serializer passed directly where they
     * are encoded or decoded.
     */
    private static final KSerializer<Object>[] $childSerializers = new KSerializer[]{null, (KSerializer) CronSchedule.Companion.serializer(), null, null, null};
    private final Boolean deleteAfterRun;
    private final Boolean enabled;
    private final String name;
    private final CronPayload payload;
    private final CronSchedule schedule;

    /**
     * Example: seen1 = 9 (bits 1 and 8) keeps name and enabled and sets schedule, payload and
     * deleteAfterRun to null. A field that is absent and a field explicitly decoded as null both
     * end up null, so the result cannot tell them apart.
     */
    public CronJobPatch(int seen1, String name, CronSchedule schedule, CronPayload payload, Boolean enabled, Boolean deleteAfterRun, SerializationConstructorMarker serializationConstructorMarker) {
        // every field is optional and defaults to null
        if ((seen1 & 1) == 0) {
            this.name = null;
        } else {
            this.name = name;
        }
        if ((seen1 & 2) == 0) {
            this.schedule = null;
        } else {
            this.schedule = schedule;
        }
        if ((seen1 & 4) == 0) {
            this.payload = null;
        } else {
            this.payload = payload;
        }
        if ((seen1 & 8) == 0) {
            this.enabled = null;
        } else {
            this.enabled = enabled;
        }
        if ((seen1 & 16) == 0) {
            this.deleteAfterRun = null;
        } else {
            this.deleteAfterRun = deleteAfterRun;
        }
    }

    /**
     * No null checks are made: any combination is accepted, including a patch with every field
     * null.
     */
    public CronJobPatch(String name, CronSchedule cronSchedule, CronPayload cronPayload, Boolean enabled, Boolean deleteAfterRun) {
        this.name = name;
        this.schedule = cronSchedule;
        this.payload = cronPayload;
        this.enabled = enabled;
        this.deleteAfterRun = deleteAfterRun;
    }

    /**
     * Default-argument bridge: bits 1, 2, 4, 8 and 16 of mask each replace the matching parameter
     * with null. For example, mask = 30 keeps only name.
     */
    public CronJobPatch(String name, CronSchedule cronSchedule, CronPayload cronPayload, Boolean enabled, Boolean deleteAfterRun, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : name, (mask & 2) != 0 ? null : cronSchedule, (mask & 4) != 0 ? null : cronPayload, (mask & 8) != 0 ? null : enabled, (mask & 16) != 0 ? null : deleteAfterRun);
    }

    public static final KSerializer[] getChildSerializers() {
        return $childSerializers;
    }

    /**
     * Each element is written only when it is non-null or when shouldEncodeElementDefault is true.
     * In the latter case a null is written explicitly through the nullable encoding. A patch
     * holding only enabled = false therefore encodes as that single element under a format that
     * drops defaults.
     */
    public static final void write$Self$delbridge_release(CronJobPatch self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer<Object>[] kSerializerArr = $childSerializers;
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.name != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.name);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.schedule != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, kSerializerArr[1], self.schedule);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.payload != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, CronPayload.CronPayloadSerializer.INSTANCE, self.payload);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.enabled != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, BooleanSerializer.INSTANCE, self.enabled);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.deleteAfterRun != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, BooleanSerializer.INSTANCE, self.deleteAfterRun);
        }
    }

    public final Boolean getDeleteAfterRun() {
        return this.deleteAfterRun;
    }

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final String getName() {
        return this.name;
    }

    public final CronPayload getPayload() {
        return this.payload;
    }

    /**
     * Compares all five fields with the null-safe areEqual, including the boxed Boolean values, so
     * two patches that are both unset for a field compare equal on it.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CronJobPatch)) {
            return false;
        }
        CronJobPatch cronJobPatch = (CronJobPatch) other;
        if (!Intrinsics.areEqual(this.name, cronJobPatch.name) || !Intrinsics.areEqual(this.schedule, cronJobPatch.schedule) || !Intrinsics.areEqual(this.payload, cronJobPatch.payload) || !Intrinsics.areEqual(this.enabled, cronJobPatch.enabled) || !Intrinsics.areEqual(this.deleteAfterRun, cronJobPatch.deleteAfterRun)) {
            return false;
        }
        return true;
    }

    public final CronSchedule getSchedule() {
        return this.schedule;
    }

    /**
     * A null field contributes 0, and each running total is multiplied by 31 before the next field
     * is added. For example, a patch with every field null hashes to 0. This agrees with equals
     * because both use the same five fields.
     */
    public int hashCode() {
        int enabledHash;
        int deleteAfterRunHash = 0;
        String name = this.name;
        int afterName = (name == null ? 0 : name.hashCode()) * 31;
        CronSchedule cronSchedule = this.schedule;
        int afterSchedule = (afterName + (cronSchedule == null ? 0 : cronSchedule.hashCode())) * 31;
        CronPayload cronPayload = this.payload;
        int afterPayload = (afterSchedule + (cronPayload == null ? 0 : cronPayload.hashCode())) * 31;
        Boolean enabled = this.enabled;
        if (enabled == null) {
            enabledHash = 0;
        } else {
            enabledHash = enabled.hashCode();
        }
        int afterEnabled = (afterPayload + enabledHash) * 31;
        Boolean deleteAfterRun = this.deleteAfterRun;
        if (deleteAfterRun != null) {
            deleteAfterRunHash = deleteAfterRun.hashCode();
        }
        return afterEnabled + deleteAfterRunHash;
    }

    public String toString() {
        String name = this.name;
        CronSchedule cronSchedule = this.schedule;
        CronPayload cronPayload = this.payload;
        Boolean enabled = this.enabled;
        Boolean deleteAfterRun = this.deleteAfterRun;
        return "CronJobPatch(name=" + name + ", schedule=" + cronSchedule + ", payload=" + cronPayload + ", enabled=" + enabled + ", deleteAfterRun=" + deleteAfterRun + ")";
    }

    public static final class Serializer implements GeneratedSerializer<CronJobPatch> {
        public static final Serializer INSTANCE;
        public static final int $stable = 8;
        private static final SerialDescriptor descriptor;

        private Serializer() {
        }

        static {
            Serializer serializer = new Serializer();
            INSTANCE = serializer;
            // All five elements are marked optional, matching the constructor, which needs no bit
            // to be set.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.cron.CronJobPatch", serializer, 5);
            pluginGeneratedSerialDescriptor.addElement("name", true);
            pluginGeneratedSerialDescriptor.addElement("schedule", true);
            pluginGeneratedSerialDescriptor.addElement("payload", true);
            pluginGeneratedSerialDescriptor.addElement("enabled", true);
            pluginGeneratedSerialDescriptor.addElement("deleteAfterRun", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] childSerializers() {
            KSerializer[] kSerializerArr = CronJobPatch.getChildSerializers();
            // Every child serializer is wrapped in getNullable because any field may be null, both
            // when encoded and when decoded.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(kSerializerArr[1]), BuiltinSerializersKt.getNullable(CronPayload.CronPayloadSerializer.INSTANCE), BuiltinSerializersKt.getNullable(BooleanSerializer.INSTANCE), BuiltinSerializersKt.getNullable(BooleanSerializer.INSTANCE)};
        }

        @Override
        public CronJobPatch deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(desc);
            KSerializer[] childSerializers = CronJobPatch.getChildSerializers();
            String name = null;
            // In sequential mode every element is read, possibly as null, so the constructor
            // receives 31 (all five bits) and keeps each decoded value as it is.
            if (beginStructure.decodeSequentially()) {
                String decodedName = beginStructure.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, null);
                CronSchedule decodedSchedule = (CronSchedule) beginStructure.decodeNullableSerializableElement(desc, 1, childSerializers[1], null);
                CronPayload decodedPayload = (CronPayload) beginStructure.decodeNullableSerializableElement(desc, 2, CronPayload.CronPayloadSerializer.INSTANCE, null);
                BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
                CronSchedule scheduleValue = decodedSchedule;
                name = decodedName;
                Boolean decodedEnabled = (Boolean) beginStructure.decodeNullableSerializableElement(desc, 3, booleanSerializer, null);
                CronPayload payloadValue = decodedPayload;
                Boolean decodedDeleteAfterRun = (Boolean) beginStructure.decodeNullableSerializableElement(desc, 4, booleanSerializer, null);
                beginStructure.endStructure(desc);
                return new CronJobPatch(31, name, scheduleValue, payloadValue, decodedEnabled, decodedDeleteAfterRun, (SerializationConstructorMarker) null);
            }
            boolean decoding = true;
            int seenMask = 0;
            CronSchedule readSchedule = null;
            CronPayload readPayload = null;
            Boolean readEnabled = null;
            Boolean readDeleteAfterRun = null;
            // decodeElementIndex yields the next element index or -1 to stop. Each of indices 0 to
            // 4 sets its bit, and any other index throws UnknownFieldException.
            while (decoding) {
                int decodeElementIndex = beginStructure.decodeElementIndex(desc);
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex == 0) {
                        name = beginStructure.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, name);
                        seenMask |= 1;
                    } else if (decodeElementIndex == 1) {
                        readSchedule = (CronSchedule) beginStructure.decodeNullableSerializableElement(desc, 1, childSerializers[1], readSchedule);
                        seenMask |= 2;
                    } else if (decodeElementIndex == 2) {
                        readPayload = (CronPayload) beginStructure.decodeNullableSerializableElement(desc, 2, CronPayload.CronPayloadSerializer.INSTANCE, readPayload);
                        seenMask |= 4;
                    } else if (decodeElementIndex == 3) {
                        readEnabled = (Boolean) beginStructure.decodeNullableSerializableElement(desc, 3, BooleanSerializer.INSTANCE, readEnabled);
                        seenMask |= 8;
                    } else if (decodeElementIndex == 4) {
                        readDeleteAfterRun = (Boolean) beginStructure.decodeNullableSerializableElement(desc, 4, BooleanSerializer.INSTANCE, readDeleteAfterRun);
                        seenMask |= 16;
                    } else {
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                } else {
                    decoding = false;
                }
            }
            // The structure is closed before construction; because nothing is required, any mask
            // from 0 to 31 produces a valid patch.
            beginStructure.endStructure(desc);
            return new CronJobPatch(seenMask, name, readSchedule, readPayload, readEnabled, readDeleteAfterRun, (SerializationConstructorMarker) null);
        }

        @Override
        public void serialize(Encoder encoder, CronJobPatch value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(desc);
            CronJobPatch.write$Self$delbridge_release(value, beginStructure, desc);
            beginStructure.endStructure(desc);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the singleton serializer used to encode and decode patches.
         */
        public final KSerializer<CronJobPatch> serializer() {
            return CronJobPatch.Serializer.INSTANCE;
        }
    }
}
