/*
 * Holds a record of one run, keyed by a run id and a job id, together with its start time,
 * optional completion time, status, result and error text, delivered flag, duration and session
 * id, and lets kotlinx.serialization read and write it. Companion.serializer() hands out the
 * single CronRunSerializer, whose serialize method delegates to write$Self, which always writes
 * the three required elements and usually skips optional ones still at their defaults. Deserialize
 * records which elements it saw in a bitmask and passes it to the bitmask constructor, which
 * rejects input lacking runId, jobId or startedAt and fills defaults for the rest. The status
 * serializer lives in the shared $childSerializers array at index 4 and is used by reading,
 * writing and childSerializers alike.
 */
package com.fensavio.cron;
import kotlin.jvm.internal.Intrinsics;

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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Serializable
@StabilityInferred(parameters = 0)
public final class CronRun {
    /**
     * Static entry point for code that needs this type's serializer without naming
     * CronRunSerializer.
     */
    public static final Companion Companion = new Companion(null);
    public static final int $stable;
    /**
     * Only slot 4, the status element, is filled; the other nine elements use built-in serializers
     * chosen directly where they are read or written, so their slots stay null.
     */
    private static final KSerializer<Object>[] $childSerializers;
    private final String runId;
    private final String jobId;
    private final long startedAt;
    /**
     * Null by default and, unless the encoder asks for defaults, left out of the output while
     * null; the same holds for result, error, durationMs and sessionId.
     */
    private Long completedAt;
    /**
     * Defaults to CronRunStatus.OK both when absent from decoded input and when its mask bit is
     * set in the defaults constructor.
     */
    private CronRunStatus status;
    private String result;
    private String error;
    /**
     * Defaults to false, and only a true value is written unless defaults are requested.
     */
    private boolean delivered;
    private Long durationMs;
    private String sessionId;

    static {
        $stable = 8;
        // The array has ten slots to line up with the ten descriptor element indices, so index 4
        // here must stay the status element.
        $childSerializers = new KSerializer[]{null, null, null, null, CronRunStatus.Companion.serializer(), null, null, null, null, null};
    }

    // Bit n of seen is set when element n was present in the decoded input.
    public CronRun(int seen, String runId, String jobId, long startedAt, Long completedAt, CronRunStatus status, String result, String error, boolean delivered, Long durationMs, String sessionId, SerializationConstructorMarker marker) {
        // Mask 7 covers bits 0 to 2, the three required elements; for example seen = 5 (runId and
        // startedAt only) gives 5 & 7 = 5, which is not 7, so construction stops with a
        // missing-field exception checked against the descriptor.
        if (7 != (seen & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 7, CronRunSerializer.INSTANCE.getDescriptor());
        }
        // No null checks here, unlike the public constructor; the mask test above is what
        // guarantees these three were decoded.
        this.runId = runId;
        this.jobId = jobId;
        this.startedAt = startedAt;
        // Each optional element whose bit is clear takes the same default used by the mask
        // constructor and by the skip tests in write$Self, so a changed default must be changed in
        // all three places.
        if ((seen & 8) == 0) {
            this.completedAt = null;
        } else {
            this.completedAt = completedAt;
        }
        if ((seen & 16) == 0) {
            // For example seen = 7 produces status OK, delivered false and every nullable field
            // null.
            this.status = CronRunStatus.OK;
        } else {
            this.status = status;
        }
        if ((seen & 32) == 0) {
            this.result = null;
        } else {
            this.result = result;
        }
        if ((seen & 64) == 0) {
            this.error = null;
        } else {
            this.error = error;
        }
        if ((seen & 128) == 0) {
            this.delivered = false;
        } else {
            this.delivered = delivered;
        }
        if ((seen & 256) == 0) {
            this.durationMs = null;
        } else {
            this.durationMs = durationMs;
        }
        if ((seen & 512) == 0) {
            this.sessionId = null;
        } else {
            this.sessionId = sessionId;
        }
    }

    /**
     * Main constructor; runId, jobId and status are rejected with an exception if null, while the
     * remaining reference fields accept null.
     */
    public CronRun(String runId, String jobId, long startedAt, Long completedAt, CronRunStatus status, String result, String error, boolean delivered, Long durationMs, String sessionId) {
        Intrinsics.checkNotNullParameter(runId, "runId");
        Intrinsics.checkNotNullParameter(jobId, "jobId");
        Intrinsics.checkNotNullParameter(status, "status");
        this.runId = runId;
        this.jobId = jobId;
        this.startedAt = startedAt;
        this.completedAt = completedAt;
        this.status = status;
        this.result = result;
        this.error = error;
        this.delivered = delivered;
        this.durationMs = durationMs;
        this.sessionId = sessionId;
    }

    // Bits of mask select which optional arguments fall back to their defaults.
    public CronRun(String runId, String jobId, long startedAt, Long completedAt, CronRunStatus status, String result, String error, boolean delivered, Long durationMs, String sessionId, int mask, DefaultConstructorMarker marker) {
        // Mask bits 8 through 512 match arguments 3 through 9 in order; bits 1, 2 and 4 are never
        // tested, so runId, jobId and startedAt are always taken as passed. For example mask = 16
        // | 128 = 144 forces status to OK and delivered to false and keeps the other arguments.
        this(runId, jobId, startedAt, (mask & 8) != 0 ? null : completedAt, (mask & 16) != 0 ? CronRunStatus.OK : status, (mask & 32) != 0 ? null : result, (mask & 64) != 0 ? null : error, (mask & 128) != 0 ? false : delivered, (mask & 256) != 0 ? null : durationMs, (mask & 512) != 0 ? null : sessionId);
    }

    /**
     * Returns the shared array itself, so writing into it would change the serializer used by
     * every later read and write.
     */
    public static final KSerializer[] getChildSerializers() {
        return $childSerializers;
    }

    // Bits of mask select which arguments are taken from run instead.
    public static CronRun copy$default(CronRun run, String runId, String jobId, long startedAt, Long completedAt, CronRunStatus status, String result, String error, boolean delivered, Long durationMs, String sessionId, int mask, Object unused) {
        // Bits 1 through 512 match the ten arguments in declaration order, and a set bit takes the
        // value from run; for example mask 1023 - 16 = 1007 copies everything except status. The
        // call goes through copy, so the same null checks apply.
        return run.copy((mask & 1) != 0 ? run.runId : runId, (mask & 2) != 0 ? run.jobId : jobId, (mask & 4) != 0 ? run.startedAt : startedAt, (mask & 8) != 0 ? run.completedAt : completedAt, (mask & 16) != 0 ? run.status : status, (mask & 32) != 0 ? run.result : result, (mask & 64) != 0 ? run.error : error, (mask & 128) != 0 ? run.delivered : delivered, (mask & 256) != 0 ? run.durationMs : durationMs, (mask & 512) != 0 ? run.sessionId : sessionId);
    }

    /**
     * The three required elements are written unconditionally; each optional one is written only
     * if the encoder asks for defaults (as Json does with encodeDefaults) or its value differs
     * from its default.
     */
    public static final void write$Self$app_release(CronRun self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Local reference to the shared serializer array; only index 4 is read from it.
        KSerializer<Object>[] kSerializerArr = $childSerializers;
        output.encodeStringElement(serialDesc, 0, self.runId);
        output.encodeStringElement(serialDesc, 1, self.jobId);
        output.encodeLongElement(serialDesc, 2, self.startedAt);
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.completedAt != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, LongSerializer.INSTANCE, self.completedAt);
        }
        // Status is compared by reference against OK, which is sound because enum constants are
        // singletons.
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.status != CronRunStatus.OK) {
            output.encodeSerializableElement(serialDesc, 4, kSerializerArr[4], self.status);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.result != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, self.result);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || self.error != null) {
            output.encodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, self.error);
        }
        // Since false is the default, only true is written unless defaults are requested.
        if (output.shouldEncodeElementDefault(serialDesc, 7) || self.delivered) {
            output.encodeBooleanElement(serialDesc, 7, self.delivered);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 8) || self.durationMs != null) {
            output.encodeNullableSerializableElement(serialDesc, 8, LongSerializer.INSTANCE, self.durationMs);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 9) || self.sessionId != null) {
            output.encodeNullableSerializableElement(serialDesc, 9, StringSerializer.INSTANCE, self.sessionId);
        }
    }

    /**
     * Builds a new instance through the main constructor, so the copy gets the same null checks on
     * runId, jobId and status.
     */
    public final CronRun copy(String runId, String jobId, long startedAt, Long completedAt, CronRunStatus status, String result, String error, boolean delivered, Long durationMs, String sessionId) {
        Intrinsics.checkNotNullParameter(runId, "runId");
        Intrinsics.checkNotNullParameter(jobId, "jobId");
        Intrinsics.checkNotNullParameter(status, "status");
        return new CronRun(runId, jobId, startedAt, completedAt, status, result, error, delivered, durationMs, sessionId);
    }

    public final Long getDurationMs() {
        return this.durationMs;
    }

    public final String getError() {
        return this.error;
    }

    /**
     * All ten fields take part; nullable ones go through Intrinsics.areEqual, which treats two
     * nulls as equal, and status is compared by reference like other enum values.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CronRun)) {
            return false;
        }
        CronRun cronRun = (CronRun) other;
        return Intrinsics.areEqual(this.runId, cronRun.runId) && Intrinsics.areEqual(this.jobId, cronRun.jobId) && this.startedAt == cronRun.startedAt && Intrinsics.areEqual(this.completedAt, cronRun.completedAt) && this.status == cronRun.status && Intrinsics.areEqual(this.result, cronRun.result) && Intrinsics.areEqual(this.error, cronRun.error) && this.delivered == cronRun.delivered && Intrinsics.areEqual(this.durationMs, cronRun.durationMs) && Intrinsics.areEqual(this.sessionId, cronRun.sessionId);
    }

    public final String getJobId() {
        return this.jobId;
    }

    public final long getStartedAt() {
        return this.startedAt;
    }

    public final CronRunStatus getStatus() {
        return this.status;
    }

    @Override
    public int hashCode() {
        // Folds the ten fields in declaration order with multiplier 31, with null fields
        // contributing 0, so equal objects by the rule in equals always get equal hashes.
        int hash = ((((this.runId.hashCode() * 31) + this.jobId.hashCode()) * 31) + Long.hashCode(this.startedAt)) * 31;
        Long completed = this.completedAt;
        int hash2 = (((hash + (completed == null ? 0 : completed.hashCode())) * 31) + this.status.hashCode()) * 31;
        String resultText = this.result;
        int hash3 = (hash2 + (resultText == null ? 0 : resultText.hashCode())) * 31;
        String errorText = this.error;
        int hash4 = (((hash3 + (errorText == null ? 0 : errorText.hashCode())) * 31) + Boolean.hashCode(this.delivered)) * 31;
        Long duration = this.durationMs;
        int hash5 = (hash4 + (duration == null ? 0 : duration.hashCode())) * 31;
        String session = this.sessionId;
        return hash5 + (session != null ? session.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints every field, including result and error text in full.
        return "CronRun(runId=" + this.runId + ", jobId=" + this.jobId + ", startedAt=" + this.startedAt + ", completedAt="
                + this.completedAt + ", status=" + this.status + ", result=" + this.result + ", error=" + this.error + ", delivered="
                + this.delivered + ", durationMs=" + this.durationMs + ", sessionId=" + this.sessionId + ")";
    }

    /**
     * Singleton serializer that maps CronRun to the ten descriptor elements by index.
     */
    public static final class CronRunSerializer implements GeneratedSerializer {
        public static final CronRunSerializer INSTANCE = new CronRunSerializer();
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            // The serial name and element order fix the indices 0 to 9 used everywhere else; the
            // second addElement argument marks an element optional, and only the first three are
            // required, matching mask 7 in the bitmask constructor.
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.cron.CronRun", INSTANCE, 10);
            pluginDescriptor.addElement("runId", false);
            pluginDescriptor.addElement("jobId", false);
            pluginDescriptor.addElement("startedAt", false);
            pluginDescriptor.addElement("completedAt", true);
            pluginDescriptor.addElement("status", true);
            pluginDescriptor.addElement("result", true);
            pluginDescriptor.addElement("error", true);
            pluginDescriptor.addElement("delivered", true);
            pluginDescriptor.addElement("durationMs", true);
            pluginDescriptor.addElement("sessionId", true);
            descriptor = pluginDescriptor;
        }

        @Override
        public final CronRun deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = CronRunSerializer.descriptor;
            // Every beginStructure is matched by endStructure after the elements are read.
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            KSerializer[] kSerializerArr = CronRun.getChildSerializers();
            String runId;
            String jobId;
            long startedAt;
            Long completedAt;
            CronRunStatus status;
            String result;
            String error;
            boolean delivered;
            Long durationMs;
            String sessionId;
            int seen;
            // In sequential mode the format supplies all ten elements in order, so each is read by
            // index and seen is set to 1023 (bits 0 to 9), meaning no defaults are applied.
            if (input.decodeSequentially()) {
                runId = input.decodeStringElement(serialDesc, 0);
                jobId = input.decodeStringElement(serialDesc, 1);
                startedAt = input.decodeLongElement(serialDesc, 2);
                LongSerializer longSerializer = LongSerializer.INSTANCE;
                completedAt = input.decodeNullableSerializableElement(serialDesc, 3, longSerializer, null);
                status = (CronRunStatus) input.decodeSerializableElement(serialDesc, 4, kSerializerArr[4], null);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                result = input.decodeNullableSerializableElement(serialDesc, 5, stringSerializer, null);
                error = input.decodeNullableSerializableElement(serialDesc, 6, stringSerializer, null);
                delivered = input.decodeBooleanElement(serialDesc, 7);
                durationMs = input.decodeNullableSerializableElement(serialDesc, 8, longSerializer, null);
                sessionId = input.decodeNullableSerializableElement(serialDesc, 9, stringSerializer, null);
                seen = 1023;
            } else {
                // Indexed mode: locals start at placeholder values that never reach the object for
                // absent optional elements, because their clear bits make the constructor
                // substitute defaults; status starts as null but becomes OK that way.
                boolean reading = true;
                delivered = false;
                sessionId = null;
                error = null;
                result = null;
                durationMs = null;
                status = null;
                startedAt = 0L;
                runId = null;
                jobId = null;
                completedAt = null;
                seen = 0;
                while (reading) {
                    // The format returns the index of the next element present, or -1 once the
                    // structure has no more elements.
                    int index = input.decodeElementIndex(serialDesc);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            runId = input.decodeStringElement(serialDesc, 0);
                            seen |= 1;
                            break;
                        case 1:
                            jobId = input.decodeStringElement(serialDesc, 1);
                            seen |= 2;
                            break;
                        case 2:
                            startedAt = input.decodeLongElement(serialDesc, 2);
                            seen |= 4;
                            break;
                        case 3:
                            // The value read so far is passed as the previous value; a repeated
                            // element is read again and only sets its bit again, with no error
                            // raised here.
                            completedAt = input.decodeNullableSerializableElement(serialDesc, 3, LongSerializer.INSTANCE, completedAt);
                            seen |= 8;
                            break;
                        case 4:
                            status = (CronRunStatus) input.decodeSerializableElement(serialDesc, 4, kSerializerArr[4], status);
                            seen |= 16;
                            break;
                        case 5:
                            result = input.decodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, result);
                            seen |= 32;
                            break;
                        case 6:
                            error = input.decodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, error);
                            seen |= 64;
                            break;
                        case 7:
                            delivered = input.decodeBooleanElement(serialDesc, 7);
                            seen |= 128;
                            break;
                        case 8:
                            durationMs = input.decodeNullableSerializableElement(serialDesc, 8, LongSerializer.INSTANCE, durationMs);
                            seen |= 256;
                            break;
                        case 9:
                            sessionId = input.decodeNullableSerializableElement(serialDesc, 9, StringSerializer.INSTANCE, sessionId);
                            seen |= 512;
                            break;
                        // Any index outside -1 to 9 ends decoding with UnknownFieldException.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(serialDesc);
            // The seen bits decide required-field checks and defaults; for example input with
            // runId, jobId, startedAt and delivered gives seen = 1 | 2 | 4 | 128 = 135, which
            // passes the mask 7 check and leaves status OK.
            return new CronRun(seen, runId, jobId, startedAt, completedAt, status, result, error, delivered, durationMs, sessionId, null);
        }

        /**
         * Opens the structure, lets write$Self emit the elements, then closes it; the element
         * logic lives in write$Self rather than here.
         */
        public final void serialize(Encoder encoder, CronRun value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = CronRunSerializer.descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            CronRun.write$Self$app_release(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public final KSerializer[] childSerializers() {
            // The returned order must follow the descriptor indices; nullable fields are wrapped
            // with getNullable, and index 4 reuses the shared status serializer.
            KSerializer[] kSerializerArr = CronRun.getChildSerializers();
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            KSerializer nullableCompletedAt = BuiltinSerializersKt.getNullable(longSerializer);
            KSerializer statusSerializer = kSerializerArr[4];
            KSerializer nullableResult = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer nullableError = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer nullableDurationMs = BuiltinSerializersKt.getNullable(longSerializer);
            KSerializer nullableSessionId = BuiltinSerializersKt.getNullable(stringSerializer);
            return new KSerializer[]{stringSerializer, stringSerializer, longSerializer, nullableCompletedAt, statusSerializer, nullableResult, nullableError, BooleanSerializer.INSTANCE, nullableDurationMs, nullableSessionId};
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (CronRun) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // CronRun has no type parameters, so the library's default implementation is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Takes a marker argument only to be distinguishable from the no-argument constructor, to
         * which it delegates.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Always returns the same CronRunSerializer instance.
         */
        public final KSerializer<CronRun> serializer() {
            return CronRunSerializer.INSTANCE;
        }
    }
}
