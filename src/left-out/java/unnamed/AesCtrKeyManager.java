/*
 * Manages AES-CTR keys: it checks stored keys and key formats, makes new keys of random bytes,
 * parses serialized keys, and builds an AesCtrCipher from a key's bytes and IV size. The primitive
 * factory casts the incoming message to AesCtrKey before building the cipher. The key factory
 * checks a format's key size and params before drawing random bytes of that size and stamping the
 * manager's version on the key. validateKeyProto and validateKeyFormat share validateParams, which
 * accepts IV sizes 12 to 16 only.
 */
package unnamed;

import java.security.GeneralSecurityException;

public class AesCtrKeyManager extends KeyManagerBase {
    public AesCtrKeyManager() {
        // The anonymous factory converts a generic MessageLite into a cipher, so a message of any
        // other type fails with ClassCastException.
        super(AesCtrKey.class, new PrimitiveFactory(IndCpaCipher.class) {
            @Override
            public Object getPrimitive(MessageLite message) throws GeneralSecurityException {
                return createPrimitive((AesCtrKey) message);
            }

            public IndCpaCipher createPrimitive(AesCtrKey key) throws GeneralSecurityException {
                // The key bytes are copied out into a byte[], and the IV size is read from the
                // key's params; nothing here checks either value, so that check comes only from
                // validateKey.
                return new AesCtrCipher(key.getKeyValue().toByteArray(), key.getParams().getIvSize());
            }
        });
    }

    /**
     * Static bridge that lets the anonymous key factory call validateParams on its enclosing
     * manager instance.
     */
    public static void validateParamsOf(AesCtrKeyManager manager, AesCtrParams params) throws GeneralSecurityException {
        manager.validateParams(params);
    }

    @Override
    public String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.AesCtrKey";
    }

    @Override
    public KeyData.KeyMaterialType getKeyMaterialType() {
        return KeyData.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public void validateKey(MessageLite message) throws GeneralSecurityException {
        validateKeyProto((AesCtrKey) message);
    }

    @Override
    public KeyManagerBase.KeyFactory createKeyFactory() {
        return new KeyManagerBase.KeyFactory(KeyFormat.class) {
            public void validateKeyFormat(KeyFormat format) throws GeneralSecurityException {
                // Key size is checked before params, so a format with both values bad reports the
                // key size error.
                Validators.validateKeySize(format.getKeySize());
                AesCtrKeyManager.validateParamsOf(AesCtrKeyManager.this, format.getParams());
            }

            public AesCtrKey createKey(KeyFormat format) {
                // The key value is fresh random bytes of exactly the format's size, so a format
                // size of 32 gives a 32-byte key. The version comes from getVersion, so the new
                // key passes the version check in validateKeyProto.
                return (AesCtrKey) AesCtrKey.newBuilder().setParams(format.getParams()).setKeyValue(ByteString.copyFrom(RandomBytes.randBytes(format.getKeySize()))).setVersion(AesCtrKeyManager.this.getVersion()).build();
            }

            @Override
            public KeyFormat parseKeyFormat(ByteString bytes) throws InvalidProtocolBufferException {
                return KeyFormat.parseFrom(bytes, ExtensionRegistryLite.b());
            }

            @Override
            public MessageLite newKey(MessageLite message) {
                return createKey((KeyFormat) message);
            }

            @Override
            public void checkKeyFormat(MessageLite message) throws GeneralSecurityException {
                validateKeyFormat((KeyFormat) message);
            }
        };
    }

    @Override
    public AesCtrKey parseKey(ByteString bytes) throws InvalidProtocolBufferException {
        return AesCtrKey.parseFrom(bytes, ExtensionRegistryLite.b());
    }

    public int getVersion() {
        return 0;
    }

    public void validateKeyProto(AesCtrKey key) throws GeneralSecurityException {
        // Checks run in order (version, then key length, then IV size), and the first one that
        // fails throws GeneralSecurityException.
        Validators.validateVersion(key.getVersion(), getVersion());
        Validators.validateKeySize(key.getKeyValue().size());
        validateParams(key.getParams());
    }

    public final void validateParams(AesCtrParams params) throws GeneralSecurityException {
        // The range is inclusive: IV sizes 12 and 16 pass, while 11 and 17 throw.
        if (params.getIvSize() < 12 || params.getIvSize() > 16) {
            throw new GeneralSecurityException("invalid IV size");
        }
    }
}
