/*
 * Holds a KeySerialization only after checking that the given KeyAccess permits use of its key
 * material.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class ValidatedKey extends AbstractKey {
    public final KeySerialization key;

    public ValidatedKey(KeySerialization serialization, KeyAccess access) throws GeneralSecurityException {
        // Validation runs before the field is set, so a failed check throws
        // GeneralSecurityException and no instance is created.
        validateKey(serialization, access);
        this.key = serialization;
    }

    // Secret key material may only be wrapped when access to it is granted.
    public static void validateKey(KeySerialization keyProto, KeyAccess access) throws GeneralSecurityException {
        switch (keyProto.getMaterialType()) {
            case SYMMETRIC:
            case ASYMMETRIC_PRIVATE:
                KeyAccess.check(access);
                break;
            default:
        }
    }
}
