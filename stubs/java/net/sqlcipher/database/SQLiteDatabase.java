// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. The served SQLCipher AAR needs
// native libraries that don't load on this JVM, so every call is handed on to
// android.database.sqlite.SQLiteDatabase (which Robolectric runs). The password given to the helper
// is accepted and not used: the database is NOT encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.util.function.Supplier;

public final class SQLiteDatabase {

    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /** Only null is passed; kept for the helper's constructor. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; android.database.sqlite needs none. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(final String sql) {
        run(() -> {
            db.execSQL(sql);
            return null;
        });
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new CipherCursor(run(() -> db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return run(() -> db.insert(table, nullColumnHack, values));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return run(() -> db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return run(() -> db.update(table, values, whereClause, whereArgs));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return run(() -> db.delete(table, whereClause, whereArgs));
    }

    public void beginTransaction() {
        run(() -> {
            db.beginTransaction();
            return null;
        });
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        run(() -> {
            db.endTransaction();
            return null;
        });
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /** Runs a call on the Android database, turning its SQLiteException into SQLCipher's. */
    static <T> T run(Supplier<T> call) {
        try {
            return call.get();
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    private static final class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
