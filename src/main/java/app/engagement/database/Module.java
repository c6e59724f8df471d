/*
 * Contract for a named, versioned schema that the database helper creates or upgrades.
 */
package app.engagement.database;

import net.sqlcipher.database.SQLiteDatabase;

public interface Module {

    String getName();

    int getVersion();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
