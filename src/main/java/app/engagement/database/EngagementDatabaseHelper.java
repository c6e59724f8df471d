/*
 * Opens a SQLCipher database whose file name combines the shared environment and a timestamp, and
 * whose passphrase is built from the device brand, manufacturer, model and that same timestamp. A
 * new database starts with only the Modules table. Each registered Module then has its schema
 * created or upgraded inside one write transaction, and its version is recorded in that table. The
 * read and write openers here supply the passphrase for every handle they return.
 */
package app.engagement.database;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import app.device.info.TimedValue;
import app.logging.AppLog;

import com.dorvofen.core.SharedModule;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EngagementDatabaseHelper extends SQLiteOpenHelper implements DatabaseProvider {
    final private String encryptionKey;

    final public static String TAG = "d";

    public EngagementDatabaseHelper(Context context, TimedValue timedValue) {
        // The file name depends on environment and timestamp: environment X and timestamp 42 give
        // engagement-X-42.db, so a different TimedValue timestamp opens a different file.
        super(context, String.format(Locale.US, DATABASE_NAME_FORMAT, SharedModule.getSharedInstance().getEnvironment(), timedValue.getTimestamp()),
                null, DATABASE_VERSION_CODE);

        // The SQLCipher native libraries have to be loaded before any database is opened through
        // this helper.
        SQLiteDatabase.loadLibs(context);

        String key = String.format(Locale.US, "%s-%s-%s-%d", Build.BRAND, Build.MANUFACTURER, Build.MODEL, timedValue.getTimestamp());

        String encoded = "";
        try {
            // Base64.DEFAULT wraps its output with a trailing newline, so any other code that
            // rebuilds this passphrase must encode it the same way.
            encoded = Base64.encodeToString(key.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            AppLog.error(TAG, "Failed to base64 encode encryption key", null);
        }

        // If encoding failed, the raw key string is used instead of an empty passphrase.
        encryptionKey = encoded.isEmpty() ? key : encoded;

        String dbName = String.format(Locale.US, DATABASE_NAME_FORMAT, SharedModule.getSharedInstance().getEnvironment().toString(), timedValue.getTimestamp());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ModuleTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // xxx: not implemented
    }

    @Override
    public SQLiteDatabase openWritable() {
        return getWritableDatabase(encryptionKey);
    }

    @Override
    public SQLiteDatabase openReadable() {
        return getReadableDatabase(encryptionKey);
    }

    @Override
    public void registerModule(Module module) {
        AppLog.debug(TAG, "registerHelper() - Module name = " + module.getName(), null);

        SQLiteDatabase db = null;
        try {
            db = openWritable();
            db.beginTransaction();

            int currentVersion = ModuleTable.getModuleVersion(db, module.getName());
            // A result of -1 means the name has no row, so the module creates its tables and is
            // then recorded. A matching version does nothing.
            if (currentVersion == -1) {
                module.onCreate(db);
                ModuleTable.insertModule(db, module);
            } else {
                // A stored version that is lower or higher triggers onUpgrade. For example, stored
                // 2 and module 3 calls onUpgrade(db, 2, 3) and then stores 3.
                if (currentVersion != module.getVersion()) {
                    module.onUpgrade(db, currentVersion, module.getVersion());
                    ModuleTable.updateModule(db, module);
                }
            }

            // The transaction is marked successful only when every step above returned. If
            // anything throws, endTransaction rolls back both the module's schema changes and its
            // row.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            AppLog.error(TAG, "Error getting installed module version. Error=" + e.getMessage(), e);
        } finally {
            // Skipped when opening failed and db is still null.
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
    }

    final private static String DATABASE_NAME_FORMAT = "engagement-%s-%d.db";

    final private static int DATABASE_VERSION_CODE = 1;
}
