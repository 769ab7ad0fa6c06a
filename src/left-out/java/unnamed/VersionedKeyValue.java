/*
 * Protobuf-lite message holding an int version and a ByteString key value. Builder setters call
 * copyOnWrite, then reach the private setters through static bridge methods. parseFrom and the
 * protobuf runtime reach the class through dynamicMethod, which hands out new instances, builders,
 * field info, the shared default and a lazily made parser.
 */
package unnamed;

public final class VersionedKeyValue extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    private static final VersionedKeyValue DEFAULT_INSTANCE;
    /**
     * Created on the first GET_PARSER request. It is volatile so the double-checked lock in
     * dynamicMethod publishes a fully built parser to other threads.
     */
    private static volatile Parser PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 1;
    private ByteString keyValue_;
    private int version_;

    public static final class Builder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
        public Builder() {
            super(VersionedKeyValue.getDefaultInstance());
        }

        public Builder setKeyValue(ByteString value) {
            // copyOnWrite gives the builder its own instance before the change, so messages
            // already built and the shared default stay unchanged.
            copyOnWrite();
            VersionedKeyValue.setKeyValueInternal((VersionedKeyValue) instance, value);
            return this;
        }

        public Builder setVersion(int value) {
            copyOnWrite();
            VersionedKeyValue.setVersionInternal((VersionedKeyValue) instance, value);
            return this;
        }
    }

    static {
        // Registering the default lets the protobuf runtime find this type's prototype by class.
        VersionedKeyValue defaultInstance = new VersionedKeyValue();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(VersionedKeyValue.class, defaultInstance);
    }

    public static VersionedKeyValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final void setVersionInternal(VersionedKeyValue versionedKeyValue, int i) {
        versionedKeyValue.setVersion(i);
    }

    public static final void setKeyValueInternal(VersionedKeyValue versionedKeyValue, ByteString byteString) {
        versionedKeyValue.setKeyValue(byteString);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Parses into a new message, using the default instance as the prototype; malformed bytes
     * throw InvalidProtocolBufferException.
     */
    public static final VersionedKeyValue parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (VersionedKeyValue) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    private final void setKeyValue(ByteString byteString) {
        // getClass() on null throws NullPointerException, so a null key value is rejected before
        // the field changes.
        byteString.getClass();
        this.keyValue_ = byteString;
    }

    private final void setVersion(int i) {
        this.version_ = i;
    }

    public final ByteString getKeyValue() {
        return this.keyValue_;
    }

    public final int getVersion() {
        return this.version_;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new VersionedKeyValue();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // Names the backing fields version_ and keyValue_, so renaming either field must
                // be mirrored here.
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "",
                        new Object[] {"version_", "keyValue_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The unsynchronized read skips the lock once PARSER is set. The second read
                // inside the lock stops two threads from each making a parser.
                Parser parserP = PARSER;
                if (parserP == null) {
                    synchronized (VersionedKeyValue.class) {
                        parserP = PARSER;
                        if (parserP == null) {
                            parserP = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parserP;
                        }
                    }
                }
                return parserP;
            case GET_MEMOIZED_IS_INITIALIZED:
                // The constant 1 reports every instance as initialized; the SET request below
                // stores nothing.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public VersionedKeyValue() {
        // With the null check in setKeyValue, starting from the empty ByteString means getKeyValue
        // never returns null.
        ByteString byteString = ByteString.EMPTY;
        this.keyValue_ = byteString;
    }
}
