package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for androidx.security:security-crypto's EncryptedSharedPreferences (Google Maven
 * only; needs the Android Keystore). Returns the named preferences file unencrypted.
 */
public final class EncryptedSharedPreferences {
    public enum PrefKeyEncryptionScheme { AES256_SIV }

    public enum PrefValueEncryptionScheme { AES256_GCM }

    private EncryptedSharedPreferences() {
    }

    public static SharedPreferences create(Context context, String fileName, MasterKey masterKey,
            PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
