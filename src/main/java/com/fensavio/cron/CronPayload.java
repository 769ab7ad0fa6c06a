/*
 * Describes the work of a cron job: a required message, plus an optional model, an optional
 * timeout in seconds and a light-context flag that defaults to false. CronPayloadSerializer reads
 * the elements into a seen-mask and builds through the mask constructor, which throws if message
 * was never read and fills the other fields with null or false. write$Self$cron_release always
 * writes message and writes each other element only when it differs from its default or the
 * encoder asks for defaults. The Companion returns the single serializer.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
@StabilityInferred(parameters = 1)
public final class CronPayload {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);
    /**
     * lightContext is declared first but is serial element 3. Element indices follow the
     * addElement order in the serializer, not the order of the fields.
     */
    private final boolean lightContext;
    private final String message;
    private final String model;
    private final Integer timeoutSeconds;

    /**
     * Bit 0 (message) is required. If it is clear, throwMissingFieldException reports the missing
     * element against the descriptor, and no object is built. For example, mask 6 throws, while
     * mask 9 keeps message and lightContext and leaves model and timeoutSeconds null.
     */
    public CronPayload(int mask, String message, String model, Integer timeoutSeconds, boolean lightContext, SerializationConstructorMarker serializationConstructorMarker) {
        if (1 != (mask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(mask, 1, CronPayloadSerializer.INSTANCE.getDescriptor());
        }
        this.message = message;
        if ((mask & 2) == 0) {
            this.model = null;
        } else {
            this.model = model;
        }
        if ((mask & 4) == 0) {
            this.timeoutSeconds = null;
        } else {
            this.timeoutSeconds = timeoutSeconds;
        }
        if ((mask & 8) == 0) {
            this.lightContext = false;
        } else {
            this.lightContext = lightContext;
        }
    }

    /**
     * Throws if message is null. model and timeoutSeconds may be null, and timeoutSeconds is
     * stored without a range check.
     */
    public CronPayload(String message, String model, Integer timeoutSeconds, boolean lightContext) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.model = model;
        this.timeoutSeconds = timeoutSeconds;
        this.lightContext = lightContext;
    }

    /**
     * A set bit means the argument was left out. Bit 0 is never consulted here, so message must
     * always be supplied and still goes through the null check of the main constructor.
     */
    public CronPayload(String message, String model, Integer timeoutSeconds, boolean lightContext, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(message, (mask & 2) != 0 ? null : model, (mask & 4) != 0 ? null : timeoutSeconds, (mask & 8) != 0 ? false : lightContext);
    }

    public static final void write$Self$cron_release(CronPayload cronPayload, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
        // message is required, so it is written unconditionally as a plain string, with no default
        // test.
        compositeEncoder.encodeStringElement(serialDescriptor, 0, cronPayload.message);
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || cronPayload.model != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, cronPayload.model);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || cronPayload.timeoutSeconds != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, IntSerializer.INSTANCE, cronPayload.timeoutSeconds);
        }
        // false is the default, so the flag is written only when it is true or when the encoder
        // asks for defaults.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || cronPayload.lightContext) {
            compositeEncoder.encodeBooleanElement(serialDescriptor, 3, cronPayload.lightContext);
        }
    }

    public final boolean getLightContext() {
        return this.lightContext;
    }

    public final String getModel() {
        return this.model;
    }

    public final String getMessage() {
        return this.message;
    }

    public final Integer getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    /**
     * Compares all four fields. The String and Integer fields go through null-safe
     * Intrinsics.areEqual, and lightContext is compared as a primitive.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CronPayload)) {
            return false;
        }
        CronPayload cronPayload = (CronPayload) obj;
        if (!Intrinsics.areEqual(this.message, cronPayload.message) || !Intrinsics.areEqual(this.model, cronPayload.model) || !Intrinsics.areEqual(this.timeoutSeconds, cronPayload.timeoutSeconds) || this.lightContext != cronPayload.lightContext) {
            return false;
        }
        return true;
    }

    /**
     * Calls message.hashCode() directly because every constructor path gives a non-null message.
     * The nullable fields count as 0 when null, and the fold uses multiplier 31 in field order.
     */
    public int hashCode() {
        int hashCode = this.message.hashCode() * 31;
        String model = this.model;
        int hashCode2 = (hashCode + (model == null ? 0 : model.hashCode())) * 31;
        Integer timeoutSeconds = this.timeoutSeconds;
        return ((hashCode2 + (timeoutSeconds != null ? timeoutSeconds.hashCode() : 0)) * 31) + Boolean.hashCode(this.lightContext);
    }

    public String toString() {
        String message = this.message;
        String model = this.model;
        Integer timeoutSeconds = this.timeoutSeconds;
        boolean lightContext = this.lightContext;
        return "CronPayload(message=" + message + ", model=" + model + ", timeoutSeconds=" + timeoutSeconds + ", lightContext=" + lightContext + ")";
    }

    /**
     * Single serializer. Its descriptor marks message as not optional (false) and the other three
     * elements as optional.
     */
    public static final class CronPayloadSerializer implements GeneratedSerializer<CronPayload> {
        public static final int $stable = 8;
        public static final CronPayloadSerializer INSTANCE;
        private static final SerialDescriptor descriptor;

        static {
            CronPayloadSerializer cronPayloadSerializer = new CronPayloadSerializer();
            INSTANCE = cronPayloadSerializer;
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.cron.CronPayload", cronPayloadSerializer, 4);
            pluginGeneratedSerialDescriptor.addElement("message", false);
            pluginGeneratedSerialDescriptor.addElement("model", true);
            pluginGeneratedSerialDescriptor.addElement("timeoutSeconds", true);
            pluginGeneratedSerialDescriptor.addElement("lightContext", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public CronPayload deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor2);
            String message;
            boolean lightContext;
            Integer timeoutSeconds;
            String model;
            // bit n set when element n was present in the input
            int seenMask;
            // In sequential mode all four elements are read in order, and the mask is set to 15
            // (bits 0 to 3).
            if (input.decodeSequentially()) {
                message = input.decodeStringElement(descriptor2, 0);
                model = input.decodeNullableSerializableElement(descriptor2, 1, StringSerializer.INSTANCE, null);
                timeoutSeconds = input.decodeNullableSerializableElement(descriptor2, 2, IntSerializer.INSTANCE, null);
                lightContext = input.decodeBooleanElement(descriptor2, 3);
                seenMask = 15;
            } else {
                boolean readMore = true;
                // In this mode message starts as null. If the input never supplies element 0, the
                // mask constructor throws instead of building a payload with no message.
                lightContext = false;
                message = null;
                model = null;
                timeoutSeconds = null;
                seenMask = 0;
                while (readMore) {
                    int index = input.decodeElementIndex(descriptor2);
                    switch (index) {
                        case -1:
                            readMore = false;
                            continue;
                        case 0:
                            message = input.decodeStringElement(descriptor2, 0);
                            seenMask |= 1;
                            continue;
                        case 1:
                            model = input.decodeNullableSerializableElement(descriptor2, 1, StringSerializer.INSTANCE, model);
                            seenMask |= 2;
                            continue;
                        case 2:
                            timeoutSeconds = input.decodeNullableSerializableElement(descriptor2, 2, IntSerializer.INSTANCE, timeoutSeconds);
                            seenMask |= 4;
                            continue;
                        case 3:
                            lightContext = input.decodeBooleanElement(descriptor2, 3);
                            seenMask |= 8;
                            continue;
                        // An index outside 0 to 3 aborts decoding with UnknownFieldException.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(descriptor2);
            // The seen-mask decides which fields keep their decoded values and whether the
            // missing-message check fails.
            return new CronPayload(seenMask, message, model, timeoutSeconds, lightContext, null);
        }

        @Override
        public void serialize(Encoder encoder, CronPayload value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor2);
            // Delegates to write$Self$cron_release between the begin and end of the structure.
            CronPayload.write$Self$cron_release(value, output, descriptor2);
            output.endStructure(descriptor2);
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // Lists the element types in descriptor order: a plain string, nullable string,
            // nullable int, and a plain boolean.
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE), BooleanSerializer.INSTANCE};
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
         * Returns the shared singleton.
         */
        public final KSerializer<CronPayload> serializer() {
            return CronPayloadSerializer.INSTANCE;
        }
    }
}
