package androidx.security.crypto;

import android.content.Context;

/**
 * Stands in for androidx.security:security-crypto's MasterKey (Google Maven only, backed by the
 * Android Keystore). Holds only the chosen scheme; there is no keystore key on this host.
 */
public final class MasterKey {
    public enum KeyScheme { AES256_GCM }

    private MasterKey() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setKeyScheme(KeyScheme scheme) {
            return this;
        }

        public MasterKey build() {
            return new MasterKey();
        }
    }
}
