/*
 * Opens the encrypted database for reading or writing and registers modules.
 */
package app.engagement.database;

import net.sqlcipher.database.SQLiteDatabase;

public interface DatabaseProvider {
    SQLiteDatabase openReadable();

    SQLiteDatabase openWritable();

    void registerModule(Module module);
}
