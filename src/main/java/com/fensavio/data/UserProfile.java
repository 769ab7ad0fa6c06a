/*
 * Holds one user profile of seven values: name, assistant name, nickname, personality, two string
 * lists and a special note. It is read and written through kotlinx.serialization.
 * Serializer.deserialize reads elements into locals and sets one bit per element it meets. It then
 * passes that mask to the marker constructor, which puts a default in place of every element whose
 * bit is clear. Serializer.serialize opens a structure and lets writeSelf decide element by
 * element what to emit. The shared $childSerializers array supplies the list serializers to both
 * directions, and equals, hashCode and toString cover all seven values.
 */
package com.fensavio.data;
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.collections.CollectionsKt;

/**
 * Every element is optional in the input. A missing element gets a default in the seven-argument
 * constructor, and writeSelf leaves out any value equal to that same default. The defaults are ""
 * for strings, "FensaVio" for assistantName, and kotlin.collections.CollectionsKt.emptyList() for both lists.
 */
@Serializable
@StabilityInferred(parameters = 0)
public final class UserProfile {

    /**
     * Indexed by element position and filled by the last static block. Only slots 4 and 5 hold
     * serializers, an ArrayListSerializer of strings for each list. The string elements are null
     * here because they go through the string element calls directly.
     */
    private static final KSerializer<Object>[] $childSerializers;
    public static final Companion Companion = new Companion(null);
    public static final int $stable;

    private final String assistantName;

    private final String assistantNickname;

    private final List<String> frequentlyUsedApps;

    private final String name;

    private final String personality;

    private final List<String> proactiveBehaviors;

    private final String specialNote;

    /**
     * Singleton generated serializer whose descriptor lists the seven elements. deserialize,
     * writeSelf and the bitmask constructor all address elements by the indices this descriptor
     * assigns.
     */
    public static final class Serializer implements GeneratedSerializer {

        public static final Serializer INSTANCE;

        private static final SerialDescriptor descriptor;
        public static final int $stable;

        static {
            Serializer serializer = new Serializer();
            INSTANCE = serializer;
            // The order of the addElement calls fixes indices 0 to 6. Reordering them would shift
            // every index used in deserialize, writeSelf, childSerializers and the constructor's
            // bit tests.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.fensavio.data.UserProfile", serializer, 7);
            // The second argument marks the element optional, so input that lacks it is accepted
            // and the constructor supplies the default.
            pluginGeneratedSerialDescriptor.addElement("name", true);
            pluginGeneratedSerialDescriptor.addElement("assistantName", true);
            pluginGeneratedSerialDescriptor.addElement("assistantNickname", true);
            pluginGeneratedSerialDescriptor.addElement("personality", true);
            pluginGeneratedSerialDescriptor.addElement("frequentlyUsedApps", true);
            pluginGeneratedSerialDescriptor.addElement("proactiveBehaviors", true);
            pluginGeneratedSerialDescriptor.addElement("specialNote", true);
            descriptor = pluginGeneratedSerialDescriptor;
            $stable = 8;
        }

        @Override
        public KSerializer[] childSerializers() {
            // Returns one serializer per element in descriptor order. The list entries come from
            // the shared array, so both directions use the same list serializer instances.
            KSerializer frequentlyUsedAppsSerializer = UserProfile.$childSerializers[4];
            KSerializer proactiveBehaviorsSerializer = UserProfile.$childSerializers[5];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{stringSerializer, stringSerializer, stringSerializer, stringSerializer, frequentlyUsedAppsSerializer, proactiveBehaviorsSerializer, stringSerializer};
        }

        @Override
        public UserProfile deserialize(Decoder decoder) {
            int seenFields;
            List frequentlyUsedApps;
            List proactiveBehaviors;
            String name;
            String assistantName;
            String assistantNickname;
            String personality;
            String specialNote;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            KSerializer[] serializers = UserProfile.$childSerializers;
            // When the decoder reports sequential decoding, every element is read once in index
            // order. The mask 127 is 1+2+4+8+16+32+64, all seven bits set, so the constructor
            // keeps every decoded value.
            if (compositeDecoder.decodeSequentially()) {
                name = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                assistantName = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                assistantNickname = compositeDecoder.decodeStringElement(serialDescriptor, 2);
                personality = compositeDecoder.decodeStringElement(serialDescriptor, 3);
                frequentlyUsedApps = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 4, serializers[4], null);
                proactiveBehaviors = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 5, serializers[5], null);
                specialNote = compositeDecoder.decodeStringElement(serialDescriptor, 6);
                seenFields = 127;
            } else {
                // Bit n of seenFields marks element n as present in the input.
                seenFields = 0;
                frequentlyUsedApps = null;
                proactiveBehaviors = null;
                name = null;
                assistantName = null;
                assistantNickname = null;
                personality = null;
                specialNote = null;
                boolean decoding = true;
                while (decoding) {
                    // Each call yields the next element index present in the input, or -1 when the
                    // structure has no more elements.
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            decoding = false;
                            break;
                        case 0:
                            name = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                            seenFields |= 1;
                            break;
                        case 1:
                            assistantName = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                            seenFields |= 2;
                            break;
                        case 2:
                            assistantNickname = compositeDecoder.decodeStringElement(serialDescriptor, 2);
                            seenFields |= 4;
                            break;
                        case 3:
                            personality = compositeDecoder.decodeStringElement(serialDescriptor, 3);
                            seenFields |= 8;
                            break;
                        case 4:
                            // Passes the list decoded earlier for this element, if any, as the
                            // previous value.
                            frequentlyUsedApps = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 4, serializers[4], frequentlyUsedApps);
                            seenFields |= 16;
                            break;
                        case 5:
                            proactiveBehaviors = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 5, serializers[5], proactiveBehaviors);
                            seenFields |= 32;
                            break;
                        case 6:
                            // A repeated string element simply overwrites the local, so the last
                            // occurrence wins.
                            specialNote = compositeDecoder.decodeStringElement(serialDescriptor, 6);
                            seenFields |= 64;
                            break;
                        default:
                            // Any index other than -1 and 0 to 6 aborts decoding. Example: input
                            // with only name and specialNote ends the loop with seenFields = 1 |
                            // 64 = 65.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // Closes the composite only after all elements are consumed, before the object is
            // built.
            compositeDecoder.endStructure(serialDescriptor);
            // The mask, not the null locals, tells the constructor which values to replace with
            // defaults.
            return new UserProfile(seenFields, name, assistantName, assistantNickname, personality, frequentlyUsedApps, proactiveBehaviors, specialNote, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, UserProfile value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
            // writeSelf emits the elements between beginStructure and endStructure, so the
            // structure is always closed after the last element.
            UserProfile.writeSelf(value, compositeEncoder, serialDescriptor);
            compositeEncoder.endStructure(serialDescriptor);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        /**
         * Bridge for callers holding only KSerializer<Object>; a value that is not a UserProfile
         * fails the cast.
         */
        @Override
        public void serialize(Encoder encoder, Object o) {
            serialize(encoder, (UserProfile) o);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // UserProfile has no type parameters, so the default from GeneratedSerializer is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    static {
        $stable = 8;
    }

    /**
     * Returns the shared array itself, the same one both serializer directions read.
     */
    public static final KSerializer[] getChildSerializers() {
        return $childSerializers;
    }

    /**
     * An element is written when the encoder asks for defaults or when its value differs from the
     * default. For example, assistantName "FensaVio" is omitted and decodes back to "FensaVio".
     * These literals must stay equal to the constructor's defaults, or an omitted value would come
     * back changed.
     */
    public static final void writeSelf(UserProfile self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Only indices 4 and 5 are looked up here; string elements use encodeStringElement.
        KSerializer<Object>[] serializers = $childSerializers;
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.name, "")) {
            output.encodeStringElement(serialDesc, 0, self.name);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.assistantName, "FensaVio")) {
            output.encodeStringElement(serialDesc, 1, self.assistantName);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.assistantNickname, "")) {
            output.encodeStringElement(serialDesc, 2, self.assistantNickname);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.personality, "")) {
            output.encodeStringElement(serialDesc, 3, self.personality);
        }
        // The comparison uses equals, so any empty list, not just the emptyList() instance, counts
        // as the default and is omitted.
        if (output.shouldEncodeElementDefault(serialDesc, 4) || !Intrinsics.areEqual(self.frequentlyUsedApps, kotlin.collections.CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 4, serializers[4], self.frequentlyUsedApps);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || !Intrinsics.areEqual(self.proactiveBehaviors, kotlin.collections.CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 5, serializers[5], self.proactiveBehaviors);
        }
        // Same rule as above, inverted for the last element: return without writing when defaults
        // are not forced and the note is empty.
        if (!output.shouldEncodeElementDefault(serialDesc, 6) && Intrinsics.areEqual(self.specialNote, "")) {
            return;
        }
        output.encodeStringElement(serialDesc, 6, self.specialNote);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserProfile)) {
            return false;
        }
        UserProfile userProfile = (UserProfile) other;
        // Compares all seven values with equals. Lists must match element by element in order, so
        // the same apps in another order are unequal.
        return Intrinsics.areEqual(this.name, userProfile.name) && Intrinsics.areEqual(this.assistantName, userProfile.assistantName) && Intrinsics.areEqual(this.assistantNickname, userProfile.assistantNickname) && Intrinsics.areEqual(this.personality, userProfile.personality) && Intrinsics.areEqual(this.frequentlyUsedApps, userProfile.frequentlyUsedApps) && Intrinsics.areEqual(this.proactiveBehaviors, userProfile.proactiveBehaviors) && Intrinsics.areEqual(this.specialNote, userProfile.specialNote);
    }

    @Override
    public int hashCode() {
        // Combines the seven hashes in field order with multiplier 31, matching equals field for
        // field. It calls hashCode on every field directly, so it relies on no field being null.
        return (((((((((((this.name.hashCode() * 31) + this.assistantName.hashCode()) * 31) + this.assistantNickname.hashCode()) * 31) + this.personality.hashCode()) * 31) + this.frequentlyUsedApps.hashCode()) * 31) + this.proactiveBehaviors.hashCode()) * 31) + this.specialNote.hashCode();
    }

    @Override
    public String toString() {
        String name = this.name;
        String assistantName = this.assistantName;
        String assistantNickname = this.assistantNickname;
        String personality = this.personality;
        List<String> frequentlyUsedApps = this.frequentlyUsedApps;
        List<String> proactiveBehaviors = this.proactiveBehaviors;
        String specialNote = this.specialNote;
        // Lists appear through their own toString, for example frequentlyUsedApps=[a, b].
        return "UserProfile(name=" + name + ", assistantName=" + assistantName + ", assistantNickname=" + assistantNickname + ", personality=" + personality + ", frequentlyUsedApps=" + frequentlyUsedApps + ", proactiveBehaviors=" + proactiveBehaviors + ", specialNote=" + specialNote + ")";
    }

    /**
     * Used by deserialize. Each clear bit in seenFields makes the default replace the matching
     * argument, whatever was passed. With mask 65, name and specialNote come from the arguments,
     * assistantName becomes "FensaVio", nickname and personality become "", and both lists are
     * empty. The bit positions must match those set in deserialize.
     */
    public UserProfile(int seenFields, String name, String assistantName, String assistantNickname, String personality, List frequentlyUsedApps, List proactiveBehaviors, String specialNote, SerializationConstructorMarker serializationConstructorMarker) {
        String assistantNameValue;
        String assistantNicknameValue;
        String personalityValue;
        String specialNoteValue;
        if ((seenFields & 1) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        if ((seenFields & 2) == 0) {
            assistantNameValue = "FensaVio";
        } else {
            assistantNameValue = assistantName;
        }
        this.assistantName = assistantNameValue;
        if ((seenFields & 4) == 0) {
            assistantNicknameValue = "";
        } else {
            assistantNicknameValue = assistantNickname;
        }
        this.assistantNickname = assistantNicknameValue;
        if ((seenFields & 8) == 0) {
            personalityValue = "";
        } else {
            personalityValue = personality;
        }
        this.personality = personalityValue;
        if ((seenFields & 16) == 0) {
            // Overwrites the parameter itself, then the single assignment below stores either the
            // decoded or the default list.
            frequentlyUsedApps = kotlin.collections.CollectionsKt.emptyList();
        }
        this.frequentlyUsedApps = frequentlyUsedApps;
        if ((seenFields & 32) == 0) {
            proactiveBehaviors = kotlin.collections.CollectionsKt.emptyList();
        }
        this.proactiveBehaviors = proactiveBehaviors;
        if ((seenFields & 64) == 0) {
            specialNoteValue = "";
        } else {
            specialNoteValue = specialNote;
        }
        this.specialNote = specialNoteValue;
    }

    /**
     * Entry point for obtaining the serializer; serializer() hands out the Serializer singleton.
     */
    public static final class Companion {
        /**
         * Overload taking the Kotlin default-constructor marker; it ignores the marker and
         * delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final KSerializer<UserProfile> serializer() {
            return Serializer.INSTANCE;
        }
    }

    static {
        // One StringSerializer instance backs both list serializers. The null entries stay in
        // place so that list positions 4 and 5 line up with the descriptor indices.
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        $childSerializers = new KSerializer[]{null, null, null, null, new ArrayListSerializer(stringSerializer), new ArrayListSerializer(stringSerializer), null};
    }
}
