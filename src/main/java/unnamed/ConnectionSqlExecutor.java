/*
 * Closeable contract whose per-connection SQL hook is off by default: implementations that don't
 * override it report false and throw on use.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;

public interface ConnectionSqlExecutor extends Closeable {
    default void execPerConnectionSQL(String sql, Object[] args) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        throw new UnsupportedOperationException();
    }

    default boolean isExecPerConnectionSQLSupported() {
        return false;
    }
}
