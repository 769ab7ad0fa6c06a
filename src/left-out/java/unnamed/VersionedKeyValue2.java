/*
 * A protobuf-lite message with three fields: an int version, a ByteString key_value and a Params
 * message. Builder setters first call copyOnWrite so the builder edits a private instance, then go
 * through the static setXxxOf helpers to the message's own setters. The lite runtime calls
 * dynamicMethod for new instances, builders, field metadata, the shared default instance and the
 * parser. A single default instance is registered in the static block.
 */
package unnamed;

/** Protobuf type {@code VersionedKeyValue} */
public final class VersionedKeyValue2 extends GeneratedMessageLite implements MessageLiteOrBuilder {
  /**
   * Starting keyValue_ at ByteString.EMPTY means getKeyValue never returns null on a fresh
   * message.
   */
  public VersionedKeyValue2() {
    keyValue_ = ByteString.EMPTY;
  }

  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;
  /**
   * <code>version = 1;</code>
   * @return The version.
   */
  public int getVersion() {
    return version_;
  }
  /**
   * <code>version = 1;</code>
   * @param value The version to set.
   */
  public final void setVersion(int value) {

    version_ = value;
  }
  public static final int KEY_VALUE_FIELD_NUMBER = 2;
  private ByteString keyValue_;
  /**
   * <code>key_value = 2;</code>
   * @return The keyValue.
   */
  public ByteString getKeyValue() {
    return keyValue_;
  }
  /**
   * <code>key_value = 2;</code>
   * @param value The keyValue to set.
   */
  public final void setKeyValue(
      ByteString value) {
    // Calling getClass on the value throws NullPointerException for null, so a null can never be
    // stored.
    value.getClass();
  keyValue_ = value;
  }
  public static final int PARAMS_FIELD_NUMBER = 3;
  private Params params_;
  /**
   * <code>params = 3;</code>
   * @return The params.
   */
  public Params getParams() {
    // A null params_ means the field was never set, and the getter then returns Params' default
    // instance instead of null.
    return params_ == null ? Params.getDefaultInstance() : params_;
  }
  /**
   * <code>params = 3;</code>
   * @param value The params to set.
   */
  public final void setParams(Params value) {
    // Rejects null the same way setKeyValue does.
    value.getClass();
  params_ = value;
    
    }

  public static VersionedKeyValue2 parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return (VersionedKeyValue2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder
      implements MessageLiteOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>version = 1;</code>
     * @param value The version to set.
     * @return This builder for chaining.
     */
    public Builder setVersion(int value) {
      // copyOnWrite must come before the change, so a message already returned from build() is
      // never changed afterwards.
      copyOnWrite();
      setVersionOf((VersionedKeyValue2) instance, value);
      return this;
    }
    /**
     * <code>key_value = 2;</code>
     * @param value The keyValue to set.
     * @return This builder for chaining.
     */
    public Builder setKeyValue(ByteString value) {
      copyOnWrite();
      setKeyValueOf((VersionedKeyValue2) instance, value);
      return this;
    }
    /**
     * <code>params = 3;</code>
     * @param value The params to set.
     * @return This builder for chaining.
     */
    public Builder setParams(Params value) {
      copyOnWrite();
      setParamsOf((VersionedKeyValue2) instance, value);
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new VersionedKeyValue2();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // Lists the field names that newMessageInfo pairs with the info descriptor, in
          // field-number order. Renaming or reordering these fields breaks that pairing.
          Object[] objects = new Object[] {
            "version_",
            "keyValue_",
            "params_",
          };
          String info =
              "";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile read skips the lock once the parser exists, and the
        // second read inside the lock ensures only one parser is ever stored.
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (VersionedKeyValue2.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceParser(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Reports the message as initialized (1) unconditionally. The matching SET request at 430
      // stores nothing and returns null.
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    // Any method kind not handled above ends here with UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  private static final VersionedKeyValue2 DEFAULT_INSTANCE;
  static {
    // Registering the default instance lets the runtime find it by class.
    VersionedKeyValue2 defaultInstance = new VersionedKeyValue2();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      VersionedKeyValue2.class, defaultInstance);
  }

  public static VersionedKeyValue2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser PARSER;


/**
 * These static helpers are what Builder calls on its instance, and each one delegates to the
 * message's own setter, including its null check.
 */
public static void setKeyValueOf(VersionedKeyValue2 instance, ByteString value) {
  instance.setKeyValue(value);
}


public static void setVersionOf(VersionedKeyValue2 instance, int value) {
  instance.setVersion(value);
}


public static void setParamsOf(VersionedKeyValue2 instance, Params value) {
  instance.setParams( value);
}


/**
 * Each builder starts from the shared default instance, so every field starts unset.
 */
public static Builder newBuilder() {
  return (Builder) DEFAULT_INSTANCE.createBuilder();
}
}
