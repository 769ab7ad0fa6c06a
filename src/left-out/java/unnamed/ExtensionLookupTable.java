/*
 * Holds a lazily created, shared table mapping a key of descriptor identity plus a number to
 * extension entries. getInstance builds the shared table at most once, under a class lock, from
 * GeneratedRegistry.create() when useFactory is set, or else uses EMPTY. Key makes two distinct
 * descriptor objects yield different keys even if they compare equal.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public class ExtensionLookupTable {
    /**
     * Read only when getInstance first builds the table; changing it after that has no effect on
     * the cached instance.
     */
    public static boolean useFactory = true;

    /**
     * Volatile so a thread passing the unlocked check in getInstance sees a fully built table.
     */
    public static volatile ExtensionLookupTable instance;

    public static final ExtensionLookupTable EMPTY
            = new ExtensionLookupTable(true);

    public final Map<Key, LiteMessage.Extension> extensions;

    /**
     * The flag is ignored; every table built here holds the immutable empty map.
     */
    public ExtensionLookupTable(boolean empty) {
        this.extensions = Collections.emptyMap();
    }

    public static ExtensionLookupTable getInstance() {
        ExtensionLookupTable result = instance;
        if (result == null) {
            synchronized (ExtensionLookupTable.class) {
                // Re-read under the lock because another thread may have set instance between the
                // first check and entering the monitor.
                result = instance;
                if (result == null) {
                    instance =
                            result = useFactory ? GeneratedRegistry.create() : EMPTY;
                }
            }
        }
        return result;
    }

    public LiteMessage.Extension findExtension(
            final ExtensionDescriptor containingType, final int number) {
        ExtensionCasts.cast(extensions.get(new Key(containingType, number)));
        return null;
    }

    // Key that compares its target by identity, paired with a number.
    public static final class Key {
        public final Object target;
        public final int number;

        public Key(final Object descriptor, final int arg) {
            this.target = descriptor;
            this.number = arg;
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            final Key other = (Key) obj;
            return target == other.target && number == other.number;
        }

        @Override
        public int hashCode() {
            // For identity hash 2 and number 5 this gives 2 * 65535 + 5 = 131075; larger values
            // wrap on int overflow.
            return System.identityHashCode(target) * 65535 + number;
        }
    }
}
