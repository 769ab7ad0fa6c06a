/*
 * Specializes KeysetDeriver so that each key material it creates from bytes and an int is a
 * KeyMaterialImpl; everything else comes from the parent.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class KeysetSubkeyDeriver extends KeysetDeriver {
    public KeysetSubkeyDeriver(byte[] bytes) throws GeneralSecurityException {
        super(bytes);
    }

    @Override
    public KeyMaterial createKeyMaterial(byte[] bytes, int i) throws InvalidKeyException {
        return new KeyMaterialImpl(bytes, i);
    }
}
