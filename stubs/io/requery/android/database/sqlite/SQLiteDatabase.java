// Stand-in for io.requery:sqlite-android's SQLiteDatabase, on one JDBC connection to the database file
// (see SQLiteOpenHelper). Queries come back as android.database.Cursor (a MatrixCursor of the rows).
package io.requery.android.database.sqlite;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.locks.ReentrantLock;

public final class SQLiteDatabase {
    private final Connection connection;
    private boolean transactionSuccessful;
    /** Held by the thread with an open transaction, so other threads wait as on Android. */
    private final ReentrantLock lock = new ReentrantLock();

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    static SQLiteDatabase open(String path) {
        try {
            Class.forName("org.sqlite.JDBC");
            return new SQLiteDatabase(DriverManager.getConnection("jdbc:sqlite:" + path));
        } catch (ClassNotFoundException | SQLException e) {
            throw new SQLiteException("Cannot open " + path + ": " + e.getMessage(), e);
        }
    }

    public boolean enableWriteAheadLogging() {
        Cursor cursor = rawQuery("PRAGMA journal_mode=WAL", null);
        try {
            return cursor.moveToFirst() && "wal".equalsIgnoreCase(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    public void execSQL(String sql) {
        execSQL(sql, new Object[0]);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        lock.lock();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < bindArgs.length; i++) {
                statement.setObject(i + 1, bindArgs[i]);
            }
            statement.execute();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        lock.lock();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    statement.setString(i + 1, selectionArgs[i]);
                }
            }
            try (ResultSet rows = statement.executeQuery()) {
                ResultSetMetaData meta = rows.getMetaData();
                String[] columns = new String[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = meta.getColumnLabel(i + 1);
                }
                // Every row is read into memory here, whereas Android's SQLiteCursor fills a
                // cursor window as it moves.
                MatrixCursor cursor = new MatrixCursor(columns);
                while (rows.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = rows.getObject(i + 1);
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(this, connection.prepareStatement(sql));
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /**
     * Android nests transactions, but this does not: a second call resets the success flag, and
     * the first endTransaction commits or rolls back everything.
     */
    public void beginTransaction() {
        lock.lock();
        try {
            connection.setAutoCommit(false);
            transactionSuccessful = false;
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /**
     * Only sets a flag; Android throws IllegalStateException when no transaction is open.
     */
    public void setTransactionSuccessful() {
        transactionSuccessful = true;
    }

    public void endTransaction() {
        try {
            if (transactionSuccessful) {
                connection.commit();
            } else {
                connection.rollback();
            }
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Package-private here, while getVersion and close are public on Android's SQLiteDatabase.
     */
    int getVersion() {
        Cursor cursor = rawQuery("PRAGMA user_version", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    long executeInsert(PreparedStatement insert) {
        lock.lock();
        try (Statement statement = connection.createStatement()) {
            insert.executeUpdate();
            try (ResultSet rows = statement.executeQuery("SELECT last_insert_rowid()")) {
                return rows.next() ? rows.getLong(1) : -1;
            }
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }
}
