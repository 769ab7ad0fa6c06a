/*
 * Holds the data for creating a scheduled job (name, schedule, payload, session target, enabled
 * flag and delete-after-run flag) as an immutable value that kotlinx.serialization can encode and
 * decode. Serializer.deserialize reads the elements either in order or by index and records each
 * element it sees as a bit in a mask. It then passes that mask to the mask-taking constructor,
 * which fills in defaults for absent optional fields and throws when a required one is missing.
 * Serializer.serialize delegates to write$Self$delbridge_release, which leaves out optional fields
 * that hold their default unless the encoder asks for defaults.
 */
package com.fensavio.cron;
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
@StabilityInferred(parameters = 1)
public final class CronJobCreate {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);
    /**
     * Child serializers are indexed like the descriptor (0 name, 1 schedule, 2 payload, 3 session,
     * 4 enabled, 5 deleteAfterRun). Only slots 1 and 3 are filled. Name, payload and the booleans
     * get their serializer passed directly at each call site instead, so the null slots are never
     * read.
     */
    private static final KSerializer<Object>[] $childSerializers = new KSerializer[]{null, (KSerializer) CronSchedule.Companion.serializer(), null, (KSerializer) CronSessionTarget.Companion.serializer(), null, null};
    private final boolean deleteAfterRun;
    private final boolean enabled;
    private final String name;
    private final CronPayload payload;
    private final CronSchedule schedule;
    private final CronSessionTarget session;

    /**
     * Deserialization constructor: bit i of seen1 is set when element i was decoded. For example,
     * seen1 = 7 (bits 1, 2 and 4) passes and yields session Isolated, enabled true and
     * deleteAfterRun false. seen1 = 5 (schedule absent) makes 7 != 5 and throws.
     */
    public CronJobCreate(int seen1, String name, CronSchedule schedule, CronPayload payload, CronSessionTarget session, boolean enabled, boolean deleteAfterRun, SerializationConstructorMarker serializationConstructorMarker) {
        // name, schedule and payload are required
        if (7 != (seen1 & 7)) {
            // The seen mask and the required mask 7 are both passed so that the exception can
            // report which of the required elements are absent, using the descriptor's element
            // names.
            PluginExceptionsKt.throwMissingFieldException(seen1, 7, Serializer.INSTANCE.getDescriptor());
        }
        this.name = name;
        this.schedule = schedule;
        this.payload = payload;
        // Each optional field falls back to the same default used by the default-argument
        // constructor and compared against in write$Self. As a result, a field dropped on encoding
        // comes back with the same value on decoding.
        if ((seen1 & 8) == 0) {
            this.session = CronSessionTarget.Isolated.INSTANCE;
        } else {
            this.session = session;
        }
        if ((seen1 & 16) == 0) {
            this.enabled = true;
        } else {
            this.enabled = enabled;
        }
        if ((seen1 & 32) == 0) {
            this.deleteAfterRun = false;
        } else {
            this.deleteAfterRun = deleteAfterRun;
        }
    }

    /**
     * Primary constructor: the four reference parameters are checked for null and throw naming the
     * offending parameter, and no defaults are applied here.
     */
    public CronJobCreate(String name, CronSchedule schedule, CronPayload payload, CronSessionTarget session, boolean enabled, boolean deleteAfterRun) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(schedule, "schedule");
        Intrinsics.checkNotNullParameter(payload, "payload");
        Intrinsics.checkNotNullParameter(session, "session");
        this.name = name;
        this.schedule = schedule;
        this.payload = payload;
        this.session = session;
        this.enabled = enabled;
        this.deleteAfterRun = deleteAfterRun;
    }

    /**
     * Default-argument bridge: bits 8, 16 and 32 of mask mean session, enabled or deleteAfterRun
     * was omitted, and the default then replaces the passed value. For example, mask = 48 keeps
     * the given session but forces enabled true and deleteAfterRun false. The marker parameter
     * only gives this overload a distinct signature.
     */
    public CronJobCreate(String name, CronSchedule cronSchedule, CronPayload cronPayload, CronSessionTarget cronSessionTarget, boolean enabled, boolean deleteAfterRun, int mask, DefaultConstructorMarker marker) {
        this(name, cronSchedule, cronPayload, (mask & 8) != 0 ? CronSessionTarget.Isolated.INSTANCE : cronSessionTarget, (mask & 16) != 0 ? true : enabled, (mask & 32) != 0 ? false : deleteAfterRun);
    }

    public static final KSerializer[] getChildSerializers() {
        return $childSerializers;
    }

    /**
     * Writes elements in descriptor order. Elements 0 to 2 are always written. Elements 3 to 5 are
     * written only when they differ from their default or when shouldEncodeElementDefault returns
     * true. So a job with the Isolated session, enabled true and deleteAfterRun false encodes as
     * just name, schedule and payload under a format that drops defaults.
     */
    public static final void write$Self$delbridge_release(CronJobCreate self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer<Object>[] kSerializerArr = $childSerializers;
        output.encodeStringElement(serialDesc, 0, self.name);
        output.encodeSerializableElement(serialDesc, 1, kSerializerArr[1], self.schedule);
        output.encodeSerializableElement(serialDesc, 2, CronPayload.CronPayloadSerializer.INSTANCE, self.payload);
        // Session is compared with areEqual against the Isolated singleton, so any other target
        // value is always written.
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.session, CronSessionTarget.Isolated.INSTANCE)) {
            output.encodeSerializableElement(serialDesc, 3, kSerializerArr[3], self.session);
        }
        // enabled is written only when false because its default is true, while deleteAfterRun
        // below is written only when true because its default is false.
        if (output.shouldEncodeElementDefault(serialDesc, 4) || !self.enabled) {
            output.encodeBooleanElement(serialDesc, 4, self.enabled);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.deleteAfterRun) {
            output.encodeBooleanElement(serialDesc, 5, self.deleteAfterRun);
        }
    }

    public final boolean getDeleteAfterRun() {
        return this.deleteAfterRun;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getName() {
        return this.name;
    }

    public final CronPayload getPayload() {
        return this.payload;
    }

    /**
     * Compares all six fields, using areEqual for the references and == for the booleans; hashCode
     * must use the same fields to stay consistent with it.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CronJobCreate)) {
            return false;
        }
        CronJobCreate cronJobCreate = (CronJobCreate) other;
        if (!Intrinsics.areEqual(this.name, cronJobCreate.name) || !Intrinsics.areEqual(this.schedule, cronJobCreate.schedule) || !Intrinsics.areEqual(this.payload, cronJobCreate.payload) || !Intrinsics.areEqual(this.session, cronJobCreate.session) || this.enabled != cronJobCreate.enabled || this.deleteAfterRun != cronJobCreate.deleteAfterRun) {
            return false;
        }
        return true;
    }

    public final CronSchedule getSchedule() {
        return this.schedule;
    }

    public final CronSessionTarget getSession() {
        return this.session;
    }

    public int hashCode() {
        // Combines field hashes with multiplier 31 in the order name, schedule, payload, session,
        // enabled, deleteAfterRun. It calls hashCode on each reference directly, so it relies on
        // them being non-null, as the primary constructor enforces.
        return (((((((((this.name.hashCode() * 31) + this.schedule.hashCode()) * 31) + this.payload.hashCode()) * 31) + this.session.hashCode()) * 31) + Boolean.hashCode(this.enabled)) * 31) + Boolean.hashCode(this.deleteAfterRun);
    }

    public String toString() {
        String name = this.name;
        CronSchedule cronSchedule = this.schedule;
        CronPayload cronPayload = this.payload;
        CronSessionTarget cronSessionTarget = this.session;
        boolean enabled = this.enabled;
        boolean deleteAfterRun = this.deleteAfterRun;
        return "CronJobCreate(name=" + name + ", schedule=" + cronSchedule + ", payload=" + cronPayload + ", session=" + cronSessionTarget + ", enabled=" + enabled + ", deleteAfterRun=" + deleteAfterRun + ")";
    }

    /**
     * Singleton serializer whose descriptor fixes the element names and indices shared by
     * encoding, decoding and the seen-mask bits.
     */
    public static final class Serializer implements GeneratedSerializer<CronJobCreate> {
        public static final Serializer INSTANCE;
        public static final int $stable = 8;
        private static final SerialDescriptor descriptor;

        private Serializer() {
        }

        static {
            Serializer serializer = new Serializer();
            INSTANCE = serializer;
            // The descriptor has six elements. The second addElement argument marks an element
            // optional, and it is true for exactly session, enabled and deleteAfterRun, matching
            // the bits outside the required mask 7.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.cron.CronJobCreate", serializer, 6);
            pluginGeneratedSerialDescriptor.addElement("name", false);
            pluginGeneratedSerialDescriptor.addElement("schedule", false);
            pluginGeneratedSerialDescriptor.addElement("payload", false);
            pluginGeneratedSerialDescriptor.addElement("session", true);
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
            // Builds the full array in element order, putting the string, payload and boolean
            // serializers into the slots that the shared class array leaves null.
            KSerializer[] kSerializerArr = CronJobCreate.getChildSerializers();
            KSerializer<?> kSerializer = kSerializerArr[1];
            KSerializer<?> kSerializer2 = kSerializerArr[3];
            return new KSerializer[]{StringSerializer.INSTANCE, kSerializer, CronPayload.CronPayloadSerializer.INSTANCE, kSerializer2, BooleanSerializer.INSTANCE, BooleanSerializer.INSTANCE};
        }

        @Override
        public CronJobCreate deserialize(Decoder decoder) {
            int seenMask;
            String name;
            CronSchedule cronSchedule;
            CronPayload cronPayload;
            CronSessionTarget cronSessionTarget;
            boolean enabled;
            boolean deleteAfterRun;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(desc);
            KSerializer[] childSerializers = CronJobCreate.getChildSerializers();
            // In sequential mode the format delivers every element in order, so all six are read
            // and seenMask is 63 (all bits). The constructor therefore applies no defaults and
            // throws nothing.
            if (beginStructure.decodeSequentially()) {
                String decodedName = beginStructure.decodeStringElement(desc, 0);
                CronSchedule decodedSchedule = (CronSchedule) beginStructure.decodeSerializableElement(desc, 1, childSerializers[1], null);
                CronPayload decodedPayload = (CronPayload) beginStructure.decodeSerializableElement(desc, 2, CronPayload.CronPayloadSerializer.INSTANCE, null);
                cronSessionTarget = (CronSessionTarget) beginStructure.decodeSerializableElement(desc, 3, childSerializers[3], null);
                enabled = beginStructure.decodeBooleanElement(desc, 4);
                deleteAfterRun = beginStructure.decodeBooleanElement(desc, 5);
                name = decodedName;
                cronPayload = decodedPayload;
                cronSchedule = decodedSchedule;
                seenMask = 63;
            } else {
                // These initial values are placeholders: for any element not read, the constructor
                // ignores them and uses its default. For example, readEnabled starts false, but an
                // absent enabled still becomes true.
                boolean readEnabled = false;
                boolean decoding = true;
                String readName = null;
                CronSchedule readSchedule = null;
                CronPayload readPayload = null;
                CronSessionTarget readSession = null;
                int readMask = 0;
                boolean readDeleteAfterRun = false;
                // decodeElementIndex returns the next element index or -1 when the structure ends,
                // and each case sets its element's bit. Passing the previous value to
                // decodeSerializableElement lets the format handle a repeated key. An index above
                // 5 throws UnknownFieldException.
                while (decoding) {
                    int decodeElementIndex = beginStructure.decodeElementIndex(desc);
                    switch (decodeElementIndex) {
                        case -1:
                            decoding = false;
                            continue;
                        case 0:
                            readName = beginStructure.decodeStringElement(desc, 0);
                            readMask |= 1;
                            continue;
                        case 1:
                            readSchedule = (CronSchedule) beginStructure.decodeSerializableElement(desc, 1, childSerializers[1], readSchedule);
                            readMask |= 2;
                            continue;
                        case 2:
                            readPayload = (CronPayload) beginStructure.decodeSerializableElement(desc, 2, CronPayload.CronPayloadSerializer.INSTANCE, readPayload);
                            readMask |= 4;
                            continue;
                        case 3:
                            readSession = (CronSessionTarget) beginStructure.decodeSerializableElement(desc, 3, childSerializers[3], readSession);
                            readMask |= 8;
                            continue;
                        case 4:
                            readEnabled = beginStructure.decodeBooleanElement(desc, 4);
                            readMask |= 16;
                            continue;
                        case 5:
                            readDeleteAfterRun = beginStructure.decodeBooleanElement(desc, 5);
                            readMask |= 32;
                            continue;
                        default:
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
                seenMask = readMask;
                name = readName;
                cronPayload = readPayload;
                deleteAfterRun = readDeleteAfterRun;
                enabled = readEnabled;
                cronSessionTarget = readSession;
                cronSchedule = readSchedule;
            }
            // The structure is closed only after all reads. The mask constructor then rejects the
            // result if name, schedule or payload never appeared.
            beginStructure.endStructure(desc);
            return new CronJobCreate(seenMask, name, cronSchedule, cronPayload, cronSessionTarget, enabled, deleteAfterRun, null);
        }

        @Override
        public void serialize(Encoder encoder, CronJobCreate value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(desc);
            CronJobCreate.write$Self$delbridge_release(value, beginStructure, desc);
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
         * Returns the singleton serializer, the entry point for encoding or decoding this type.
         */
        public final KSerializer<CronJobCreate> serializer() {
            return CronJobCreate.Serializer.INSTANCE;
        }
    }
}
