/*
 * Holds one update record (availability flag, version number and name, download URL, SHA-256 text,
 * size, changelog and force flag) and converts it to and from kotlinx.serialization formats under
 * snake_case keys. Decoding runs through Serializer.deserialize, which records the keys it meets
 * in a bit mask and passes the mask to the mask constructor, so missing keys become false, 0 or
 * "". Encoding runs through Serializer.encode, which opens a structure and calls write, where a
 * field is emitted only if it differs from its default or the format asks for defaults. isValid
 * then checks the decoded values against fixed rules.
 */
package com.fensavio.update;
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.text.StringsKt;

/**
 * UpdateInfo 数据类
 * 
 */
@Serializable
@StabilityInferred(parameters = 1)
public final class UpdateInfo {
    /**
     * Built through the marker constructor; its serializer() hands out the shared
     * Serializer.INSTANCE.
     */
    public static final Companion Companion = new Companion(null);

    public final boolean updateAvailable;

    public final int versionCode;

    public final String versionName;

    public final String downloadUrl;

    public final String sha256;

    public final long sizeBytes;

    public final String changelog;

    public final boolean force;

    /**
     * Fails fast when any of the four strings is null; the reported names for the version name and
     * URL use the snake_case key spelling, not the field names.
     */
    public UpdateInfo(boolean updateAvailable, int versionCode, String version_name, String download_url, String sha256, long sizeBytes, String changelog, boolean force) {
        Intrinsics.checkNotNullParameter(version_name, "version_name");
        Intrinsics.checkNotNullParameter(download_url, "download_url");
        Intrinsics.checkNotNullParameter(sha256, "sha256");
        Intrinsics.checkNotNullParameter(changelog, "changelog");
        this.updateAvailable = updateAvailable;
        this.versionCode = versionCode;
        this.versionName = version_name;
        this.downloadUrl = download_url;
        this.sha256 = sha256;
        this.sizeBytes = sizeBytes;
        this.changelog = changelog;
        this.force = force;
    }

    // Bits of defaultsMask select the default value for the matching parameter.
    public UpdateInfo(boolean updateAvailable, int versionCode, String versionName, String downloadUrl, String sha256, long sizeBytes, String changelog, boolean force, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, a mask of 4 replaces only versionName with "" and passes the other seven
        // arguments through; these defaults are the same ones the seenMask constructor and write
        // use, which keeps decoding and encoding consistent.
        this((defaultsMask & 1) != 0 ? false : updateAvailable, (defaultsMask & 2) != 0 ? 0 : versionCode, (defaultsMask & 4) != 0 ? "" : versionName, (defaultsMask & 8) != 0 ? "" : downloadUrl, (defaultsMask & 16) != 0 ? "" : sha256, (defaultsMask & 32) != 0 ? 0L : sizeBytes, (defaultsMask & 64) != 0 ? "" : changelog, (defaultsMask & 128) != 0 ? false : force);
    }

    /**
     * Only five fields have getters; sizeBytes, changelog and force are read through their public
     * fields.
     */
    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    public final String getSha256() {
        return this.sha256;
    }

    public final boolean getUpdateAvailable() {
        return this.updateAvailable;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all eight fields, strings by value, which is the same field set hashCode
        // combines, so equal objects hash equally.
        if (this == o) return true;
        if (!(o instanceof UpdateInfo)) return false;
        UpdateInfo updateInfo = (UpdateInfo) o;
        if (this.updateAvailable != updateInfo.updateAvailable) return false;
        if (this.versionCode != updateInfo.versionCode) return false;
        if (!Intrinsics.areEqual(this.versionName, updateInfo.versionName)) return false;
        if (!Intrinsics.areEqual(this.downloadUrl, updateInfo.downloadUrl)) return false;
        if (!Intrinsics.areEqual(this.sha256, updateInfo.sha256)) return false;
        if (this.sizeBytes != updateInfo.sizeBytes) return false;
        if (!Intrinsics.areEqual(this.changelog, updateInfo.changelog)) return false;
        return this.force == updateInfo.force;
    }

    public final boolean isValid() {
        return this.updateAvailable && this.versionCode > 0 && StringsKt.startsWith(this.downloadUrl, "https://", false) && this.sha256.length() == 64;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31; intermediate values overflow
        // and wrap as normal int arithmetic.
        return (((((((((((((Boolean.hashCode(this.updateAvailable) * 31) + Integer.hashCode(this.versionCode)) * 31) + this.versionName.hashCode()) * 31) + this.downloadUrl.hashCode()) * 31) + this.sha256.hashCode()) * 31) + Long.hashCode(this.sizeBytes)) * 31) + this.changelog.hashCode()) * 31) + Boolean.hashCode(this.force);
    }

    @Override
    public String toString() {
        // Labels values with the serialized key names, so the output matches the wire format's
        // field names rather than the Java ones.
        return "UpdateInfo(update_available=" + this.updateAvailable + ", version_code=" + this.versionCode + ", version_name=" + this.versionName + ", download_url=" + this.downloadUrl + ", sha256=" + this.sha256 + ", size_bytes=" + this.sizeBytes + ", changelog=" + this.changelog + ", force=" + this.force + ")";
    }

    // Bits of seenMask mark the fields present in the decoded input; absent fields get their defaults.
    public UpdateInfo(int seenMask, boolean updateAvailable, int versionCode, String versionName, String downloadUrl, String sha256, long sizeBytes, String changelog, boolean force, SerializationConstructorMarker serializationConstructorMarker) {
        // Each bit is tested on its own; for example seenMask 10 (bits 2 and 8) keeps versionCode
        // and downloadUrl from the arguments and resets the other six. Because a bit is set only
        // after its value was decoded, the null string placeholders deserialize passes for absent
        // keys are never stored.
        if ((seenMask & 1) == 0) {
            this.updateAvailable = false;
        } else {
            this.updateAvailable = updateAvailable;
        }
        if ((seenMask & 2) == 0) {
            this.versionCode = 0;
        } else {
            this.versionCode = versionCode;
        }
        if ((seenMask & 4) == 0) {
            this.versionName = "";
        } else {
            this.versionName = versionName;
        }
        if ((seenMask & 8) == 0) {
            this.downloadUrl = "";
        } else {
            this.downloadUrl = downloadUrl;
        }
        if ((seenMask & 16) == 0) {
            this.sha256 = "";
        } else {
            this.sha256 = sha256;
        }
        if ((seenMask & 32) == 0) {
            this.sizeBytes = 0L;
        } else {
            this.sizeBytes = sizeBytes;
        }
        if ((seenMask & 64) == 0) {
            this.changelog = "";
        } else {
            this.changelog = changelog;
        }
        if ((seenMask & 128) == 0) {
            this.force = false;
        } else {
            this.force = force;
        }
    }

/**
 * A stateless singleton; its descriptor is built once in the static block and shared by every
 * call.
 */
public static final class Serializer implements kotlinx.serialization.internal.GeneratedSerializer {
        public static final Serializer INSTANCE;
        public static final int $stable = 8;
        public static final SerialDescriptor descriptor;

        public Serializer() {
        }

        static {
            Serializer serializer = new Serializer();
            INSTANCE = serializer;
            // Declares eight elements; the order of the addElement calls fixes the indices 0 to 7
            // that childSerializers, deserialize and write rely on, so reordering one without the
            // others mismatches fields.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.update.UpdateInfo", serializer, 8);
            // The true flag marks the element optional, letting input omit this key; every element
            // is declared this way, matching the defaults the mask constructor fills in.
            pluginGeneratedSerialDescriptor.addElement("update_available", true);
            pluginGeneratedSerialDescriptor.addElement("version_code", true);
            pluginGeneratedSerialDescriptor.addElement("version_name", true);
            pluginGeneratedSerialDescriptor.addElement("download_url", true);
            pluginGeneratedSerialDescriptor.addElement("sha256", true);
            pluginGeneratedSerialDescriptor.addElement("size_bytes", true);
            pluginGeneratedSerialDescriptor.addElement("changelog", true);
            pluginGeneratedSerialDescriptor.addElement("force", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object obj) {
            encode(encoder, (UpdateInfo) obj);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public final KSerializer[] childSerializers() {
            // Array order must follow the descriptor indices: boolean, int, three strings, long,
            // string, boolean.
            return new KSerializer[]{BooleanSerializer.INSTANCE, IntSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, LongSerializer.INSTANCE, StringSerializer.INSTANCE, BooleanSerializer.INSTANCE};
        }

        @Override
        public final UpdateInfo deserialize(Decoder decoder) {
            boolean updateAvailable;
            boolean force;
            String changelog;
            int seenMask;
            String downloadUrl;
            String sha256;
            String versionName;
            int versionCode;
            long sizeBytes;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(descriptor2);
            // Formats that report sequential decoding supply every element in declaration order,
            // so all eight are read directly and seenMask becomes 255, meaning every field counts
            // as present.
            if (beginStructure.decodeSequentially()) {
                updateAvailable = beginStructure.decodeBooleanElement(descriptor2, 0);
                versionCode = beginStructure.decodeIntElement(descriptor2, 1);
                versionName = beginStructure.decodeStringElement(descriptor2, 2);
                downloadUrl = beginStructure.decodeStringElement(descriptor2, 3);
                sha256 = beginStructure.decodeStringElement(descriptor2, 4);
                sizeBytes = beginStructure.decodeLongElement(descriptor2, 5);
                changelog = beginStructure.decodeStringElement(descriptor2, 6);
                force = beginStructure.decodeBooleanElement(descriptor2, 7);
                seenMask = 255;
            } else {
                // Placeholders for the index-driven path; any that stay unset keep their bit clear
                // and are replaced by defaults in the constructor.
                downloadUrl = null;
                sha256 = null;
                versionName = null;
                boolean decoding = true;
                seenMask = 0;
                versionCode = 0;
                sizeBytes = 0L;
                changelog = null;
                updateAvailable = false;
                force = false;
                while (decoding) {
                    // Returns -1 when the structure ends; any index outside 0 to 7 raises
                    // UnknownFieldException. If a key repeats, the later value overwrites the
                    // earlier one and its bit simply stays set.
                    int decodeElementIndex = beginStructure.decodeElementIndex(descriptor2);
                    switch (decodeElementIndex) {
                        case -1:
                            decoding = false;
                            continue;
                        case 0:
                            updateAvailable = beginStructure.decodeBooleanElement(descriptor2, 0);
                            seenMask |= 1;
                            continue;
                        case 1:
                            versionCode = beginStructure.decodeIntElement(descriptor2, 1);
                            seenMask |= 2;
                            continue;
                        case 2:
                            versionName = beginStructure.decodeStringElement(descriptor2, 2);
                            seenMask |= 4;
                            continue;
                        case 3:
                            downloadUrl = beginStructure.decodeStringElement(descriptor2, 3);
                            seenMask |= 8;
                            continue;
                        case 4:
                            sha256 = beginStructure.decodeStringElement(descriptor2, 4);
                            seenMask |= 16;
                            continue;
                        case 5:
                            sizeBytes = beginStructure.decodeLongElement(descriptor2, 5);
                            seenMask |= 32;
                            continue;
                        case 6:
                            changelog = beginStructure.decodeStringElement(descriptor2, 6);
                            seenMask |= 64;
                            continue;
                        case 7:
                            force = beginStructure.decodeBooleanElement(descriptor2, 7);
                            seenMask |= 128;
                            continue;
                        default:
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
            // Closes the structure only after every element has been consumed, before the record
            // is built.
            beginStructure.endStructure(descriptor2);
            // The null marker selects the seenMask constructor rather than the defaults-mask one.
            return new UpdateInfo(seenMask, updateAvailable, versionCode, versionName, downloadUrl, sha256, sizeBytes, changelog, force, null);
        }

        /**
         * Checks arguments, opens a composite encoder for the descriptor, lets write emit the
         * fields, then closes the structure.
         */
        public final void encode(Encoder encoder, UpdateInfo updateInfo) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(updateInfo, "value");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(descriptor2);
            UpdateInfo.write(updateInfo, beginStructure, descriptor2);
            beginStructure.endStructure(descriptor2);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }

    /**
     * Writes a field when the format wants defaults encoded or the value differs from its default
     * of false, 0 or "". For example, with defaults suppressed, a record holding only versionCode
     * 12 and a downloadUrl produces just version_code and download_url; decoding that output
     * restores the six omitted fields to the same defaults, giving an equal object.
     */
    public static final void write(UpdateInfo self, kotlinx.serialization.encoding.CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.updateAvailable) {
            output.encodeBooleanElement(serialDesc, 0, self.updateAvailable);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.versionCode != 0) {
            output.encodeIntElement(serialDesc, 1, self.versionCode);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.versionName, "")) {
            output.encodeStringElement(serialDesc, 2, self.versionName);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.downloadUrl, "")) {
            output.encodeStringElement(serialDesc, 3, self.downloadUrl);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || !Intrinsics.areEqual(self.sha256, "")) {
            output.encodeStringElement(serialDesc, 4, self.sha256);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.sizeBytes != 0) {
            output.encodeLongElement(serialDesc, 5, self.sizeBytes);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || !Intrinsics.areEqual(self.changelog, "")) {
            output.encodeStringElement(serialDesc, 6, self.changelog);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 7) || self.force) {
            output.encodeBooleanElement(serialDesc, 7, self.force);
        }
    }

    /**
     * The marker constructor only delegates to the no-argument one and is what the static
     * Companion field uses.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final KSerializer<UpdateInfo> serializer() {
            return Serializer.INSTANCE;
        }
    }
}
