/*
 * Models a cron job's schedule as one of three serializable variants, each a subclass of an
 * abstract base: a one-shot time string, a fixed interval in milliseconds, or a cron expression
 * with an optional time zone. Each variant has a singleton serializer with a descriptor listing
 * its fields. Encoding runs serialize, then encodeValue, then the variant's write method, which
 * calls the base writeSelf before writing its own fields. Decoding records each field read as a
 * bit in a mask and hands the mask to a marker constructor, which throws when a required field is
 * missing. The base companion lazily builds one SealedClassSerializer over the three variants, and
 * it picks the variant serializer by serial name.
 */
package com.fensavio.cron;

import androidx.compose.runtime.internal.StabilityInferred;

import java.lang.annotation.Annotation;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SealedClassSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Cron job schedule definition (serializable sealed class).
 */
@Serializable
@StabilityInferred(parameters = 1)
public abstract class CronSchedule {
    public static final int $stable = 0;
    /**
     * Hands out the polymorphic serializer for the base type, so a value of any of the three
     * variants can be encoded or decoded through one entry point.
     */
    public static final Companion Companion = new Companion(null);

    /** One-shot execution at a specified time. */
    @Serializable
    @StabilityInferred(parameters = 1)
    public static final class At extends com.fensavio.cron.CronSchedule {
        public static final int $stable = 0;
        public static final CronSchedule.At.Companion Companion = new CronSchedule.At.Companion(null);
        /**
         * Kept as an opaque string: nothing here parses it or checks its format, so any non-null
         * text is accepted.
         */
        private final String at;

        /**
         * The null check throws at once, so an At built through this constructor never holds a
         * null at.
         */
        public At(String at) {
            super((DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(at, "at");
            this.at = at;
        }

        /**
         * Writes the base part first, then element 0; the index must match the position of "at" in
         * AtSerializer's descriptor, or the format would label the value with the wrong field.
         */
        public static final void writeAt(CronSchedule.At self, CompositeEncoder encoder, SerialDescriptor descriptor) {
            CronSchedule.writeSelf(self, encoder, descriptor);
            encoder.encodeStringElement(descriptor, 0, self.at);
        }

        public final String getAt() {
            return at;
        }

        /**
         * Value equality on the at string alone, matching hashCode below, so two At values with
         * the same text are interchangeable as map keys.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CronSchedule.At)) {
                return false;
            }
            CronSchedule.At that = (CronSchedule.At) other;
            if (!Intrinsics.areEqual(this.at, that.at)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return at.hashCode();
        }

        @Override
        public String toString() {
            return "At(at=" + at + ")";
        }

        /**
         * Used only by the deserializer: bit 0 of seen marks that "at" was read. For example, seen
         * = 0 gives 1 != 0, and throwMissingFieldException reports the field by its descriptor
         * name instead of building an At with a null at.
         */
        public At(int seen, String at, SerializationConstructorMarker serializationConstructorMarker) {
            super(seen, serializationConstructorMarker);
            if (1 != (seen & 1)) {
                PluginExceptionsKt.throwMissingFieldException(seen, 1, AtSerializer.INSTANCE.getDescriptor());
            }
            this.at = at;
        }

        /**
         * Stateless singleton; the companion and the sealed serializer both hand out INSTANCE, so
         * there is one descriptor per variant.
         */
        public static final class AtSerializer implements GeneratedSerializer<CronSchedule.At> {
            public static final AtSerializer INSTANCE = new AtSerializer();
            public static final int $stable = 8;
            private static final SerialDescriptor descriptor;

            static {
                // The serial name doubles as the type label the sealed serializer writes and
                // matches on, so renaming it breaks reading data already stored.
                PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor(
                        "com.fensavio.cron.CronSchedule.At", INSTANCE, 1);
                // false marks the element as required, which is why the constructor above throws
                // when it is absent.
                pluginDescriptor.addElement("at", false);
                descriptor = pluginDescriptor;
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            /**
             * beginStructure and endStructure must bracket the field writes; the format relies on
             * the pair to open and close the object.
             */
            public final void encodeValue(Encoder encoder, CronSchedule.At value) {
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                Intrinsics.checkNotNullParameter(value, "value");
                SerialDescriptor descriptor = AtSerializer.descriptor;
                CompositeEncoder composite = encoder.beginStructure(descriptor);
                CronSchedule.At.writeAt(value, composite, descriptor);
                composite.endStructure(descriptor);
            }

            @Override
            public void serialize(Encoder encoder, CronSchedule.At value) {
                encodeValue(encoder, value);
            }

            @Override
            public final CronSchedule.At deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor descriptor = AtSerializer.descriptor;
                CompositeDecoder composite = decoder.beginStructure(descriptor);
                // When the format promises every element in order, the single field is read
                // directly and seen stays preset to 1.
                boolean decodeSequentially = composite.decodeSequentially();
                // one bit per element that was read
                int seen = 1;
                String at;
                if (decodeSequentially) {
                    at = composite.decodeStringElement(descriptor, 0);
                } else {
                    // Otherwise fields arrive by index until decodeElementIndex returns -1, the
                    // end-of-structure signal; a repeated "at" key simply overwrites the earlier
                    // value.
                    int reading = 1;
                    seen = 0;
                    at = null;
                    while (reading != 0) {
                        int index = composite.decodeElementIndex(descriptor);
                        if (index != -1) {
                            if (index != 0) {
                                // Index 0 is the only element, so any other index means input this
                                // class cannot place.
                                throw new UnknownFieldException(index);
                            }
                            at = composite.decodeStringElement(descriptor, 0);
                            seen = 1;
                            continue;
                        }
                        reading = 0;
                    }
                }
                composite.endStructure(descriptor);
                // If "at" never appeared, seen is still 0 and the constructor throws, so the null
                // placeholder never reaches a live object.
                return new CronSchedule.At(seen, at, null);
            }

            @Override
            public final KSerializer<?>[] childSerializers() {
                return new KSerializer[]{StringSerializer.INSTANCE};
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }
        }

        public static final class Companion {

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Returns the shared singleton rather than a new serializer on each call.
             */
            public final KSerializer<CronSchedule.At> serializer() {
                return AtSerializer.INSTANCE;
            }
        }
    }

    /** Recurring execution at a fixed interval in milliseconds. */
    @Serializable
    @StabilityInferred(parameters = 1)
    public static final class Every extends com.fensavio.cron.CronSchedule {
        public static final int $stable = 0;
        public static final CronSchedule.Every.Companion Companion = new CronSchedule.Every.Companion(null);
        /**
         * Any long is accepted, including zero or negative values; nothing here checks the range.
         */
        private final long everyMs;

        public Every(long everyMs) {
            super((DefaultConstructorMarker) null);
            this.everyMs = everyMs;
        }

        /**
         * Same pattern as writeAt: the base part first, then the interval as a long at element 0,
         * the index "everyMs" has in the descriptor.
         */
        public static final void writeEvery(CronSchedule.Every self, CompositeEncoder encoder, SerialDescriptor descriptor) {
            CronSchedule.writeSelf(self, encoder, descriptor);
            encoder.encodeLongElement(descriptor, 0, self.everyMs);
        }

        public final long getEveryMs() {
            return everyMs;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CronSchedule.Every)) {
                return false;
            }
            CronSchedule.Every that = (CronSchedule.Every) other;
            // Primitive comparison; there is no null case because the field is a long.
            return everyMs == that.everyMs;
        }

        @Override
        public int hashCode() {
            // Long.hashCode folds the high and low 32 bits together, consistent with equals on the
            // raw value.
            return Long.hashCode(everyMs);
        }

        @Override
        public String toString() {
            return "Every(everyMs=" + everyMs + ")";
        }

        /**
         * Bit 0 of seen must be set, or the interval was absent from the input and
         * throwMissingFieldException fires.
         */
        public Every(int seen, long everyMs, SerializationConstructorMarker serializationConstructorMarker) {
            super(seen, serializationConstructorMarker);
            if (1 != (seen & 1)) {
                PluginExceptionsKt.throwMissingFieldException(seen, 1, EverySerializer.INSTANCE.getDescriptor());
            }
            this.everyMs = everyMs;
        }

        public static final class EverySerializer implements GeneratedSerializer<CronSchedule.Every> {
            public static final EverySerializer INSTANCE = new EverySerializer();
            public static final int $stable = 8;
            private static final SerialDescriptor descriptor;

            static {
                PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor(
                        "com.fensavio.cron.CronSchedule.Every", INSTANCE, 1);
                // Required element, so input without "everyMs" is rejected rather than defaulting
                // to 0.
                pluginDescriptor.addElement("everyMs", false);
                descriptor = pluginDescriptor;
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            public final void encodeValue(Encoder encoder, CronSchedule.Every value) {
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                Intrinsics.checkNotNullParameter(value, "value");
                SerialDescriptor descriptor = EverySerializer.descriptor;
                CompositeEncoder composite = encoder.beginStructure(descriptor);
                CronSchedule.Every.writeEvery(value, composite, descriptor);
                composite.endStructure(descriptor);
            }

            @Override
            public void serialize(Encoder encoder, CronSchedule.Every value) {
                encodeValue(encoder, value);
            }

            @Override
            public final CronSchedule.Every deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor descriptor = EverySerializer.descriptor;
                CompositeDecoder composite = decoder.beginStructure(descriptor);
                boolean decodeSequentially = composite.decodeSequentially();
                int seen = 1;
                long everyMs;
                if (decodeSequentially) {
                    everyMs = composite.decodeLongElement(descriptor, 0);
                } else {
                    // 0L is only a placeholder for the compiler: if the field never arrives, seen
                    // stays 0 and the constructor throws before the value is used.
                    everyMs = 0L;
                    int reading = 1;
                    seen = 0;
                    while (reading != 0) {
                        int index = composite.decodeElementIndex(descriptor);
                        if (index != -1) {
                            if (index != 0) {
                                throw new UnknownFieldException(index);
                            }
                            everyMs = composite.decodeLongElement(descriptor, 0);
                            seen = 1;
                            continue;
                        }
                        reading = 0;
                    }
                }
                composite.endStructure(descriptor);
                return new CronSchedule.Every(seen, everyMs, null);
            }

            @Override
            public final KSerializer<?>[] childSerializers() {
                // The long serializer for the single element "everyMs".
                return new KSerializer[]{LongSerializer.INSTANCE};
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }
        }

        public static final class Companion {

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final KSerializer<CronSchedule.Every> serializer() {
                return EverySerializer.INSTANCE;
            }
        }
    }

    /** Recurring execution by cron expression with an optional time zone. */
    @Serializable
    @StabilityInferred(parameters = 1)
    public static final class Cron extends com.fensavio.cron.CronSchedule {
        public static final int $stable = 0;
        public static final CronSchedule.Cron.Companion Companion = new CronSchedule.Cron.Companion(null);
        /**
         * Required; the public constructor rejects null.
         */
        private final String expr;
        /**
         * Nullable; null means no zone was given.
         */
        private final String tz;

        public Cron(String expr, String tz) {
            super((DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(expr, "expr");
            this.expr = expr;
            this.tz = tz;
        }

        /** Default-argument constructor: bit 2 of mask leaves tz unset. */
        public Cron(String expr, String tz, int mask, DefaultConstructorMarker marker) {
            // The mask selects which arguments take their default: with mask = 2, (2 & 2) != 0, so
            // tz becomes null whatever value was passed.
            this(expr, (mask & 2) != 0 ? null : tz);
        }

        public static final void writeCron(CronSchedule.Cron self, CompositeEncoder encoder, SerialDescriptor descriptor) {
            CronSchedule.writeSelf(self, encoder, descriptor);
            encoder.encodeStringElement(descriptor, 0, self.expr);
            // tz is written only if the format asks for default values or tz is non-null; with a
            // format that skips defaults, a Cron with a null tz encodes just "expr".
            if (encoder.shouldEncodeElementDefault(descriptor, 1) || self.tz != null) {
                encoder.encodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, self.tz);
            }
        }

        public final String getExpr() {
            return expr;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CronSchedule.Cron)) {
                return false;
            }
            CronSchedule.Cron that = (CronSchedule.Cron) other;
            // areEqual accepts nulls on either side, which matters for the nullable tz compared
            // next.
            if (!Intrinsics.areEqual(expr, that.expr)) {
                return false;
            }
            if (!Intrinsics.areEqual(tz, that.tz)) {
                return false;
            }
            return true;
        }

        public final String getTz() {
            return tz;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination; a null tz adds 0, so Cron("x", null) hashes to
            // "x".hashCode() * 31.
            int result = expr.hashCode() * 31;
            String tz = this.tz;
            return result + (tz == null ? 0 : tz.hashCode());
        }

        @Override
        public String toString() {
            return "Cron(expr=" + expr + ", tz=" + tz + ")";
        }

        /**
         * Bit 0 (expr) is required, while bit 1 (tz) is optional. With seen = 1, tz is absent and
         * is set to null. With seen = 2, (2 & 1) = 0, so it throws for the missing expr.
         */
        public Cron(int seen, String expr, String tz, SerializationConstructorMarker serializationConstructorMarker) {
            super(seen, serializationConstructorMarker);
            if (1 != (seen & 1)) {
                PluginExceptionsKt.throwMissingFieldException(seen, 1, CronSerializer.INSTANCE.getDescriptor());
            }
            this.expr = expr;
            if ((seen & 2) == 0) {
                this.tz = null;
            } else {
                this.tz = tz;
            }
        }

        public static final class CronSerializer implements GeneratedSerializer<CronSchedule.Cron> {
            public static final CronSerializer INSTANCE = new CronSerializer();
            public static final int $stable = 8;
            private static final SerialDescriptor descriptor;

            static {
                PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor(
                        "com.fensavio.cron.CronSchedule.Cron", INSTANCE, 2);
                pluginDescriptor.addElement("expr", false);
                // true marks tz as optional, so its absence yields null instead of a missing-field
                // error.
                pluginDescriptor.addElement("tz", true);
                descriptor = pluginDescriptor;
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            public final void encodeValue(Encoder encoder, CronSchedule.Cron value) {
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                Intrinsics.checkNotNullParameter(value, "value");
                SerialDescriptor descriptor = CronSerializer.descriptor;
                CompositeEncoder composite = encoder.beginStructure(descriptor);
                CronSchedule.Cron.writeCron(value, composite, descriptor);
                composite.endStructure(descriptor);
            }

            @Override
            public void serialize(Encoder encoder, CronSchedule.Cron value) {
                encodeValue(encoder, value);
            }

            @Override
            public final CronSchedule.Cron deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor descriptor = CronSerializer.descriptor;
                CompositeDecoder composite = decoder.beginStructure(descriptor);
                String expr;
                String tz;
                int seen;
                if (composite.decodeSequentially()) {
                    expr = composite.decodeStringElement(descriptor, 0);
                    tz = composite.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, null);
                    // In sequential mode both elements are always read, so both presence bits are
                    // set: 1 | 2 = 3.
                    seen = 3;
                } else {
                    int reading = 1;
                    seen = 0;
                    expr = null;
                    tz = null;
                    // Presence bits are ORed in as each index arrives, so the order of keys in the
                    // input does not matter.
                    while (reading != 0) {
                        int index = composite.decodeElementIndex(descriptor);
                        if (index != -1) {
                            if (index != 0) {
                                if (index != 1) {
                                    throw new UnknownFieldException(index);
                                }
                                tz = composite.decodeNullableSerializableElement(descriptor, 1,
                                        StringSerializer.INSTANCE, tz);
                                seen |= 2;
                                continue;
                            }
                            expr = composite.decodeStringElement(descriptor, 0);
                            seen |= 1;
                            continue;
                        }
                        reading = 0;
                    }
                }
                composite.endStructure(descriptor);
                return new CronSchedule.Cron(seen, expr, tz, null);
            }

            @Override
            public final KSerializer<?>[] childSerializers() {
                StringSerializer serializer = StringSerializer.INSTANCE;
                // Element order matches the descriptor: a plain string for expr, then a nullable
                // wrapper for tz, because tz may be written as null.
                return new KSerializer[]{serializer, BuiltinSerializersKt.getNullable(serializer)};
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }
        }

        public static final class Companion {

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final KSerializer<CronSchedule.Cron> serializer() {
                return CronSerializer.INSTANCE;
            }
        }
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The unchecked cast is needed because the lazy holds a KSerializer<Object> while callers
         * expect KSerializer<CronSchedule>.
         */
        public final KSerializer getCachedSerializer() {
            return (KSerializer) CronSchedule.getCachedSerializerDelegate().getValue();
        }

        public final KSerializer<CronSchedule> serializer() {
            return getCachedSerializer();
        }
    }

    /**
     * PUBLICATION mode lets concurrent first callers each run createSerializer, but only one
     * result is published and every later call returns it.
     */
    private static final Lazy<KSerializer<Object>> cachedSerializerDelegate =
            LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

    public CronSchedule() {
        super();
    }

    public CronSchedule(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The base declares no serializable fields, so this writes nothing; each variant's write
     * method still calls it first so the pattern holds if fields are ever added.
     */
    public static final void writeSelf(CronSchedule self, CompositeEncoder output, SerialDescriptor serialDesc) {
    }

    /**
     * Builds the polymorphic serializer from two parallel arrays; position i of subclasses must
     * pair with position i of serializers, here At, Cron, Every in both.
     */
    public static final KSerializer<Object> createSerializer() {
        KClass baseClass = Reflection.getOrCreateKotlinClass(CronSchedule.class);
        KClass[] subclasses = {
                Reflection.getOrCreateKotlinClass(At.class),
                Reflection.getOrCreateKotlinClass(Cron.class),
                Reflection.getOrCreateKotlinClass(Every.class)};
        KSerializer[] serializers = {
                At.AtSerializer.INSTANCE, Cron.CronSerializer.INSTANCE, Every.EverySerializer.INSTANCE};
        // No class annotations are passed to the descriptor.
        Annotation[] annotations = new Annotation[0];
        return new SealedClassSerializer<>("com.fensavio.cron.CronSchedule", baseClass, subclasses, serializers,
                annotations);
    }

    public static final Lazy<KSerializer<Object>> getCachedSerializerDelegate() {
        return cachedSerializerDelegate;
    }

    /**
     * Deserialization entry for the base; seen is ignored because the base contributes no fields
     * to check.
     */
    public CronSchedule(int seen, SerializationConstructorMarker serializationConstructorMarker) {
        super();
    }
}
