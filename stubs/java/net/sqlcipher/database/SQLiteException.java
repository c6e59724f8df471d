// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: the stand-in SQLiteDatabase
// throws it in place of android.database.sqlite.SQLiteException.
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
