/*
 * Message type with two fields, params as number 1 and keySize as number 2. Its shared default
 * instance is created and registered with o30 when the class loads. Instances come from Builder or
 * from parseFrom, and o30 reaches the per-type behaviour through the dispatch in t. Builder
 * reaches the private setters only through the static bridges setKeySizeOn and setParamsOn.
 */
package unnamed;

public final class KeyFormat extends o30 implements xw0 {
    private static final KeyFormat DEFAULT_INSTANCE;
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    public static final int PARAMS_FIELD_NUMBER = 1;
    private static volatile t41 PARSER;
    private int keySize_;
    private k5 params_;

    static {
        KeyFormat defaultInstance = new KeyFormat();
        DEFAULT_INSTANCE = defaultInstance;
        o30.Q(KeyFormat.class, defaultInstance);
    }

    public static KeyFormat getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setKeySizeOn(KeyFormat keyFormat, int keySize) {
        keyFormat.setKeySize(keySize);
    }

    public static void setParamsOn(KeyFormat keyFormat, k5 params) {
        keyFormat.setParams(params);
    }

    private void setKeySize(int keySize) {
        this.keySize_ = keySize;
    }

    private void setParams(k5 params) {
        // getClass() throws NullPointerException on a null argument, so params_ stays null only
        // while it has never been set.
        params.getClass();
        this.params_ = params;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.q();
    }

    @Override
    public ww0 a() {
        return super.w_2();
    }

    @Override
    public ww0.a g() {
        return super.H_2();
    }

    public static KeyFormat parseFrom(qe data, sy extensionRegistry) throws se0 {
        return (KeyFormat) o30.K(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public int getKeySize() {
        return this.keySize_;
    }

    public k5 getParams() {
        k5 params = this.params_;
        // An unset params field reads as k5.W() and never as null.
        return params == null ? k5.W() : params;
    }

    @Override
    public final Object t(o30.d method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new KeyFormat();
            case NEW_BUILDER:
                return new Builder(null);
            case BUILD_MESSAGE_INFO:
                // The field names are listed in field-number order, params_ and then keySize_.
                return o30.I(DEFAULT_INSTANCE, "", new Object[]{"params_", "keySize_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked lazy creation: the volatile read skips the lock once PARSER is
                // set, and the second read under the class lock makes concurrent first calls share
                // one parser.
                t41 parser = PARSER;
                if (parser == null) {
                    synchronized (KeyFormat.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new o30.b(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // The message always reports itself as initialized, and storing that state does
                // nothing.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends o30.a implements xw0 {
        @Override
        public ww0 a() {
            return super.n_3();
        }

        @Override
        public Object clone() {
            return super.k_3();
        }

        @Override
        public ww0 e() {
            return super.j_3();
        }

        public Builder() {
            super(KeyFormat.getDefaultInstance());
        }

        /**
         * Each setter calls l() before writing into the instance held in c_3, then returns this
         * for chaining.
         */
        public Builder setKeySize(int keySize) {
            l();
            KeyFormat.setKeySizeOn((KeyFormat) this.c_3, keySize);
            return this;
        }

        public Builder setParams(k5 params) {
            l();
            KeyFormat.setParamsOn((KeyFormat) this.c_3, params);
            return this;
        }

        /**
         * Ignores its argument; the NEW_BUILDER branch calls it with null.
         */
        public Builder(Object marker) {
            this();
        }
    }

    public static KeyFormat defaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
