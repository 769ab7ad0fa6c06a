/*
 * Process-wide holder of the current v51 registry snapshot. Lookups and keyset wrapping read the
 * snapshot without locking. Registrations build a replacement seeded from the current snapshot and
 * then swap it in.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;

public final class RegistryHolder {
    public static RegistryHolder INSTANCE = new RegistryHolder();

    public final AtomicReference registry = new AtomicReference<>(new v51.b().c());

    public static RegistryHolder getInstance() {
        return INSTANCE;
    }

    public Class getPrimitiveClass(Class wrapperClass) throws GeneralSecurityException {
        return ((v51) registry.get()).c(wrapperClass);
    }

    public Object getPrimitive(yg0 key, Class primitiveClass) throws GeneralSecurityException {
        return ((v51) registry.get()).d(key, primitiveClass);
    }

    /**
     * Synchronized so that two registrations cannot start from the same snapshot and drop each
     * other's change. If building throws, the stored registry stays as it was.
     */
    public synchronized void registerKeyManager(s51 keyManager) throws GeneralSecurityException {
        v51 updated = new v51.b((v51) registry.get()).d(keyManager).c();
        registry.set(updated);
    }

    public synchronized void registerKeyFactory(x51 keyFactory) throws GeneralSecurityException {
        v51 updated = new v51.b((v51) registry.get()).e(keyFactory).c();
        registry.set(updated);
    }

    public Object wrapKeyset(w51 keyset, Class primitiveClass) throws GeneralSecurityException {
        return ((v51) registry.get()).e(keyset, primitiveClass);
    }
}
