/*
 * Holds the scheduling and run record of one cron job as an immutable value: the next, current and
 * last run times in milliseconds, the last status, error and duration, and a count of consecutive
 * errors. New states come from the plain constructor, or from copy and copy$default, which start
 * from an existing instance and replace chosen fields. CronJobStateSerializer decodes whichever
 * elements are present, records them in a seen-mask and passes it to the mask constructor, so any
 * absent element falls back to null or zero. Encoding goes through write$Self$cron_release, which
 * leaves out elements at their default unless the encoder asks for defaults. The Companion returns
 * the single serializer instance.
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
@StabilityInferred(parameters = 1)
public final class CronJobState {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);
    /**
     * Serializers indexed by element position. Only slot 3 (lastRunStatus) is filled, with the
     * serializer from the status type's own companion. The other elements use built-in serializers
     * named directly at each call, so their slots stay null.
     */
    private static final KSerializer<Object>[] $childSerializers = new KSerializer[]{null, null, null, CronRunStatus.Companion.serializer(), null, null, null};
    /**
     * The nullable fields use null as their default, both in the constructors and in the encoder's
     * test for whether to write an element.
     */
    private final Long nextRunAtMs;
    private final Long runningAtMs;
    private final Long lastRunAtMs;
    private final CronRunStatus lastRunStatus;
    private final String lastError;
    private final Long lastDurationMs;
    /**
     * Defaults to 0 on every construction path, and a value of 0 is not written unless the encoder
     * asks for defaults.
     */
    private final int consecutiveErrors;

    /**
     * Used by deserialize. Bit n of mask (1 << n) is set when element n was read from the input,
     * and a clear bit gives the field its default whatever the argument holds. For example, mask
     * 65 (1 + 64) keeps nextRunAtMs and consecutiveErrors and leaves the other five fields null.
     * No element is required, so no mask value is rejected.
     */
    public CronJobState(int mask, Long nextRunAtMs, Long runningAtMs, Long lastRunAtMs, CronRunStatus lastRunStatus, String lastError, Long lastDurationMs, int consecutiveErrors, SerializationConstructorMarker serializationConstructorMarker) {
        if ((mask & 1) == 0) {
            this.nextRunAtMs = null;
        } else {
            this.nextRunAtMs = nextRunAtMs;
        }
        if ((mask & 2) == 0) {
            this.runningAtMs = null;
        } else {
            this.runningAtMs = runningAtMs;
        }
        if ((mask & 4) == 0) {
            this.lastRunAtMs = null;
        } else {
            this.lastRunAtMs = lastRunAtMs;
        }
        if ((mask & 8) == 0) {
            this.lastRunStatus = null;
        } else {
            this.lastRunStatus = lastRunStatus;
        }
        if ((mask & 16) == 0) {
            this.lastError = null;
        } else {
            this.lastError = lastError;
        }
        if ((mask & 32) == 0) {
            this.lastDurationMs = null;
        } else {
            this.lastDurationMs = lastDurationMs;
        }
        if ((mask & 64) == 0) {
            this.consecutiveErrors = 0;
        } else {
            this.consecutiveErrors = consecutiveErrors;
        }
    }

    /**
     * Stores every value as given, without checks, so a negative consecutiveErrors or a null
     * status is kept as is.
     */
    public CronJobState(Long nextRunAtMs, Long runningAtMs, Long lastRunAtMs, CronRunStatus lastRunStatus, String lastError, Long lastDurationMs, int consecutiveErrors) {
        this.nextRunAtMs = nextRunAtMs;
        this.runningAtMs = runningAtMs;
        this.lastRunAtMs = lastRunAtMs;
        this.lastRunStatus = lastRunStatus;
        this.lastError = lastError;
        this.lastDurationMs = lastDurationMs;
        this.consecutiveErrors = consecutiveErrors;
    }

    /**
     * Default-argument entry point. Here a set bit means the caller left that argument out, the
     * reverse of the serialization constructor, and the field becomes null or 0. For example, mask
     * 127 yields an all-null state with zero errors.
     */
    public CronJobState(Long nextRunAtMs, Long runningAtMs, Long lastRunAtMs, CronRunStatus lastRunStatus, String lastError, Long lastDurationMs, int consecutiveErrors, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : nextRunAtMs, (mask & 2) != 0 ? null : runningAtMs, (mask & 4) != 0 ? null : lastRunAtMs, (mask & 8) != 0 ? null : lastRunStatus, (mask & 16) != 0 ? null : lastError, (mask & 32) != 0 ? null : lastDurationMs, (mask & 64) != 0 ? 0 : consecutiveErrors);
    }

    /**
     * Lets deserialize reach the status serializer in slot 3.
     */
    public static final KSerializer[] getChildSerializers() {
        return $childSerializers;
    }

    /**
     * A set bit in mask keeps the existing instance's field, and a clear bit takes the passed
     * argument. For example, mask 126 (every bit except bit 0) replaces only nextRunAtMs and
     * copies the other six fields from cronJobState.
     */
    public static CronJobState copy$default(CronJobState cronJobState, Long nextRunAtMs, Long runningAtMs, Long lastRunAtMs, CronRunStatus lastRunStatus, String lastError, Long lastDurationMs, int consecutiveErrors, int mask, Object obj) {
        if ((mask & 1) != 0) {
            nextRunAtMs = cronJobState.nextRunAtMs;
        }
        if ((mask & 2) != 0) {
            runningAtMs = cronJobState.runningAtMs;
        }
        if ((mask & 4) != 0) {
            lastRunAtMs = cronJobState.lastRunAtMs;
        }
        if ((mask & 8) != 0) {
            lastRunStatus = cronJobState.lastRunStatus;
        }
        if ((mask & 16) != 0) {
            lastError = cronJobState.lastError;
        }
        if ((mask & 32) != 0) {
            lastDurationMs = cronJobState.lastDurationMs;
        }
        if ((mask & 64) != 0) {
            consecutiveErrors = cronJobState.consecutiveErrors;
        }
        return cronJobState.copy(nextRunAtMs, runningAtMs, lastRunAtMs, lastRunStatus, lastError, lastDurationMs, consecutiveErrors);
    }

    /**
     * Writes the elements in descriptor order, so each index matches an addElement call in the
     * serializer. An element is written when the encoder wants defaults or the value differs from
     * its default. An all-default state can therefore encode as an empty structure, and it decodes
     * back to an equal state through the mask constructor.
     */
    public static final void write$Self$cron_release(CronJobState cronJobState, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
        KSerializer<Object>[] serializers = $childSerializers;
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || cronJobState.nextRunAtMs != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 0, LongSerializer.INSTANCE, cronJobState.nextRunAtMs);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || cronJobState.runningAtMs != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, LongSerializer.INSTANCE, cronJobState.runningAtMs);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || cronJobState.lastRunAtMs != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, cronJobState.lastRunAtMs);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || cronJobState.lastRunStatus != null) {
            // The status has no built-in serializer, so the one in the child table is used.
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 3, serializers[3], cronJobState.lastRunStatus);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || cronJobState.lastError != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, cronJobState.lastError);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || cronJobState.lastDurationMs != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 5, LongSerializer.INSTANCE, cronJobState.lastDurationMs);
        }
        // Written as a primitive int, with 0 as the default in place of null.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || cronJobState.consecutiveErrors != 0) {
            compositeEncoder.encodeIntElement(serialDescriptor, 6, cronJobState.consecutiveErrors);
        }
    }

    /**
     * Returns a new instance and leaves this one unchanged. Because every field is final, sharing
     * the referenced values between the two instances is harmless.
     */
    public final CronJobState copy(Long nextRunAtMs, Long runningAtMs, Long lastRunAtMs, CronRunStatus lastRunStatus, String lastError, Long lastDurationMs, int consecutiveErrors) {
        return new CronJobState(nextRunAtMs, runningAtMs, lastRunAtMs, lastRunStatus, lastError, lastDurationMs, consecutiveErrors);
    }

    public final int getConsecutiveErrors() {
        return this.consecutiveErrors;
    }

    public final String getLastError() {
        return this.lastError;
    }

    /**
     * Compares all seven fields. The Long and String fields go through Intrinsics.areEqual, which
     * accepts nulls and compares by value. The status is compared with !=, so two statuses match
     * only when they are the same instance.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CronJobState)) {
            return false;
        }
        CronJobState cronJobState = (CronJobState) obj;
        if (!Intrinsics.areEqual(this.nextRunAtMs, cronJobState.nextRunAtMs) || !Intrinsics.areEqual(this.runningAtMs, cronJobState.runningAtMs) || !Intrinsics.areEqual(this.lastRunAtMs, cronJobState.lastRunAtMs) || this.lastRunStatus != cronJobState.lastRunStatus || !Intrinsics.areEqual(this.lastError, cronJobState.lastError) || !Intrinsics.areEqual(this.lastDurationMs, cronJobState.lastDurationMs) || this.consecutiveErrors != cronJobState.consecutiveErrors) {
            return false;
        }
        return true;
    }

    public final Long getLastRunAtMs() {
        return this.lastRunAtMs;
    }

    public final CronRunStatus getLastRunStatus() {
        return this.lastRunStatus;
    }

    public final Long getNextRunAtMs() {
        return this.nextRunAtMs;
    }

    /**
     * Folds the fields in declaration order with multiplier 31, counting a null field as 0. Any
     * two states that equals treats as equal get the same hash.
     */
    public int hashCode() {
        Long nextRunAtMs = this.nextRunAtMs;
        int i = 0;
        int hashCode = (nextRunAtMs == null ? 0 : nextRunAtMs.hashCode()) * 31;
        Long runningAtMs = this.runningAtMs;
        int hashCode2 = (hashCode + (runningAtMs == null ? 0 : runningAtMs.hashCode())) * 31;
        Long lastRunAtMs = this.lastRunAtMs;
        int hashCode3 = (hashCode2 + (lastRunAtMs == null ? 0 : lastRunAtMs.hashCode())) * 31;
        CronRunStatus lastRunStatus = this.lastRunStatus;
        int hashCode4 = (hashCode3 + (lastRunStatus == null ? 0 : lastRunStatus.hashCode())) * 31;
        String lastError = this.lastError;
        int hashCode5 = (hashCode4 + (lastError == null ? 0 : lastError.hashCode())) * 31;
        Long lastDurationMs = this.lastDurationMs;
        // i is still 0 here, so a null lastDurationMs adds nothing to the hash.
        if (lastDurationMs != null) {
            i = lastDurationMs.hashCode();
        }
        return ((hashCode5 + i) * 31) + Integer.hashCode(this.consecutiveErrors);
    }

    public final Long getRunningAtMs() {
        return this.runningAtMs;
    }

    /**
     * Prints every field, nulls included, in declaration order.
     */
    public String toString() {
        Long nextRunAtMs = this.nextRunAtMs;
        Long runningAtMs = this.runningAtMs;
        Long lastRunAtMs = this.lastRunAtMs;
        CronRunStatus lastRunStatus = this.lastRunStatus;
        String lastError = this.lastError;
        Long lastDurationMs = this.lastDurationMs;
        int consecutiveErrors = this.consecutiveErrors;
        return "CronJobState(nextRunAtMs=" + nextRunAtMs + ", runningAtMs=" + runningAtMs + ", lastRunAtMs=" + lastRunAtMs + ", lastRunStatus=" + lastRunStatus + ", lastError=" + lastError + ", lastDurationMs=" + lastDurationMs + ", consecutiveErrors=" + consecutiveErrors + ")";
    }

    /**
     * Single serializer shared through INSTANCE and the Companion. The descriptor built below
     * fixes the element names and indices that both encoding and decoding rely on.
     */
    public static final class CronJobStateSerializer implements GeneratedSerializer<CronJobState> {
        public static final int $stable = 8;
        public static final CronJobStateSerializer INSTANCE;
        private static final SerialDescriptor descriptor;

        static {
            CronJobStateSerializer cronJobStateSerializer = new CronJobStateSerializer();
            INSTANCE = cronJobStateSerializer;
            // The descriptor has seven elements, all marked optional (true). Renaming or
            // reordering them changes the wire names and the index of every element in
            // write$Self$cron_release and deserialize.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.cron.CronJobState", cronJobStateSerializer, 7);
            pluginGeneratedSerialDescriptor.addElement("nextRunAtMs", true);
            pluginGeneratedSerialDescriptor.addElement("runningAtMs", true);
            pluginGeneratedSerialDescriptor.addElement("lastRunAtMs", true);
            pluginGeneratedSerialDescriptor.addElement("lastRunStatus", true);
            pluginGeneratedSerialDescriptor.addElement("lastError", true);
            pluginGeneratedSerialDescriptor.addElement("lastDurationMs", true);
            pluginGeneratedSerialDescriptor.addElement("consecutiveErrors", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public CronJobState deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor2);
            KSerializer[] serializers = CronJobState.getChildSerializers();
            Long nextRunAtMs;
            Long runningAtMs;
            Long lastRunAtMs;
            CronRunStatus lastRunStatus;
            String lastError;
            Long lastDurationMs;
            int consecutiveErrors;
            // bit n set when element n was present in the input
            int seenMask;
            // When the format reports that it decodes sequentially, every element arrives in index
            // order. Each one is read directly, and all seven bits are marked seen (127 = bits 0
            // to 6).
            if (input.decodeSequentially()) {
                LongSerializer longSerializer = LongSerializer.INSTANCE;
                nextRunAtMs = input.decodeNullableSerializableElement(descriptor2, 0, longSerializer, null);
                runningAtMs = input.decodeNullableSerializableElement(descriptor2, 1, longSerializer, null);
                lastRunAtMs = input.decodeNullableSerializableElement(descriptor2, 2, longSerializer, null);
                lastRunStatus = (CronRunStatus) input.decodeNullableSerializableElement(descriptor2, 3, serializers[3], null);
                lastError = input.decodeNullableSerializableElement(descriptor2, 4, StringSerializer.INSTANCE, null);
                lastDurationMs = input.decodeNullableSerializableElement(descriptor2, 5, longSerializer, null);
                consecutiveErrors = input.decodeIntElement(descriptor2, 6);
                seenMask = 127;
            } else {
                // Otherwise elements may come in any order or be missing. The loop reads indices
                // until decodeElementIndex returns -1, and fields never read keep the null or 0
                // set here.
                boolean readMore = true;
                consecutiveErrors = 0;
                lastDurationMs = null;
                nextRunAtMs = null;
                runningAtMs = null;
                lastRunAtMs = null;
                lastRunStatus = null;
                lastError = null;
                seenMask = 0;
                while (readMore) {
                    int index = input.decodeElementIndex(descriptor2);
                    switch (index) {
                        case -1:
                            readMore = false;
                            continue;
                        case 0:
                            // The current value is passed as the previous value, so if an index
                            // repeats, the decoder receives the earlier result and the last read
                            // is stored.
                            nextRunAtMs = input.decodeNullableSerializableElement(descriptor2, 0, LongSerializer.INSTANCE, nextRunAtMs);
                            seenMask |= 1;
                            continue;
                        case 1:
                            runningAtMs = input.decodeNullableSerializableElement(descriptor2, 1, LongSerializer.INSTANCE, runningAtMs);
                            seenMask |= 2;
                            continue;
                        case 2:
                            lastRunAtMs = input.decodeNullableSerializableElement(descriptor2, 2, LongSerializer.INSTANCE, lastRunAtMs);
                            seenMask |= 4;
                            continue;
                        case 3:
                            lastRunStatus = (CronRunStatus) input.decodeNullableSerializableElement(descriptor2, 3, serializers[3], lastRunStatus);
                            seenMask |= 8;
                            continue;
                        case 4:
                            lastError = input.decodeNullableSerializableElement(descriptor2, 4, StringSerializer.INSTANCE, lastError);
                            seenMask |= 16;
                            continue;
                        case 5:
                            lastDurationMs = input.decodeNullableSerializableElement(descriptor2, 5, LongSerializer.INSTANCE, lastDurationMs);
                            seenMask |= 32;
                            continue;
                        case 6:
                            consecutiveErrors = input.decodeIntElement(descriptor2, 6);
                            seenMask |= 64;
                            continue;
                        // An index outside 0 to 6 aborts decoding with UnknownFieldException.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the object is built. Construction goes through the
            // mask constructor, so unseen elements get their defaults.
            input.endStructure(descriptor2);
            return new CronJobState(seenMask, nextRunAtMs, runningAtMs, lastRunAtMs, lastRunStatus, lastError, lastDurationMs, consecutiveErrors, null);
        }

        @Override
        public void serialize(Encoder encoder, CronJobState value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor2);
            // Delegates to write$Self$cron_release, between the begin and end of the structure, so
            // encoding is defined in one place.
            CronJobState.write$Self$cron_release(value, output, descriptor2);
            output.endStructure(descriptor2);
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // Lists the element types in descriptor order: six nullable wrappers, with the status
            // wrapper built from slot 3, and a plain int serializer for consecutiveErrors.
            KSerializer<Object>[] serializers = CronJobState.$childSerializers;
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            return new KSerializer[]{BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(serializers[3]), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(longSerializer), IntSerializer.INSTANCE};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the shared singleton, so every caller uses the same descriptor.
         */
        public final KSerializer<CronJobState> serializer() {
            return CronJobStateSerializer.INSTANCE;
        }
    }
}
