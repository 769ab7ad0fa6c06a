// Stand-in for io.requery:sqlite-android's SQLiteStatement, on a JDBC PreparedStatement (see SQLiteOpenHelper).
package io.requery.android.database.sqlite;

import android.database.sqlite.SQLiteException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class SQLiteStatement {
    private final SQLiteDatabase db;
    private final PreparedStatement statement;

    SQLiteStatement(SQLiteDatabase db, PreparedStatement statement) {
        this.db = db;
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        try {
            statement.setString(index, value);
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void bindLong(int index, long value) {
        try {
            statement.setLong(index, value);
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void clearBindings() {
        try {
            statement.clearParameters();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /** Returns the row id of the inserted row, as the Android API does. */
    public long executeInsert() {
        // Android gives -1 when the statement changed no rows; this returns whatever
        // last_insert_rowid() holds, so an ignored insert yields the previous row id.
        return db.executeInsert(statement);
    }

    public void close() {
        try {
            statement.close();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }
}
